/*
 * Starts itself on construction, calls Melrerel.OptOut with the stored name and value off the main
 * thread, and passes the boolean result to the callback.
 */
package com.melrerel.asyncs.optout;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.melrerel.Melrerel;
import com.melrerel.utils.Utils;

/**
 * Runs an opt-out request in the background and reports the result to the callback.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OptOut extends AsyncTask<String, Void, Boolean>{

	private OptOutCallback delegate = null;
	private String name = "";
	private Boolean value = false;
	
	public OptOut(String n, Boolean v, OptOutCallback d){
		delegate = d;
		name = n;
		value = v;
		// Uses the shared thread pool when the check passes, so several of these tasks can
		// overlap; otherwise falls back to plain execute().
		if(Utils.checkForParallelExecutionCapability()){
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			this.execute();
		}
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		return Melrerel.OptOut(name, value);
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
		// With a null callback the result is simply dropped.
		if(delegate != null){
			Utils.Debug("OptOut Calling GetOptOutResult(" + name + ") and result of operation is " + result);
			delegate.GetOptOutResult(name,result);
		}
	}
	
}

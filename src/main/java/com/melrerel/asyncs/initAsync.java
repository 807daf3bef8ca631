/*
 * An AsyncTask that reads the server address from the manifest meta-data on a background thread,
 * calls Melrerel.register with it, and reports the outcome to the observer on the UI thread.
 * Melrerel keeps the address and the device id statically, so every later Melrerel call depends on
 * this task having succeeded.
 */
package com.melrerel.asyncs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelObserver;

/**
 * Registers this device with the Melrerel server in the background, then tells the observer
 * whether it worked. The server's address is the "com.melrerel.server" meta-data of the manifest.
 */
public class initAsync extends AsyncTask<Void, Void, Boolean>{

	private Context context;
	private String key;
	private String secret;
	private MelrerelObserver observer;

	// The activity name and the flag are taken as the app passes them; registration uses neither.
	public initAsync(Context c, String k, String s, String activity, boolean b, MelrerelObserver o){
		// Only the application context is kept, so the task holds no reference to an activity that
		// was passed in.
		context = c.getApplicationContext();
		key = k;
		secret = s;
		observer = o;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			String server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.melrerel.server");
			return Melrerel.register(server, key, secret);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that can't be found counts as a failed registration, so the observer still
			// hears back.
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// With a null observer the registration still runs, but nothing is reported.
		if(observer != null){
			if(result){
				observer.onRegistrationCompleted();
			}else{
				observer.onRegistrationFailure();
			}
		}
	}
}

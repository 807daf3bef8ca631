/*
 * Logs through Log.d under the tag "Melrerel" only while MelrerelManager.debug is on, and checks
 * whether the API level is at least HONEYCOMB (11).
 */
package com.melrerel.utils;

import android.os.Build;
import android.util.Log;

import com.melrerel.MelrerelManager;

public class Utils {

	public static void Debug(String message){
		if(MelrerelManager.debug){
			Log.d("Melrerel", message);
		}
	}

	/**
	 * AsyncTask.executeOnExecutor came with Android 3.0 (API 11).
	 */
	public static boolean checkForParallelExecutionCapability(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}

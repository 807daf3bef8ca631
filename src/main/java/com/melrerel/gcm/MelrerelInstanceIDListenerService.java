package com.melrerel.gcm;

import android.util.Log;

import com.melrerel.Melrerel;
import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * A service that listens for changes in the registration identifier.
 */
public class MelrerelInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "ApxInstanceIDListener";

    /**
     * Called if the InstanceID token is updated.
     */
	@Override
    public void onTokenRefresh() {
    	Log.d(TAG, "onTokenRefresh() Called ");
    	
    	// OptOut runs this call in doInBackground, so it is likewise kept off the thread that
    	// delivers onTokenRefresh.
    	new Thread(){
    		@Override
    		public void run() {
    			// Re-applies the push token setting off the main thread
    			Melrerel.OptOut("pushToken", true);
    			
    			}
    	}.start();
    	
    }
}

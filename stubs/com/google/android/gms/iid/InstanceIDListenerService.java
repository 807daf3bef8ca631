/*
 * Stand-in for Play services' InstanceIDListenerService, which no registry here serves: a plain
 * service whose onTokenRefresh() the token host calls when the InstanceID token changes.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

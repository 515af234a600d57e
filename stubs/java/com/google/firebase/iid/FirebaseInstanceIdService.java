/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid).
 * Not served here: the served Firebase no longer has this class. Push is a host here: whoever
 * plays the push host tells the app its token changed by starting the app's subclass of this
 * service (any start intent, e.g. action com.google.firebase.INSTANCE_ID_EVENT); each start
 * calls onTokenRefresh() on the main thread.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.attach(this);
    }

    /** Called when the token from FirebaseInstanceId.getToken() may have changed. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            onTokenRefresh();
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging).
 * Not served here (the served Firebase is AndroidX-based and receives only from Google's
 * servers). Push is a host here: whoever plays the push host delivers a message by starting the
 * app's subclass of this service with the message's data as String extras (e.g. action
 * com.google.firebase.MESSAGING_EVENT, `am startservice ... --es type info --es message hi`),
 * or by calling onMessageReceived with a RemoteMessage directly. Delivery runs on the main
 * thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    /** Called for each message delivered to this app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras != null) {
                Map<String, String> data = new HashMap<>();
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof String) {
                        data.put(key, (String) value);
                    }
                }
                onMessageReceived(new RemoteMessage(data));
            }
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

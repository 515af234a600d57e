/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid).
 * Not served here: the served Firebase is AndroidX-based and issues tokens only through Google's
 * servers. Push is a host here, so the token is this device's own: generated at random the
 * first time it is asked for, then kept in SharedPreferences and returned ever after. It is null
 * only while no application context can be found (as the app allows for a token not issued yet).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid.stand-in";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;
    private static Context applicationContext;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** This device's push token, created on first use. */
    public String getToken() {
        Context context = findApplicationContext();
        if (context == null) {
            return null;
        }
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                token = Base64.encodeToString(bytes,
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    /** Lets FirebaseInstanceIdService give the context it runs in. */
    static synchronized void attach(Context context) {
        if (applicationContext == null && context != null) {
            applicationContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }
    }

    /**
     * getInstance() takes no Context, so the running Application is looked up the way the
     * framework keeps it (ActivityThread.currentApplication, public static on every release).
     */
    private static synchronized Context findApplicationContext() {
        if (applicationContext == null) {
            try {
                Object application = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (application instanceof Context) {
                    applicationContext = (Context) application;
                }
            } catch (Exception ignored) {
                // no application yet (or no framework): no token to give
            }
        }
        return applicationContext;
    }
}

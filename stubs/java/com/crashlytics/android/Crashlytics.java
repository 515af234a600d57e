/*
 * Stand-in for Crashlytics (com.crashlytics.android:crashlytics, Fabric).
 * Not served here, and crash reporting is a host service: this kit keeps nothing and sends
 * nothing; it writes what it is given to android.util.Log so it can still be seen.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    Crashlytics() {
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    /** Logs a non-fatal throwable; nothing is reported anywhere. */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier: " + identifier);
    }

    public static class Builder {

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}

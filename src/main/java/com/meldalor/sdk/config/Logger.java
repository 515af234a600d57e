/*
 * Writes debug messages and exceptions to android.util.Log only while enabled, which starts as
 * false, under the tag MeldalorSDK unless another tag is given.
 */
package com.meldalor.sdk.config;

import android.util.Log;

public class Logger {

    private static String TAG_DEFAULT = "MeldalorSDK";
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void log(String msg) {
        log(TAG_DEFAULT, msg);
    }

    public void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public void logException(Throwable throwable) {
        logException(TAG_DEFAULT, throwable);
    }

    public void logException(String tag, Throwable throwable) {
        if (enabled) {
            // Passes the throwable to Log.d, which prints its stack trace with the message.
            Log.d(tag, "Exception occurred", throwable);
        }
    }
}

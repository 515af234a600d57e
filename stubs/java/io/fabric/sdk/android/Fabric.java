/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric).
 * Not served here; crash reporting is a host service. with() only notes which kits were
 * enabled (in android.util.Log); nothing starts and nothing is sent.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private static volatile Fabric singleton;

    private Fabric() {
    }

    /** Called again by the app's services, so a second call only logs. */
    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = new Fabric();
            }
        }
        for (Kit kit : kits) {
            Log.i(TAG, "kit enabled (stand-in, reports nothing): " + kit.getIdentifier());
        }
        return singleton;
    }
}

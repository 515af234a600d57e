/*
 * Started service that unsubscribes from an event on request: an intent with the UNSUBSCRIBE
 * action carries a serialized Event, which is handed to SubscriptionManager together with this
 * service's SpiceManager. The SpiceManager is started in onCreate and stopped in onDestroy, so it
 * lasts as long as the service, and binding is not supported.
 */
package com.elsaren.util.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.elsaren.model.line.Event;
import com.elsaren.network.MeldalorSpiceService;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.SubscriptionManager;
import com.octo.android.robospice.SpiceManager;

public class SubscriptionService extends Service {

    public static final String TARGET_UNSUBSCRIBE =
            "com.elsaren.util.push.SubscriptionService.UNSUBSCRIBE";

    private SpiceManager spiceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        spiceManager = new SpiceManager(MeldalorSpiceService.class);
        spiceManager.start(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The system can pass a null intent when it restarts the service; that case is
            // ignored.
            if (intent == null)
                return super.onStartCommand(intent, flags, startId);

            // Any other action is ignored, and a failing unsubscribe is only logged.
            if (TARGET_UNSUBSCRIBE.equals(intent.getAction())) {
                final Event event = (Event) intent.getSerializableExtra("Event");
                SubscriptionManager.unsubscribeFromEvent(this, spiceManager,
                        spiceManager, event, true);
            }
        } catch (Exception e) {
            DeviceInfoUtils.logException(e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Guarded so a manager that was never created, or is already stopped, is not stopped
        // again.
        if (spiceManager != null && spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

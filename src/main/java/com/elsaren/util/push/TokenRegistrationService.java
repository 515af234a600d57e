/*
 * Started service that registers or unregisters this device's push token for a client code, as
 * chosen by the intent action, using a SpiceManager that lives from onCreate to onDestroy. The
 * token is read from FirebaseInstanceId at start time and handed to both the request and its
 * listener. On a server error or a network failure either listener calls scheduleNextRun, which
 * reruns the same action and client code 30 seconds later through AlarmManager. The attempt count
 * is kept on FcmManager, and nothing is sent when the intent is null or FcmManager reports push as
 * unavailable.
 */
package com.elsaren.util.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.network.MeldalorSpiceService;
import com.elsaren.network.listener.BaseJsAgentRequestListener;
import com.elsaren.network.request.PushRegistrationRequest;
import com.elsaren.util.DeviceInfoUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Calendar;

public class TokenRegistrationService extends Service {

    public static final String TARGET_REGISTER =
            "com.elsaren.util.push.TokenRegistrationService.REGISTER";
    public static final String TARGET_UNREGISTER =
            "com.elsaren.util.push.TokenRegistrationService.UNREGISTER";
    public static final String EXTRA_CLIENT_CODE =
            "com.elsaren.util.push.TokenRegistrationService.CLIENT_CODE";

    /**
     * Caps reruns per failure chain: a counter of 0 or 1 schedules a rerun and is incremented,
     * while a counter of 2 is reset to 0 with no rerun.
     */
    public static final int MAX_ATTEMPTS = 3;

    /**
     * The last start's action and client code, kept so scheduleNextRun can rebuild the same start
     * intent.
     */
    private String action;
    private long clientCode;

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
            if (intent == null || !FcmManager.isAvailable(this))
                return super.onStartCommand(intent, flags, startId);
            action = intent.getAction();
            // A missing extra gives -1.
            clientCode = intent.getLongExtra(EXTRA_CLIENT_CODE, -1L);
            if (!TextUtils.isEmpty(action)) {
                // The token is fetched once per start and captured by the listener, so its retries
                // send this same token.
                final String token = FirebaseInstanceId.getInstance().getToken();
                if (TARGET_REGISTER.equals(intent.getAction())) {
                    // Only the two known actions send a request; any other non-empty action does
                    // nothing.
                    spiceManager.execute(PushRegistrationRequest.register(token, clientCode),
                            null, -1L, new PushRegistrationRequestListener(token));

                } else if (TARGET_UNREGISTER.equals(intent.getAction())) {
                    spiceManager.execute(PushRegistrationRequest.unregister(token, clientCode),
                            null, -1L, new PushUnregistrationRequestListener(token));
                }
            }
        } catch (Exception e) {
            DeviceInfoUtils.logException(e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (spiceManager != null && spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The counter lives on FcmManager rather than on this service, so it outlasts stopSelf and
     * carries into the rerun.
     */
    private void scheduleNextRun() {
        final int attempts = MeldalorApplication.getFcmManager().getAttemptsCounter();
        if (attempts >= MAX_ATTEMPTS - 1) {
            MeldalorApplication.getFcmManager().setAttemptsCounter(0);

        } else {
            // The current SpiceManager is stopped and the service stops itself below, so the rerun
            // happens as a new start triggered by the alarm.
            spiceManager.shouldStop();

            final Intent service = new Intent(getApplicationContext(),
                    TokenRegistrationService.this.getClass());
            service.setAction(action);
            service.putExtra(EXTRA_CLIENT_CODE, clientCode);

            // The rerun intent targets this same service class with the saved action and client
            // code.
            final PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),
                    0, service, 0);

            // retry in 30 seconds
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.add(Calendar.SECOND, 30);

            final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC fires at wall-clock time without waking the device; on a sleeping device it is
            // delivered when the device next wakes.
            am.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);

            MeldalorApplication.getFcmManager().setAttemptsCounter(attempts + 1);

            TokenRegistrationService.this.stopSelf();
        }
    }

    /**
     * Success does nothing; retry re-executes the same register request with this listener and
     * returns true, while both failure paths lead to scheduleNextRun.
     */
    private class PushRegistrationRequestListener extends
            BaseJsAgentRequestListener<BaseJsAgentResponse> {

        private final String token;

        public PushRegistrationRequestListener(final String token) {
            super(TokenRegistrationService.this, spiceManager, spiceManager);
            this.token = token;
        }

        @Override
        public void success(BaseJsAgentResponse response) {}

        @Override
        public boolean retry() {
            spiceManager.execute(PushRegistrationRequest.register(token, clientCode),
                    null, -1L, PushRegistrationRequestListener.this);
            return true;
        }

        @Override
        public boolean handleError(BaseJsAgentResponse response) {
            scheduleNextRun();
            return true;
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            scheduleNextRun();
        }
    }

    /**
     * Mirrors the registration listener, but for unregister requests.
     */
    private class PushUnregistrationRequestListener extends
            BaseJsAgentRequestListener<BaseJsAgentResponse> {

        private final String token;

        public PushUnregistrationRequestListener(final String token) {
            super(TokenRegistrationService.this, spiceManager, spiceManager);
            this.token = token;
        }

        @Override
        public void success(BaseJsAgentResponse response) {}

        @Override
        public boolean retry() {
            spiceManager.execute(PushRegistrationRequest.unregister(token, clientCode),
                    null, -1L, PushUnregistrationRequestListener.this);
            return true;
        }

        @Override
        public boolean handleError(BaseJsAgentResponse response) {
            scheduleNextRun();
            return true;
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            scheduleNextRun();
        }
    }
}

/*
 * Re-authenticates with the stored credentials and reports the outcome through the two abstract
 * callbacks each caller implements. update() gives up at once when no credentials exist or the
 * last session was saved within the configured interval. Otherwise it sends a login request whose
 * listener saves the response into AuthManager. On error code 8 it also sends a logout, and when
 * that completes it clears local auth state and sends the user to a sign-in screen suited to the
 * host activity.
 */
package com.elsaren.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.model.response.SessionLogoutResponse;
import com.elsaren.network.listener.BaseJsAgentRequestListener;
import com.elsaren.network.request.SessionLoginRequest;
import com.elsaren.network.request.SessionLogoutRequest;
import com.elsaren.network.tsupis.LogInRequest;
import com.elsaren.ui.activity.MeldalorBaseActivity;
import com.elsaren.ui.activity.NavigationDrawerActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.ui.fragment.SignInFragment;
import com.elsaren.util.push.FcmManager;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

/**
 * this class is used to re-login user if his current session has expired
 */
public abstract class AuthSessionUpdater {

    /**
     * Shown while the logout request runs and dismissed when it completes. The nested listeners
     * share it through the outer instance.
     */
    private ProgressDialog progressDialog;

    public void update(Context context, SpiceManager spiceManager) {
        Auth auth = MeldalorApplication.getAuthManager().getAuth();
        if (auth == null) {
            onFail();
            return;
        }

        // Both times are in milliseconds, so the configured interval is too. With an interval of
        // 60000 and a session saved 10000 ms ago, the call fails without a request, while a
        // lastSaved of 0 passes.
        long currentTime = System.currentTimeMillis();
        long lastSaved = MeldalorApplication.getAuthManager().getLastSaved();
        int minInterval = context.getResources().getInteger(R.integer.auth_min_interval);
        if (currentTime - lastSaved >= minInterval) {
            // The listener keeps the context and auth so that retries resend the same credentials.
            spiceManager.execute(createLoginRequest(auth), null, -1L,
                    new SessionLoginRequestListener(context, spiceManager, auth));
        } else {
            onFail();
        }
    }

    /**
     * Chooses the request type by DeviceInfoUtils.appTsupisVersion(). Both types carry the same
     * client code and password.
     */
    private static SpiceRequest createLoginRequest(Auth auth) {
        if (DeviceInfoUtils.appTsupisVersion()) {
            return LogInRequest.create(String.valueOf(auth.getClientCode()), auth.getPassword());
        }
        return new SessionLoginRequest(auth);
    }

    public abstract void onSuccess();

    public abstract void onFail();

    private class SessionLoginRequestListener extends BaseJsAgentRequestListener<SessionLoginResponse> {

        private final Context context;
        private final SpiceManager spiceManager;
        private final Auth auth;

        public SessionLoginRequestListener(Context context, SpiceManager spiceManager, Auth auth) {
            super(context, spiceManager, spiceManager);
            this.context = context;
            this.spiceManager = spiceManager;
            this.auth = auth;
        }

        @Override
        public void success(SessionLoginResponse response) {
            // Saving refreshes lastSaved, which throttles the next update() call.
            MeldalorApplication.getAuthManager().saveSessionResponse(response);
            AuthSessionUpdater.this.onSuccess();
        }

        /**
         * Resends the same login with this listener and reports the retry as handled.
         */
        @Override
        public boolean retry() {
            spiceManager.execute(createLoginRequest(auth), null, -1L,
                    this);
            return true;
        }

        @Override
        public boolean handleAuthError() {
            AuthSessionUpdater.this.onFail();
            return true;
        }

        @Override
        public boolean handleError(SessionLoginResponse response) {
            Log.e(AuthSessionUpdater.class.getSimpleName(),
                    "Failed to update session",
                    new NonfatalException(response));
            // Error code 8 with stored credentials triggers a logout request behind a
            // non-cancellable progress dialog. Any other code only fails.
            if (response.getErrorCode() == 8
                    && MeldalorApplication.getAuthManager().getAuth() != null) {
                AuthSessionUpdater.this.progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.general_PleaseWait), true);
                spiceManager.execute(new SessionLogoutRequest(MeldalorApplication.getAuthManager().getAuth()),
                        null,
                        -1L,
                        new SessionLogoutRequestListener());
            }
            // Runs right away, before the logout request completes, so callers see the failure
            // before local state is cleared.
            AuthSessionUpdater.this.onFail();
            return true;
        }

        private class SessionLogoutRequestListener extends BaseJsAgentRequestListener<SessionLogoutResponse> {

            SessionLogoutRequestListener() {
                super(SessionLoginRequestListener.this.context, SessionLoginRequestListener.this.spiceManager, SessionLoginRequestListener.this.spiceManager);
            }

            @Override
            public void onRequestComplete() {
                Context context = SessionLoginRequestListener.this.context;
                // Re-reads the auth so nothing is done if it was cleared in the meantime.
                // Otherwise it unregisters the push token, logs out locally, posts an empty
                // SessionLoginResponse on the EventBus and routes to sign-in.
                Auth auth = MeldalorApplication.getAuthManager().getAuth();
                if (auth != null) {
                    FcmManager.unregisterToken(context, auth.getClientCode());
                    MeldalorApplication.getAuthManager().logout();
                    EventBus.getDefault().post(new SessionLoginResponse());
                    // Tablet activities switch to the live item and show the sign-in form, and
                    // drawer activities open the header item. Any other activity gets a
                    // SignInFragment with ClientOperationsFragment set as its target class.
                    if (context instanceof TabletBaseActivity) {
                        ((TabletBaseActivity) context).onSideMenuItemClick(R.id.live);
                        ((TabletBaseActivity) context).showSignInForm();
                    } else if (context instanceof NavigationDrawerActivity) {
                        ((NavigationDrawerActivity) context).onSideMenuItemClick(R.id.header);
                    } else if (context instanceof Activity) {
                        BaseSpiceFragment f = new SignInFragment();
                        f.setTargetFragmentClass(ClientOperationsFragment.class.getCanonicalName());
                        ((MeldalorBaseActivity) context).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, f)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .commit();
                        ((MeldalorBaseActivity) context)
                                .reset(f);
                    }
                }
                // The dialog is dismissed whether or not auth remained, so it is closed in either
                // case.
                if (AuthSessionUpdater.this.progressDialog != null && AuthSessionUpdater.this.progressDialog.isShowing()) {
                    AuthSessionUpdater.this.progressDialog.dismiss();
                }
            }

            @Override
            public void success(SessionLogoutResponse sessionLogoutResponse) {

            }

            @Override
            public void handleNoConnection() {

            }

            @Override
            public void handleNetworkException(SpiceException spiceException) {

            }

            /**
             * Logout is not retried, and its auth errors count as handled.
             */
            @Override
            public boolean retry() {
                return false;
            }

            @Override
            public boolean handleAuthError() {
                return true;
            }
        }
    }
}

/*
 * Shows a sign-up form supplied by the server, submits it, and on success logs the new client in
 * and moves on to the next screen. onStart fetches the form while no session id is known.
 * makeRequest is the single entry point: it switches the loading views and sends each request type
 * to its spice manager and listener. FormManager holds the state shared by later requests: session
 * id, form version and captcha. A registration that returns credentials stores them in clientId
 * and password, which the session-login listener reads to save them and register the push token.
 * Server errors, validation failures and network errors each request a fresh captcha.
 */
package com.elsaren.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.profile.RegistrationForm;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.request.RegistrationRequest;
import com.elsaren.network.request.SessionLoginRequest;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.helper.FormManager;
import com.elsaren.ui.view.input.AbstractFormInputView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.UiUtil;
import com.elsaren.util.push.FcmManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class SignUpFragment extends BaseSpiceFragment implements RequestMaker {
    @Bind(R.id.form_scroller) NestedScrollView formScroller;
    @Bind(R.id.form_container) LinearLayout formContainer;
    @Bind(R.id.form_loading_progress_bar) View formProgressBar;
    @Bind(R.id.auth_button) Button authButton;
    @Bind(R.id.signing_up_progress_bar) View signingUpProgressBar;
    @Bind(R.id.error_layout) View serverErrorNotification;
    /**
     * Built in onCreateView and used by every request below for the session id, form version and
     * captcha.
     */
    private FormManager formManager;
    /**
     * Only dialogs assigned here by the error handlers are cancelled in onDestroy; dialogs shown
     * inline are not tracked.
     */
    private MaterialDialog dialog;
    /**
     * Set only when registration returns both a client id and a password, and read by
     * SessionLoginListener, which parses it as a long.
     */
    private String clientId;
    private String password;

    /**
     * Resizes the window when the keyboard opens so the form can still scroll, and keeps the
     * keyboard hidden when the screen appears.
     */
    @Override
    public int softInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, null);
        ButterKnife.bind(this, view);

        formManager = new FormManager(getActivity(), formContainer, this, null, null);
        // Posted so it runs after layout, when the action bar height is known; the banner is
        // raised by half that height, so a 112 px bar gives -56, and because the division is on
        // ints, 113 also gives -56.
        view.post(new Runnable() {
            @Override
            public void run() {
                serverErrorNotification.setTranslationY(-actionBarManager.getHeight() / 2);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-null session id means a form response was already handled, so a later onStart does
        // not request the form again.
        if (formManager.getSid() == null) {
            makeRequest(RegistrationRequest.retrieveForm());
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a tracked dialog that is still open so it does not outlive the fragment.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.title_Profile);
    }

    @OnClick(R.id.auth_button)
    public void onAuthClick() {
        UiUtil.hideKeyboard(getActivity());

        // A null field set ends the click with nothing shown, while a field set whose params are
        // null counts as invalid input and gets the revise dialog.
        FormManager.FieldSet fieldSet = formManager.collectAndValidate(formScroller);
        if (fieldSet != null) {
            Map<String, Object> params = fieldSet.getParams();
            if (params != null) {
                // Analytics step 1 is logged only when the form has a currency entry, whose value
                // is sent as pCurrency.
                if (params.containsKey("currency")) {
                    Bundle resultBundle = new Bundle();
                    resultBundle.putString("customCategory", "Registration");
                    resultBundle.putString("customAction", "Step1");
                    resultBundle.putString("pCurrency", params.get("currency").toString());
                    FirebaseAnalytics.getInstance(MeldalorApplication.getContext()).logEvent("customEvent", resultBundle);
                }
                // The submission reuses the session id and version stored by the last form
                // response.
                makeRequest(RegistrationRequest.register(formManager.getSid(), formManager.getFormVersion(), formManager.getForm().getAction(), params));
            } else {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.error_FormValidation)
                        .content(R.string.general_PleaseRevise)
                        .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                        .cancelable(false)
                        .show();
            }
        }

    }

    @Override
    public void makeRequest(SpiceRequest spiceRequest) {
        // Retries also come through here, so they re-apply the same loading state; the three
        // registration types run on registrationSpiceManager, session login runs on
        // jsSpiceManager, and requests of any other class are ignored.
        if (spiceRequest instanceof RegistrationRequest) {
            switch (((RegistrationRequest) spiceRequest).getType()) {
                case RETRIEVE_FORM:
                    // Shows the container again in case an earlier failure hid it, but keeps the
                    // scroller hidden until the form arrives.
                    formContainer.setVisibility(View.VISIBLE);
                    serverErrorNotification.setVisibility(View.GONE);
                    formScroller.setVisibility(View.GONE);
                    formProgressBar.setVisibility(View.VISIBLE);
                    registrationSpiceManager.execute(spiceRequest, null, -1L, new FormRequestListener((RegistrationRequest) spiceRequest));
                    break;
                case RETRIEVE_CAPTCHA:
                    // Marks the captcha as loading; CaptchaRequestListener passes the response to
                    // formManager.
                    formManager.setCaptchaLoading(true);
                    registrationSpiceManager.execute(spiceRequest, null, -1L, new CaptchaRequestListener((RegistrationRequest) spiceRequest));
                    break;
                case REGISTER:
                    // Swapping the button for a progress bar also stops a second submit while this
                    // one is in flight.
                    authButton.setVisibility(View.GONE);
                    signingUpProgressBar.setVisibility(View.VISIBLE);
                    registrationSpiceManager.execute(spiceRequest, null, -1L, new RegistrationListener((RegistrationRequest) spiceRequest));
                    break;
            }
        } else if (spiceRequest instanceof SessionLoginRequest) {
            // Same swap as REGISTER; SessionLoginListener.onRequestComplete shows the button
            // again.
            authButton.setVisibility(View.GONE);
            signingUpProgressBar.setVisibility(View.VISIBLE);
            jsSpiceManager.execute(spiceRequest, null, -1L, new SessionLoginListener((SessionLoginRequest) spiceRequest));
        }
    }

    /**
     * Handles the form download by saving the form, storing its session id and version in
     * formManager, and building the inputs.
     */
    private class FormRequestListener extends BaseRequestListener<RegistrationRequest.FormResponse> {
        private RegistrationRequest request;

        public FormRequestListener(RegistrationRequest request) {
            this.request = request;
        }

        @Override
        public void success(RegistrationRequest.FormResponse response) {
            MeldalorApplication.getAuthManager().saveRegistrationForm(response.getFormVersion(), response.getForm());
            formManager.setSid(response.getSid());
            formManager.setFormVersion(response.getFormVersion());
            formManager.populateViews(response.getForm());

            onUpdateEnded();
        }

        /**
         * Replays the original request through makeRequest, which shows the loading state again.
         */
        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        private void onUpdateEnded() {
            formScroller.setVisibility(View.VISIBLE);
            formProgressBar.setVisibility(View.GONE);
        }

        /**
         * On failure the whole form area gives way to the error banner; a retry restores it
         * through the RETRIEVE_FORM case.
         */
        @Override
        public void onRequestFailure(SpiceException e) {
            super.onRequestFailure(e);
            formContainer.setVisibility(View.GONE);
            formProgressBar.setVisibility(View.GONE);
            serverErrorNotification.setVisibility(View.VISIBLE);
        }
    }

    private class CaptchaRequestListener extends BaseRequestListener<RegistrationRequest.CaptchaResponse> {
        private RegistrationRequest request;

        public CaptchaRequestListener(RegistrationRequest request) {
            this.request = request;
        }

        @Override
        public void success(RegistrationRequest.CaptchaResponse response) {
            formManager.onCaptchaLoaded(response);
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }
    }

    /**
     * Handles the submit response along one of three paths: a server error object, returned
     * credentials, or a result code.
     */
    private class RegistrationListener extends BaseRequestListener<RegistrationRequest.RegistrationResponse> {
        private RegistrationRequest request;

        public RegistrationListener(RegistrationRequest request) {
            this.request = request;
        }

        @Override
        public void success(RegistrationRequest.RegistrationResponse response) {
            // Shows the button again first; on the credentials path makeRequest hides it again
            // when it starts the session login.
            onUpdateEnded();
            // An error object takes priority over any credentials in the same response; the user
            // sees its message and a new captcha is requested for the next try.
            if (response.getError() != null) {
                Log.e(RegistrationListener.class.getSimpleName(), response.getError().getId() + ": " + response.getError().getMessage());
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.general_Attention)
                        .content(response.getError().getMessage())
                        .positiveText(R.string.general_Ok)
                        .cancelable(false)
                        .show();
                //обновление капчи
                makeRequest(RegistrationRequest.retrieveCaptcha(formManager.getSid()));
            }
            else if (!TextUtils.isEmpty(response.getClientId()) && !TextUtils.isEmpty(response.getPassword())) {
                // Kept in fields because SessionLoginListener needs them after the login succeeds.
                clientId = response.getClientId();
                password = response.getPassword();
                // Shows the new login and password before the automatic login, in a dialog that
                // only OK can close.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.general_Info)
                        .content(getString(R.string.string_YourLogin) + ": " + clientId + "\n" + getString(R.string.string_YourPassword) + ": " + password)
                        .positiveText(R.string.general_Ok)
                        .cancelable(false)
                        .show();

                Bundle resultBundle = new Bundle();
                resultBundle.putString("customCategory", "Registration");
                resultBundle.putString("customAction", "Step5");
                FirebaseAnalytics.getInstance(MeldalorApplication.getContext()).logEvent("customEvent", resultBundle);

                // Long.parseLong throws NumberFormatException if the client id is not numeric.
                Auth auth = new Auth(Long.parseLong(clientId), password);
                makeRequest(new SessionLoginRequest(auth));
            } else {
                // Code 0 rebuilds the form from the response, code 6 marks the failed fields, and
                // any other code only restores the button.
                onUpdateEnded();
                // 0: success, 6: validation failed
                switch (response.getResult().getCode()) {
                    case 0: handleSuccess(response); break;
                    case 6: handleValidationFailed(response); break;
                }
                DeviceInfoUtils.amplitudeLog("Registration", "Success", "1");
            }
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        private void onUpdateEnded() {
            authButton.setVisibility(View.VISIBLE);
            signingUpProgressBar.setVisibility(View.GONE);
        }


        private void handleSuccess(RegistrationRequest.RegistrationResponse response) {
            formManager.populateViews(response.getForm());
        }

        /**
         * Adds an inline error to each reported field whose tagged view is an
         * AbstractFormInputView, focuses the first tagged view found, and lists every error in one
         * dialog; errors "Invalid" and "Required" give "Invalid\nRequired\n".
         */
        private void handleValidationFailed(RegistrationRequest.RegistrationResponse response) {
            View firstWrongView = null;
            StringBuilder errorMessageBuilder = new StringBuilder();
            if (response.getFields() != null) {
                for (RegistrationForm.Field field : response.getFields()) {
                    View wrongView = formContainer.findViewWithTag(field.getName());
                    if (wrongView != null) {
                        if (wrongView instanceof AbstractFormInputView) {
                            ((AbstractFormInputView) wrongView).addError(field.getError());
                        }

                        if (firstWrongView == null) {
                            firstWrongView = wrongView;
                        }
                    }
                    // Errors are collected even for fields with no matching view, so the dialog
                    // still shows them.
                    errorMessageBuilder.append(field.getError()).append('\n');
                }
            }
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.error_FormValidation)
                    .content(errorMessageBuilder.toString())
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
            if (firstWrongView != null) {
                firstWrongView.requestFocus();
            }
            //обновление капчи
            makeRequest(RegistrationRequest.retrieveCaptcha(formManager.getSid()));
            DeviceInfoUtils.amplitudeLog("Registration", "Success", "0");
        }

        /**
         * This path never calls onUpdateEnded, so it restores the button itself after logging the
         * error, showing the tracked dialog and requesting a new captcha.
         */
        @Override
        public void handleNetworkException(SpiceException spiceException) {
            DeviceInfoUtils.logException(spiceException);
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.error_ServerError)
                    .content(spiceException.getLocalizedMessage())
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .build();
            dialog.show();

            makeRequest(RegistrationRequest.retrieveCaptcha(formManager.getSid()));
            authButton.setVisibility(View.VISIBLE);
            signingUpProgressBar.setVisibility(View.GONE);
            DeviceInfoUtils.amplitudeLog("Registration", "Success", "0");
        }

    }

    /**
     * Finishes the automatic login that follows a registration that returned credentials.
     */
    private class SessionLoginListener extends BaseJsAgentRequestListener<SessionLoginResponse> {
        private SessionLoginRequest request;

        public SessionLoginListener(SessionLoginRequest request) {
            this.request = request;
        }

        @Override
        public void onRequestComplete() {
            // Restores the button that makeRequest hid for the login.
            authButton.setVisibility(View.VISIBLE);
            signingUpProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void success(SessionLoginResponse sessionLoginResponse) {
            // clientId and password were set by RegistrationListener before this login request was
            // made.
            MeldalorApplication.getAuthManager().saveCredentials(Long.parseLong(clientId), password);
            MeldalorApplication.getAuthManager().saveSessionResponse(sessionLoginResponse);
            // On tablets the cast needs a TabletBaseActivity, whose dialog is closed; on phones
            // the target fragment replaces the container and the base activity is reset to it.
            Fragment fragment = constructTargetFragment();
            if (fragment != null) {
                if (DeviceInfoUtils.isTablet(getActivity())) {
                    ((TabletBaseActivity)getActivity()).dismissDialog();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .commit();

                    if (fragment instanceof BaseSpiceFragment) {
                        getBaseActivity().reset((BaseSpiceFragment) fragment);
                    }
                }
            }
            // The response is posted and the push token registered even when no target fragment
            // was built.
            EventBus.getDefault().post(sessionLoginResponse);
            FcmManager.registerToken(getActivity(), Long.parseLong(clientId));
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public boolean handleAuthError() {
            // Each login error handler stores its dialog in the dialog field, so onDestroy can
            // cancel it.
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(R.string.error_WrongLoginOrPassword)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .build();
            dialog.show();
            return true;
        }

        @Override
        public boolean handleError(SessionLoginResponse sessionLoginResponse) {
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Error)
                    .content(sessionLoginResponse.getErrorMessage())
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .build();
            dialog.show();
            return true;
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.error_ServerError)
                    .content(spiceException.getLocalizedMessage())
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .build();
            dialog.show();
        }
    }
}

/*
 * Sign-in screen that collects an account number and password and enables the auth button only
 * when both are non-empty. On click, it checks that the account number parses as a long and sends
 * a session login request through jsSpiceManager. The request's SessionLoginListener copies the
 * submitted values when it is created. On success it saves the credentials and session, posts the
 * response on the EventBus and sets push and analytics ids, then leaves the screen one of three
 * ways. Failures show a non-cancelable dialog kept in dialog, which onDestroy cancels. Password
 * restore and registration open either as a tablet dialog or on top of the current container
 * fragment.
 */
package com.elsaren.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amplitude.api.Amplitude;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.request.SessionLoginRequest;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.view.input.FormInputAutocompleteView;
import com.elsaren.ui.view.input.FormInputView;
import com.elsaren.util.AuthManager;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.UiUtil;
import com.elsaren.util.push.FcmManager;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.greenrobot.event.EventBus;

public class SignInFragment extends BaseSpiceFragment {

    @Bind(R.id.client_code_input)
    FormInputAutocompleteView clientCode;
    @Bind(R.id.password_input)
    FormInputView password;
    @Bind(R.id.save_password)
    CheckBox passwordSaveRequired;
    @Bind(R.id.auth_button)
    Button authBtn;
    @Bind(R.id.loading_progress_bar)
    View loadingProgressBar;
    @Bind(R.id.password_restore)
    View passwordRecoveryBtn;

    /**
     * Only the most recent error dialog is kept, so onDestroy can cancel only that one.
     */
    private MaterialDialog dialog;
    /**
     * Written just before each request is sent and copied by the field initializers of the next
     * SessionLoginListener, so they must be set before that listener is constructed.
     */
    private long submittedClientCode;
    private String submittedPassword;

    @Override
    public boolean requiresScreenOrientationCheck() {
        return false;
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.title_Authorisation);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout parameters on the layout's root element are not applied.
        View root = inflater.inflate(R.layout.fragment_sign_in, null);

        // Binding has to come first, because clientCode and password stay null until it runs.
        ButterKnife.bind(this, root);

        // Edits of the account number and of the password both update the button state.
        Runnable onTextChanged = new Runnable() {

            @Override
            public void run() {
                onTextChanged();
            }
        };
        // Both inputs share one callback, so an edit in either field re-evaluates the button from
        // both values.
        clientCode.setOnTextChangedCallback(onTextChanged);
        password.setOnTextChangedCallback(onTextChanged);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus goes back to the account number every time the fragment resumes, not only on first
        // display.
        clientCode.setFocusable(true);
        clientCode.requestFocus();
    }

    @Override
    public void onDestroy() {
        // A dialog still on screen is cancelled before the fragment is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        super.onDestroy();
    }

    @OnClick(R.id.auth_button)
    public void onAuthClick() {
        UiUtil.hideKeyboard(getActivity());

        // An empty account number only shows a toast, built by filling the account-number label
        // into the mandatory-field format, and no request is sent.
        if (TextUtils.isEmpty(clientCode.getText().toString())) {
            Toast.makeText(getActivity(),
                    String.format(getString(R.string.error_FieldMandatory_Fmt), getString(R.string.string_AccountNumber)), Toast.LENGTH_LONG).show();
        } else {
            try {
                // The Auth object is built only as a parse check. Text such as "12a", or
                // "99999999999999999999" (above Long.MAX_VALUE), throws here, shows the
                // wrong-number toast and sends nothing.
                new Auth(Long.parseLong(clientCode.getText().toString()), password.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), getString(R.string.error_WrongAccountNumber), Toast.LENGTH_LONG).show();
                return;
            }
            // This is the same text that just parsed above, read again on the UI thread.
            submittedClientCode = Long.parseLong(clientCode.getText().toString());
            submittedPassword = password.getText().toString();
            // The progress bar stays visible until the listener's onRequestComplete hides it.
            loadingProgressBar.setVisibility(View.VISIBLE);
            // A null cache key keeps the login response out of the RoboSpice cache. The listener
            // is created after the submitted fields are set, so it copies these values.
            jsSpiceManager.execute(
                    new SessionLoginRequest(
                            new Auth(
                                    submittedClientCode,
                                    submittedPassword
                            )
                    ),
                    null, DurationInMillis.ALWAYS_RETURNED, new SessionLoginListener()
            );
        }
    }

    @OnClick(R.id.password_restore)
    public void onRestorePasswordClick() {
        // On tablets the activity must be a TabletBaseActivity for this cast. On phones the
        // fragment in the container is hidden rather than replaced and the back-stack entry lets
        // Back remove the restore screen and show it again.
        Fragment passwordRestoreFragment = PasswordManagementFragment.forRestore();
        if (DeviceInfoUtils.isTablet(getActivity())) {
            ((TabletBaseActivity) getActivity()).showDialog(passwordRestoreFragment, false, true);
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.container))
                    .add(R.id.container, passwordRestoreFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @OnClick(R.id.registration_button)
    public void onRegisterClick() {
        // Uses the same tablet-dialog or hide-and-add navigation as password restore, with a new
        // SignUpFragment each time.
        Fragment registrationFragment = new SignUpFragment();
        if (DeviceInfoUtils.isTablet(getActivity())) {
            ((TabletBaseActivity) getActivity()).showDialog(registrationFragment, false, true);
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.container))
                    .add(R.id.container, registrationFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    public void onClientCodeChanged() {
        if (!TextUtils.isEmpty(clientCode.getText().toString())) {
            try {
                Long.valueOf(Long.parseLong(clientCode.getText().toString()));
            } catch (NumberFormatException e) {
            }
        }
    }

    public void onTextChanged() {
        // For example, "123" with an empty password disables the button; any non-empty text in
        // both enables it, even if the account number will not parse.
        authBtn.setEnabled(!TextUtils.isEmpty(clientCode.getText().toString())
                && !TextUtils.isEmpty(password.getText().toString()));
    }

    private class SessionLoginListener extends BaseJsAgentRequestListener<SessionLoginResponse> {

        /**
         * Field initializers run when the listener is constructed, so later clicks that overwrite
         * the outer fields do not change the values this request reports.
         */
        private final long requestClientCode = submittedClientCode;
        private final String requestPassword = submittedPassword;

        @Override
        public void onRequestComplete() {
            // Hides the progress bar that onAuthClick or a retry made visible.
            loadingProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void success(SessionLoginResponse response) {
            UiUtil.hideKeyboard(getActivity());
            FlurryAgent.logEvent("Auth Success");
            // The values submitted with this request are used, so edits made while the request
            // was in flight do not affect the saved credentials or analytics ids.
            long clientCodeValue = requestClientCode;

            // The response is posted only after the credentials and the session have been stored
            // and the retain flag has been set.
            AuthManager authManager = MeldalorApplication.getAuthManager();
            authManager.saveCredentials(clientCodeValue, requestPassword);
            authManager.saveSessionResponse(response);
            // The checkbox is read when the response arrives, not when the request was sent.
            authManager.setRetainSession(passwordSaveRequired.isChecked());
            EventBus.getDefault().post(response);

            FcmManager.registerToken(getActivity(), clientCodeValue);
            Crashlytics.setUserIdentifier(String.valueOf(clientCodeValue));
            Amplitude.getInstance().setUserId(String.valueOf(clientCodeValue));

            // Three exits: on tablets the dialog is dismissed. If the activity was started with a
            // true "AuthRequest" extra, its "Bet" extra is returned with RESULT_OK and the
            // activity finishes. Otherwise a target fragment replaces the container, or the back
            // stack is popped if constructTargetFragment returns null.
            Intent activityIntent = getActivity().getIntent();
            if (DeviceInfoUtils.isTablet(getActivity())) {
                ((TabletBaseActivity) getActivity()).dismissDialog();
            } else if (activityIntent != null && activityIntent.getBooleanExtra("AuthRequest", false)) {
                Intent result = new Intent();
                result.putExtra("Bet", activityIntent.getSerializableExtra("Bet"));
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            } else {
                Fragment targetFragment = constructTargetFragment();
                if (targetFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, targetFragment)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .commit();
                    // Only targets that are BaseSpiceFragment instances are passed to the
                    // activity's reset.
                    if (targetFragment instanceof BaseSpiceFragment) {
                        getBaseActivity().reset((BaseSpiceFragment) targetFragment);
                    }
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        }

        @Override
        public boolean retry() {
            // A retry sends a new request with a new listener, built from the values submitted
            // with this request.
            submittedClientCode = requestClientCode;
            submittedPassword = requestPassword;
            jsSpiceManager.execute(
                    new SessionLoginRequest(
                            new Auth(
                                    requestClientCode,
                                    requestPassword)),
                    null, DurationInMillis.ALWAYS_RETURNED, new SessionLoginListener()
            );
            return true;
        }

        @Override
        public boolean handleAuthError() {
            FlurryAgent.logEvent("Auth Fail");
            // The dialog replaces any earlier one in the field. With cancelable(false), Back and
            // outside taps do not dismiss it; only the OK button does.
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
        public boolean handleTooManyLoginAttemptsError() {
            FlurryAgent.logEvent("Auth Fail");
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(R.string.error_ExceededPasswordAttempts)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .build();
            dialog.show();
            return true;
        }

        @Override
        public boolean handleError(SessionLoginResponse response) {
            FlurryAgent.logEvent("Auth Fail");
            String title;
            String content;
            // Error codes 7 and 8 get the fixed wrong-login text under an Attention title. For
            // example, code 7 shows that text, while any other code shows the server's own error
            // message under the Error title.
            if (response.getErrorCode() == 7 || response.getErrorCode() == 8) {
                title = getString(R.string.general_Attention);
                content = getString(R.string.error_WrongLoginOrPassword);
            } else {
                title = getString(R.string.general_Error);
                content = response.getErrorMessage();
            }
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(title)
                    .content(content)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .build();
            dialog.show();
            return true;
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            FlurryAgent.logEvent("Auth Fail");
            // Network failures show the exception's localized message under the server-error
            // title. Unlike the other handlers, this one returns nothing.
            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.error_ServerError)
                    .content(spiceException.getLocalizedMessage())
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .build();
            dialog.show();
        }

        private void sendAmplitudeLog(boolean success) {
            DeviceInfoUtils.amplitudeLog("Auth", new Pair<>("Success", success ? "1" : "0"),
                    new Pair<>("Remember user", passwordSaveRequired.isChecked() ? "1" : "0"));
        }
    }
}

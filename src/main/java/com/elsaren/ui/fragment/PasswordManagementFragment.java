/*
 * Shows a form supplied by the server for either recovering or changing a password, and submits
 * it. The goal comes from the arguments set by forRestore or forChange; it picks the title, the
 * button text and which RegistrationRequest variants are sent. Every request here goes through
 * makeRequest, which switches the loading and error views for the request type and hands the
 * request to registrationSpiceManager with a matching listener. The listeners undo those view
 * changes when results arrive. formManager keeps the session id, form version and form between
 * calls, and after a failed submission a new captcha is fetched for the same session id.
 */
package com.elsaren.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.RegistrationForm;
import com.elsaren.model.profile.general.Form;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.request.RegistrationRequest;
import com.elsaren.ui.activity.MeldalorBaseActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.helper.Collapsable;
import com.elsaren.ui.fragment.helper.FormManager;
import com.elsaren.ui.view.input.AbstractFormInputView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.UiUtil;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class PasswordManagementFragment extends BaseSpiceFragment implements RequestMaker, Collapsable {

    /**
     * Values stored under the "PasswordManagementGoal" argument; any other value makes
     * onCreateView throw.
     */
    protected static final int GOAL_RESTORE = 1;
    protected static final int GOAL_CHANGE = 2;

    @Bind(R.id.form_scroller)
    NestedScrollView formScroller;
    @Bind(R.id.form_container)
    LinearLayout formContainer;
    @Bind(R.id.form_loading_progress_bar)
    View formProgressBar;
    @Bind(R.id.submit_button)
    Button submitBtn;
    @Bind(R.id.loading_progress_bar)
    View loadingProgressBar;
    @Bind(R.id.error_layout)
    View serverErrorNotification;

    /**
     * Created in onCreateView around formContainer; it holds the session id, form version and
     * loaded form that later requests reuse.
     */
    private FormManager formManager;

    /**
     * Read from the arguments in onCreateView; until then it is 0, which makes getTitle fall back
     * to the superclass title.
     */
    private int goal;

    @Override
    public String getTitle() {
        String title;
        switch (goal) {
            case GOAL_RESTORE:
                title = getString(R.string.title_PasswordRecovety);
                break;
            case GOAL_CHANGE:
                title = getString(R.string.title_PasswordChange);
                break;
            default:
                title = super.getTitle();
                break;
        }
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_management, null);
        ButterKnife.bind(this, view);

        // getArguments returns null for a fragment created without arguments, so this line fails
        // unless forRestore or forChange built the fragment.
        goal = getArguments().getInt("PasswordManagementGoal");

        // A new manager is made for each view creation, bound to the container that was just
        // inflated.
        formManager = new FormManager(getActivity(), formContainer, this, null, null);

        // sets texts
        switch (goal) {
            case GOAL_RESTORE:
                submitBtn.setText(getString(R.string.general_Remind));
                break;
            case GOAL_CHANGE:
                submitBtn.setText(getString(R.string.string_Change));
                break;
            default:
                // Fails before any request is made when the arguments hold neither goal.
                throw new IllegalStateException("No goal provided for this fragment");
        }

        // On phones the error banner is moved up by half the action bar height; post runs this
        // later on the UI thread, after the view has been returned and added. For example, a
        // height of 112 gives a translation of -56.
        if (!DeviceInfoUtils.isTablet(getActivity())) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    serverErrorNotification.setTranslationY(-actionBarManager.getHeight() / 2);
                }
            });
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches only when no form is loaded yet, so starting again with a form already in the
        // manager sends nothing.
        if (formManager.getForm() == null) {
            // The stored form version goes with the request; when the response carries no form,
            // FormRequestListener uses the form kept by the auth manager instead.
            final String formVersion = MeldalorApplication.getAuthManager().getFormVersion();
            switch (goal) {
                case GOAL_RESTORE:
                    makeRequest(RegistrationRequest.retrieveRestorePasswordForm(formVersion));
                    break;
                case GOAL_CHANGE:
                    makeRequest(RegistrationRequest.retrieveChangePasswordForm(formVersion));
                    break;
            }
        }
    }


    @OnClick(R.id.submit_button)
    public void onSubmitClick() {
        // A null field set ends the click with no request and no dialog here; a field set whose
        // params are null is treated as invalid input and answered with the validation dialog.
        final FormManager.FieldSet fieldSet = formManager.collectAndValidate(formScroller);
        if (fieldSet != null) {
            final Map<String, Object> values = fieldSet.getParams();
            if (values != null) {
                switch (goal) {
                    case GOAL_RESTORE:
                        // The sid, form version and action all come from the last form response,
                        // so submitting needs the form request from onStart to have succeeded
                        // first.
                        makeRequest(RegistrationRequest.restorePassword(formManager.getSid(), formManager.getFormVersion(), formManager.getForm().getAction(), values));
                        break;
                    case GOAL_CHANGE:
                        makeRequest(RegistrationRequest.changePassword(formManager.getSid(), formManager.getFormVersion(), formManager.getForm().getAction(), values));
                        break;
                }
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
        // The keyboard is hidden for every request, captcha reloads included.
        UiUtil.hideKeyboard(getActivity());
        // Requests of any other class are ignored.
        if (spiceRequest instanceof RegistrationRequest) {
            switch (((RegistrationRequest) spiceRequest).getType()) {
                case RETRIEVE_RESTORE_PASSWORD_FORM:
                case RETRIEVE_CHANGE_PASSWORD_FORM: {
                    // Shows the container with only the form spinner. The scroller stays hidden
                    // until FormRequestListener's onUpdateEnded runs, and the banner stays hidden
                    // unless a network failure occurs.
                    formContainer.setVisibility(View.VISIBLE);
                    serverErrorNotification.setVisibility(View.GONE);
                    formScroller.setVisibility(View.GONE);
                    formProgressBar.setVisibility(View.VISIBLE);
                    registrationSpiceManager.execute(spiceRequest, null, DurationInMillis.ALWAYS_RETURNED, new FormRequestListener((RegistrationRequest) spiceRequest));
                    break;
                }
                case RESTORE_PASSWORD:
                case CHANGE_PASSWORD: {
                    // The submit button is hidden while the request runs so it cannot be pressed
                    // again; SubmitResponseListener.onUpdateEnded brings it back when a response
                    // arrives.
                    submitBtn.setVisibility(View.GONE);
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    BaseRequestListener listener;
                    // The type decides which subclass handles a successful result; both share the
                    // error and validation handling in SubmitResponseListener.
                    if (((RegistrationRequest) spiceRequest).getType() == RegistrationRequest.Type.RESTORE_PASSWORD) {
                        listener = new RestorePasswordListener((RegistrationRequest) spiceRequest);
                    } else {
                        listener = new ChangePasswordListener((RegistrationRequest) spiceRequest);
                    }
                    registrationSpiceManager.execute(spiceRequest, null, DurationInMillis.ALWAYS_RETURNED, listener);
                    break;
                }
                case RETRIEVE_CAPTCHA: {
                    // The form manager is told that a captcha is loading; CaptchaRequestListener
                    // later hands the response back through onCaptchaLoaded.
                    formManager.setCaptchaLoading(true);
                    registrationSpiceManager.execute(spiceRequest, null, DurationInMillis.ALWAYS_RETURNED, new CaptchaRequestListener((RegistrationRequest) spiceRequest));
                    break;
                }
            }
        }
    }

    /**
     * On success for a change it shows the server message plus any account number and password
     * returned, logs out, and moves the user to sign in.
     */
    private class ChangePasswordListener extends SubmitResponseListener {

        public ChangePasswordListener(final RegistrationRequest request) {
            super(request);
        }

        @Override
        protected void handleSuccess(final RegistrationRequest.RegistrationResponse response) {
            // With message "Done", client id "42" and an empty password, the text is
            // "Done\n\nAccount number: 42", with the label taken from string resources.
            final StringBuilder content = new StringBuilder(response.getMessage()).append('\n');

            if (!TextUtils.isEmpty(response.getClientId())) {
                content.append('\n').append(getString(R.string.string_AccountNumber)).append(": ").append(response.getClientId());
            }

            if (!TextUtils.isEmpty(response.getPassword())) {
                content.append('\n').append(getString(R.string.string_Password)).append(": ").append(response.getPassword());
            }

            new MaterialDialog.Builder(getActivity())
                    .title(getActivity().getResources().getString(R.string.general_Info))
                    .content(content.toString())
                    .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                    .cancelable(false)
                    .show();

            // Logout is called before the SessionLoginResponse event is posted, so subscribers get
            // the event after it.
            MeldalorApplication.getAuthManager().logout();

            EventBus.getDefault().post(new SessionLoginResponse());

            // On tablets the activity's dialog is dismissed and the side menu switches to the live
            // item; on phones the back stack is cleared and sign in replaces the container.
            if (DeviceInfoUtils.isTablet(getActivity())) {
                ((TabletBaseActivity) getActivity()).dismissDialog();
                // update side menu
                ((TabletBaseActivity) getActivity()).onSideMenuItemClick(R.id.live);
            } else {
                // delete everything from back stack and open sign in fragment
                final BaseSpiceFragment fragment = new SignInFragment();
                // The sign-in fragment is given the ClientOperationsFragment class name as its
                // target fragment class.
                fragment.setTargetFragmentClass(ClientOperationsFragment.class.getCanonicalName());

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Taken before the back stack is popped, because popping at once can remove this
                // fragment from its activity.
                MeldalorBaseActivity activity = getBaseActivity();

                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                fragmentManager.beginTransaction().replace(R.id.container, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                activity.reset(fragment);
            }
        }
    }

    /**
     * On success for a restore it shows the server message and then leaves this screen.
     */
    private class RestorePasswordListener extends SubmitResponseListener {

        public RestorePasswordListener(final RegistrationRequest request) {
            super(request);
        }

        @Override
        protected void handleSuccess(final RegistrationRequest.RegistrationResponse response) {
            new MaterialDialog.Builder(getActivity())
                    .title(getActivity().getResources().getString(R.string.general_Info))
                    .content(response.getMessage())
                    .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                    .cancelable(false)
                    .show();

            close();
        }
    }

    /**
     * Leaves the screen: tablets dismiss the activity's dialog, and phones pop the top back stack
     * entry at once.
     */
    private void close() {
        if (DeviceInfoUtils.isTablet(getActivity())) {
            ((TabletBaseActivity) getActivity()).dismissDialog();
        } else {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Shared handling for submit responses: it brings the button back, then routes on the error
     * object or the result code. Subclasses supply only handleSuccess.
     */
    private abstract class SubmitResponseListener extends BaseRequestListener<RegistrationRequest.RegistrationResponse> {

        private RegistrationRequest request;

        public SubmitResponseListener(final RegistrationRequest request) {
            this.request = request;
        }

        /**
         * Retry sends the same request again through makeRequest, which hides the button and shows
         * the spinner once more.
         */
        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void success(final RegistrationRequest.RegistrationResponse response) {
            // Runs first, so every branch below leaves the submit button usable.
            onUpdateEnded();

            // An error at the response level shows its message and then asks for a new captcha for
            // the same session id.
            if (response.getError() != null) {
                Log.e(ChangePasswordListener.class.getSimpleName(), response.getError().getId() + ": " + response.getError().getMessage());
                new MaterialDialog.Builder(getActivity())
                        .title(getActivity().getResources().getString(R.string.general_Attention))
                        .content(response.getError().getMessage())
                        .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                        .cancelable(false)
                        .show();
                makeRequest(RegistrationRequest.retrieveCaptcha(formManager.getSid()));
            } else {
                // Result code 0 goes to handleSuccess and 6 goes to handleValidationFailed; any
                // other code only shows its description in a long toast.
                switch (response.getResult().getCode()) {
                    case 0:
                        handleSuccess(response);
                        break;
                    case 6:
                        handleValidationFailed(response);
                        break;
                    default:
                        Toast.makeText(getActivity(), response.getResult().getDescription(), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }

        protected abstract void handleSuccess(final RegistrationRequest.RegistrationResponse response);

        /**
         * Marks each returned field on its input view, found by using the field name as the tag.
         * It lists every field error in one dialog, focuses the first view found and fetches a new
         * captcha. For example, if fields email and phone come back and only phone has a view,
         * both errors are listed and phone gets focus.
         */
        protected void handleValidationFailed(final RegistrationRequest.RegistrationResponse response) {
            View firstFailedView = null;

            final StringBuilder errorBuilder = new StringBuilder();
            // With null fields the dialog opens with empty content and nothing is focused.
            if (response.getFields() != null) {
                for (RegistrationForm.Field field : response.getFields()) {
                    final View inputView = formContainer.findViewWithTag(field.getName());
                    if (inputView != null) {
                        // A view found by tag that is not a form input view still counts for focus
                        // but gets no inline error.
                        if (inputView instanceof AbstractFormInputView) {
                            ((AbstractFormInputView) inputView).addError(field.getError());
                        }
                        if (firstFailedView == null) {
                            firstFailedView = inputView;
                        }
                    }
                    errorBuilder.append(field.getError()).append('\n');
                }
            }

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.error_FormValidation)
                    .content(errorBuilder.toString())
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
            if (firstFailedView != null) {
                firstFailedView.requestFocus();
            }

            makeRequest(RegistrationRequest.retrieveCaptcha(formManager.getSid()));
        }

        /**
         * Reverses the view changes that makeRequest makes for submit requests.
         */
        private void onUpdateEnded() {
            submitBtn.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the form: it stores the sid and version, fills the views and swaps the spinner for the
     * scroller. On a network failure it shows the error banner instead.
     */
    private class FormRequestListener extends BaseRequestListener<RegistrationRequest.FormResponse> {

        private RegistrationRequest request;

        public FormRequestListener(final RegistrationRequest request) {
            this.request = request;
        }

        @Override
        public void success(final RegistrationRequest.FormResponse response) {

            formManager.setSid(response.getSid());
            formManager.setFormVersion(response.getFormVersion());
            Form form = response.getForm();
            // A null form in the response means the locally saved registration form is used; a
            // form that is present is saved with its version.
            if (form == null) {
                form = MeldalorApplication.getAuthManager().getRegistrationForm();
            } else {
                MeldalorApplication.getAuthManager().saveRegistrationForm(response.getFormVersion(), response.getForm());
            }

            formManager.populateViews(form);

            onUpdateEnded();
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        /**
         * Both failure paths hide the form and its spinner and show the banner; retry sends the
         * same form request again, and makeRequest then hides the banner.
         */
        @Override
        public void handleNoConnection() {
            formContainer.setVisibility(View.GONE);
            formProgressBar.setVisibility(View.GONE);
            serverErrorNotification.setVisibility(View.VISIBLE);
        }

        @Override
        public void handleNetworkException(SpiceException e) {
            formContainer.setVisibility(View.GONE);
            formProgressBar.setVisibility(View.GONE);
            serverErrorNotification.setVisibility(View.VISIBLE);
        }

        private void onUpdateEnded() {
            formScroller.setVisibility(View.VISIBLE);
            formProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Passes each captcha response to the form manager; retry sends the same captcha request
     * again.
     */
    private class CaptchaRequestListener extends BaseRequestListener<RegistrationRequest.CaptchaResponse> {

        private RegistrationRequest request;

        public CaptchaRequestListener(final RegistrationRequest request) {
            this.request = request;
        }

        @Override
        public void success(final RegistrationRequest.CaptchaResponse response) {
            formManager.onCaptchaLoaded(response);
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }
    }

    @Override
    public float getCollapsedWeight() {
        // Weight that Collapsable callers get for the collapsed state.
        return 0.4f;
    }

    @Override
    public boolean shouldAnimateCollapsing() {
        return true;
    }

    /**
     * Factory for the recovery flow; it sets the goal argument that onCreateView reads, so a
     * fragment made with the plain constructor fails there.
     */
    public static PasswordManagementFragment forRestore() {
        PasswordManagementFragment fragment = new PasswordManagementFragment();
        Bundle args = new Bundle();
        args.putInt("PasswordManagementGoal", GOAL_RESTORE);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as forRestore, but for changing the password.
     */
    public static PasswordManagementFragment forChange() {
        PasswordManagementFragment fragment = new PasswordManagementFragment();
        Bundle args = new Bundle();
        args.putInt("PasswordManagementGoal", GOAL_CHANGE);

        fragment.setArguments(args);
        return fragment;
    }
}

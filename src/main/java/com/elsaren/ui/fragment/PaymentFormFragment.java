/*
 * Shows a payment form described by the server, submits it and reacts to the reply. onCreateView
 * reads the form and limits that instantiate stored, then hands them to a FormManager, which
 * builds the inputs and calls back into this fragment. submit checks the amount and the fields,
 * then either opens an external URL or sends a payment request through makeRequest. makeRequest
 * picks a response listener by request type. PaymentRequestListener branches on the reply's error
 * code to show dialogs, rebuild the form, follow a redirect or close the screen through
 * onCloseClick.
 */
package com.elsaren.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.model.profile.general.Field;
import com.elsaren.model.profile.general.Form;
import com.elsaren.network.request.PaymentRequest;
import com.elsaren.network.request.RegistrationRequest;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.WebActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.helper.Collapsable;
import com.elsaren.ui.fragment.helper.FormManager;
import com.elsaren.ui.view.input.AbstractFormInputView;
import com.elsaren.util.AuthSessionUpdater;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.UiUtil;
import com.elsaren.util.io.FileUtils;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PaymentFormFragment extends BaseSpiceFragment implements RequestMaker, Collapsable, FormManager.ActionCallback, FormManager.RatesRequiredCallback {
    private static final String LOG_TAG = PaymentFormFragment.class.getSimpleName();

    /**
     * Converts by going through RUB: the amount is multiplied by the source currency's rate, then
     * divided by the target currency's rate. With rates USD 90 and EUR 100, 10 USD becomes 10 × 90
     * = 900, then 900 / 100 = 9 EUR.
     */
    public static class CurrencyConverter {
        /**
         * RUB itself needs no rate entry. Any other currency missing from rates throws
         * IllegalArgumentException.
         */
        private static double convertToRub(String currencyFrom, Map<String, PaymentRequest.Rate> rates, double value) {
            if (!CurrencyUtils.equalCurrencies(currencyFrom, "RUB")) {
                PaymentRequest.Rate rate = rates.get(currencyFrom);
                if (rate == null) {
                    throw new IllegalArgumentException("No rate for " + currencyFrom);
                }
                return value * rate.getRate();
            }
            return value;
        }

        /**
         * Like convertToRub, RUB itself needs no entry in the rates map; any other missing
         * currency throws.
         */
        private static double convertFromRub(String currencyTo, Map<String, PaymentRequest.Rate> rates, double value) {
            if (CurrencyUtils.equalCurrencies(currencyTo, "RUB")) {
                return value;
            }
            PaymentRequest.Rate rate = rates.get(currencyTo);
            if (rate == null) {
                throw new IllegalArgumentException("No rate for " + currencyTo);
            }
            return value / rate.getRate();
        }

        /**
         * Equal currencies return the value at once, so no rate is looked up and an empty map is
         * enough. Otherwise every non-RUB side must have an entry in rates.
         */
        public static double convert(String currencyFrom, String currencyTo, Map<String, PaymentRequest.Rate> rates, double value) {
            if (!CurrencyUtils.equalCurrencies(currencyFrom, currencyTo)) {
                return convertFromRub(currencyTo, rates, convertToRub(currencyFrom, rates, value));
            } else {
                return value;
            }
        }
    }

    /**
     * Stores the operator name, the form and the limits under the keys that onCreateView, getTitle
     * and the Flurry logging read back. putSerializable requires the form and the limits to be
     * Serializable.
     */
    public static PaymentFormFragment instantiate(String paymentOperatorName, Form form, PaymentFacility.Limits limits) {
        Bundle args = new Bundle();
        args.putSerializable("PaymentOperatorName", paymentOperatorName);
        args.putSerializable("PaymentForm", form);
        args.putSerializable("LimitsKey", limits);

        PaymentFormFragment fragment = new PaymentFormFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These fields are set by ButterKnife.bind in onCreateView and cleared by the binder's unbind.
     * They are package-visible so the binder can assign them.
     */
    @Bind(R.id.form_container)
    LinearLayout formContainer;

    @Bind(R.id.top_alerts)
    TextView topAlerts;

    @Bind(R.id.top_notices)
    TextView topNotices;

    @Bind(R.id.bottom_alerts)
    TextView bottomAlerts;

    @Bind(R.id.bottom_notices)
    TextView bottomNotices;

    @Bind(R.id.submit_button)
    Button submitButton;

    @Bind(R.id.loading_progress_bar)
    View progressBar;

    /**
     * Created in onCreateView. onStart, submit and the response listeners all dereference it, so
     * they must not run before the view is created.
     */
    private FormManager formManager;

    /**
     * Holds the result of the last collectAndValidate call, which is passed into the next call. It
     * is null after a failed validation.
     */
    private FormManager.FieldSet fieldSet;

    /**
     * Rebuilt on each submit that finds files without an id. The LinkedHashSet keeps the order in
     * which the file fields listed them.
     */
    private Set<File> unassignedFiles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, then bound, so formContainer is set before FormManager
        // receives it.
        View view = inflater.inflate(R.layout.fragment_payment, null);
        ButterKnife.bind(this, view);

        Form form = (Form) getArguments().getSerializable("PaymentForm");
        PaymentFacility.Limits limits = (PaymentFacility.Limits) getArguments().getSerializable("LimitsKey");

        // This fragment is passed for all three callbacks. Rate requests from FormManager
        // therefore come back through onRatesRequired into makeRequest.
        formManager = new FormManager(getActivity(), formContainer, this, this, this);
        formManager.populateViews(form);
        formManager.setLimits(limits);
        formManager.sendDateAsTimestamp(true);

        return view;
    }

    /**
     * On tablets the host activity is cast to TabletBaseActivity, so it must be one, and its
     * dialog is dismissed. On phones the whole activity finishes. Every final outcome below closes
     * the screen through this method.
     */
    public void onCloseClick() {
        if (DeviceInfoUtils.isTablet(getActivity())) {
            ((TabletBaseActivity) getActivity()).dismissDialog();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no session, authReacquired starts sign-in and returns true, and the currency
        // observers are not notified. They are notified only when a session is present.
        if (!authReacquired()) {
            formManager.notifyCurrencyObservers();
        }
    }

    @Override
    public String getTitle() {
        // The name was stored with putSerializable but is read with getString, which works because
        // the value is a String. A missing or empty name falls back to the generic funding title.
        String title = getArguments().getString("PaymentOperatorName");
        if(TextUtils.isEmpty(title)){
            title = getActivity().getString(R.string.title_FundAccount);
        }
        return title;
    }

    /**
     * Reached from the submit button and from handleNewFormProcessing for auto-post forms. The
     * checks run in order: amount limits, field validation, file sizes, then file ids. A request
     * is built only when all of them pass.
     */
    @OnClick(R.id.submit_button)
    public void submit() {
        if (formManager.isAmountWithinLimits()) {
            // getAuth() is dereferenced here, so submitting needs a signed-in session.
            PaymentRequest.ClientInfo clientInfo = new PaymentRequest.ClientInfo(MeldalorApplication.getAuthManager().getAuth().getClientCode(), MeldalorApplication.getAuthManager().getFsid(), MeldalorApplication.getPaymentManager().getStoredVersion());
            // The previous fieldSet goes in and the returned one replaces it. A null result sends
            // control to the form-validation dialog at the end.
            fieldSet = formManager.collectAndValidate(fieldSet);
            if (fieldSet != null) {
            	
            	String contentName = getArguments().getString("PaymentOperatorName");
            	String amount = null;
            	String currency = null;
            	
            	// amount and currency stay null when the form has no such parameter.
            	// Bundle.putString accepts null, so the analytics event is still logged.
            	if (fieldSet.getParams().get("amount") != null){
            		amount = fieldSet.getParams().get("amount").toString();
            	}
            	
            	if (fieldSet.getParams().get("currency") != null){
            		currency = fieldSet.getParams().get("currency").toString();
            	}
            	
				Bundle loggedViewBundle = new Bundle();
				loggedViewBundle.putString("customCategory", "Deposit");
				loggedViewBundle.putString("customAction", "In");
				loggedViewBundle.putString("customLabel", contentName);
				loggedViewBundle.putString("customValue", amount);
				loggedViewBundle.putString("pCurrency", currency);
				// The event is sent before the file checks below. It is therefore logged even when
				// file errors or missing ids stop the payment.
				FirebaseAnalytics.getInstance(MeldalorApplication.getContext()).logEvent("customEvent", loggedViewBundle);
            	
                Map<String, Set<File>> filesMapper = fieldSet.getFilesMapper();
                UiUtil.hideKeyboard(getActivity());
                // Only files that failed the size check add a line, showing the name, the actual
                // size and the limit in readable units. This dialog does not close the screen, so
                // the user can change the files and submit again.
                if (!fieldSet.getFileValidationErrors().isEmpty()) {
                    StringBuilder errorBuilder = new StringBuilder();
                    for (File file : fieldSet.getFileValidationErrors().keySet()) {
                        FileUtils.ValidationInfo info = fieldSet.getFileValidationErrors().get(file);
                        if (!info.hasValidSize()) {
                            errorBuilder.append(String.format(getString(R.string.error_FileTooLarge), file.getName(), UiUtil.bytesToHumanReadable(info.getActualSize()), UiUtil.bytesToHumanReadable(info.getMaxSize()))).append('\n');
                        }
                    }
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.general_Attention)
                            .content(errorBuilder.toString())
                            .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                            .cancelable(false)
                            .show();
                } else if (!filesMapper.isEmpty() && !fieldSet.allIdsAssigned()) {
                    // Reached when files are attached but at least one still has no id. Every such
                    // file from every file field is collected, and no request is sent in this
                    // branch.
                    unassignedFiles = new LinkedHashSet<File>();
                    for (Set<File> files : filesMapper.values()) {
                        for (File file : files) {
                            if (!fieldSet.idAssigned(file)) {
                                unassignedFiles.add(file);
                            }
                        }
                    }
                } else {
                    // The request carries the validated params and the form's action URL.
                    // isExternal decides below whether the request goes to a web screen or through
                    // the spice manager.
                    PaymentRequest request = new PaymentRequest.Builder().setType(PaymentRequest.Type.PERFORM_PAYMENT).setClientInfo(clientInfo)
                            .setRequestParams(fieldSet.getParams()).setUrl(formManager.getForm().getAction()).setExternal(formManager.getForm().isExternal()).build(getActivity());
                    // An external form opens the request URL in WebActivity and closes this screen
                    // at once, so no response listener runs for it.
                    if (formManager.getForm().isExternal()) {
                        openWebPage(request.getUrlAsString());
                        onCloseClick();
                    } else {
                        makeRequest(request);
                    }
                }
            } else {
                //Show error dialog
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.error_FormValidation)
                        .content(R.string.general_PleaseRevise)
                        .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                        .cancelable(false)
                        .show();
            }
        } else {
            // The minimum and maximum are both formatted in the currency of the limits for the
            // out-of-range message.
            new MaterialDialog.Builder(getActivity())
                    .title(getActivity().getResources().getString(R.string.general_Error))
                    .content(String.format(getString(R.string.error_AmountOutOfRange),
                            CurrencyUtils.format(formManager.getLimits().getMin().doubleValue(), formManager.getLimits().getCurrency()),
                            CurrencyUtils.format(formManager.getLimits().getMax().doubleValue(), formManager.getLimits().getCurrency())))
                    .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                    .cancelable(false)
                    .show();
        }
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        UiUtil.hideKeyboard(getActivity());
        if (request instanceof RegistrationRequest) {
            requestCaptcha();
        } else if (request instanceof PaymentRequest) {
            PaymentRequest paymentRequest = (PaymentRequest) request;
            if (paymentRequest.getType() == PaymentRequest.Type.RETRIEVE_CAPTCHA) {
                paymentSpiceManager.execute(request, null, -1L, new CaptchaRetrievedListener(paymentRequest));
            } else if (paymentRequest.getType() == PaymentRequest.Type.RETRIEVE_RUB_RATES) {
                paymentSpiceManager.execute(request, null, -1L, new RatesRetrievedListener(paymentRequest));
            } else {
                onUpdateStarted();
                paymentSpiceManager.execute(request, null, -1L, new PaymentRequestListener(paymentRequest));
            }
        }
    }

    /**
     * Blocks further taps on submit while a payment is being sent. onUpdateEnded undoes this at
     * the start of each listener outcome.
     */
    private void onUpdateStarted() {
        submitButton.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Also forces submit visible, in addition to re-enabling it and hiding the progress bar.
     */
    private void onUpdateEnded() {
        submitButton.setClickable(true);
        submitButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFormActionPerformed(Field field) {

    }

    @Override
    public void onRatesRequired(PaymentRequest request) {
        makeRequest(request);
    }

    /**
     * Each call reads client info again from the auth and payment managers. A captcha requested
     * after a session refresh therefore carries the current values.
     */
    private void requestCaptcha() {
        PaymentRequest.ClientInfo clientInfo = new PaymentRequest.ClientInfo(MeldalorApplication.getAuthManager().getAuth().getClientCode(), MeldalorApplication.getAuthManager().getFsid(), MeldalorApplication.getPaymentManager().getStoredVersion());
        PaymentRequest request = new PaymentRequest.Builder().setType(PaymentRequest.Type.RETRIEVE_CAPTCHA).setClientInfo(clientInfo).build(getActivity());
        makeRequest(request);
    }

    /**
     * Appends a newline after every item, so ["A","B"] gives "A\nB\n". A null or empty list gives
     * "", which callers skip with TextUtils.isEmpty.
     */
    private String composeDisclaimer(List<String> disclaimers) {
        if (null != disclaimers && disclaimers.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (String item : disclaimers) {
                builder.append(item).append('\n');
            }
            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns true whenever no session exists, after starting sign-in. Tablets switch the side
     * menu and show the sign-in form in place. Phones hide the keyboard and start LineActivity for
     * a result, with extras asking it to authenticate. With a session it returns false and does
     * nothing.
     */
    private boolean authReacquired() {
        if (MeldalorApplication.getAuthManager().getAuth() == null) {
            if (DeviceInfoUtils.isTablet(getActivity())) {
                ((TabletBaseActivity) getActivity()).onSideMenuItemClick(R.id.live);
                ((TabletBaseActivity) getActivity()).showSignInForm();
            } else {
                final Intent auth = new Intent(getActivity(), LineActivity.class);
                auth.putExtra("DrawerItemClicked", R.id.header);
                auth.putExtra("AuthRequest", true);

                UiUtil.hideKeyboard(getActivity());
                startActivityForResult(auth, 24);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callers close this screen right after the web screen is started. The Amplitude event is
     * logged on each open.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("WebFinishOnMeldalorWebsite", true);
        startActivity(intent);
        DeviceInfoUtils.amplitudeLog("Profile_Deposit_Service");
    }

    @Override
    public float getCollapsedWeight() {
        return 0.4F;
    }

    @Override
    public boolean shouldAnimateCollapsing() {
        return true;
    }

    /**
     * Passes rate responses to formManager. retry resends the same request object and reports that
     * the retry was handled.
     */
    public class RatesRetrievedListener extends BaseJsAgentRequestListener<PaymentRequest.RatesRetrievedResponse> {
        private PaymentRequest request;

        public RatesRetrievedListener(PaymentRequest request) {
            super();
            this.request = request;
        }

        @Override
        public void success(PaymentRequest.RatesRetrievedResponse response) {
            formManager.onRatesRetrieved(response);
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }
    }

    /**
     * success calls onUpdateEnded first. A non-zero error code is logged and shown in a dialog
     * that leaves the screen open. Code 0 wraps the captcha in a
     * RegistrationRequest.CaptchaResponse for formManager.onCaptchaLoaded.
     */
    public class CaptchaRetrievedListener extends BaseJsAgentRequestListener<PaymentRequest.CaptchaRetrievedResponse> {
        private PaymentRequest request;

        public CaptchaRetrievedListener(PaymentRequest request) {
            super();
            this.request = request;
        }

        @Override
        public void success(PaymentRequest.CaptchaRetrievedResponse response) {
            onUpdateEnded();
            if (response.getErrorCode() != 0) {
                Log.e(CaptchaRetrievedListener.class.getSimpleName(), response.getErrorCode() + ": " + response.getErrorMessage());
                new MaterialDialog.Builder(getActivity())
                        .title(getActivity().getResources().getString(R.string.error_ServerError))
                        .content(getActivity().getResources().getString(R.string.error_CaptchaNotRetrieved))
                        .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                        .cancelable(false)
                        .show();
            } else {
                formManager.onCaptchaLoaded(new RegistrationRequest.CaptchaResponse(response.getCaptcha()));
            }
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        /**
         * Refreshes the session through AuthSessionUpdater using the auth spice manager. On
         * success requestCaptcha builds a new request rather than resending the stored one, and on
         * failure a server-error dialog is shown. It always reports the error as handled.
         */
        @Override
        public boolean handleAuthError() {
            new AuthSessionUpdater() {
                @Override
                public void onSuccess() {
                    requestCaptcha();
                }

                @Override
                public void onFail() {
                    new MaterialDialog.Builder(getActivity())
                            .title(getActivity().getResources().getString(R.string.general_Attention))
                            .content(getActivity().getResources().getString(R.string.error_ServerError))
                            .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                            .cancelable(false)
                            .show();
                }
            }.update(getActivity(), getAuthSpiceManager());
            return true;
        }

        /**
         * Network exceptions take the same session-refresh path as auth errors.
         */
        @Override
        public void handleNetworkException(SpiceException spiceException) {
            handleAuthError();
        }
    }

    /**
     * Handles PERFORM_PAYMENT responses. Transport failures and no-connection cases get their own
     * handlers, while every reply that reaches success is split by its error code.
     */
    public class PaymentRequestListener extends BaseJsAgentRequestListener<PaymentRequest.PaymentPerformedResponse> {
        private SpiceRequest request;

        public PaymentRequestListener(SpiceRequest request) {
            super();
            this.request = request;
        }

        /**
         * Code 0 shows success, 300 brings a new form or a notice, 301 a redirect, 302 field
         * errors and 304 a stored-data reset. Any other code gets the generic error dialog.
         * onUpdateEnded runs first so submit is usable again in every branch, and the Flurry event
         * is logged before dispatch.
         */
        @Override
        public void success(PaymentRequest.PaymentPerformedResponse response) {
            onUpdateEnded();
            logFlurryEvent(response);

            switch (response.getErrorCode()) {
                case 0:
                    handleSuccess(response);
                    break;
                case 300:
                    handleNewFormProcessing(response);
                    break;
                case 301:
                    handleRedirection(response);
                    break;
                case 302:
                    handleValidationFailed(response);
                    break;
                case 304:
                    handleVersionDeprecated(response);
                    break;
                default:
                    handleError(response);
                    break;
            }
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        /**
         * Forwards straight to success without calling the base implementation. Every reply that
         * arrives is therefore handled by the switch above, whatever its error code.
         */
        @SuppressLint("MissingSuperCall")
        @Override
        public void onRequestSuccess(PaymentRequest.PaymentPerformedResponse response) {
            success(response);
        }

        /**
         * Ends loading and shows a dialog that closes the screen when dismissed. It then reports
         * the exception and still runs the base failure handling.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            onUpdateEnded();
            new MaterialDialog.Builder(getActivity())
                    .title(getActivity().getResources().getString(R.string.general_Attention))
                    .content(getActivity().getResources().getString(R.string.error_UnknownError))
                    .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onCloseClick();
                        }
                    })
                    .cancelable(false)
                    .show();
            DeviceInfoUtils.logException(spiceException);
            super.onRequestFailure(spiceException);
        }

        /**
         * Only a toast is shown and the screen stays open, so the user can submit again.
         */
        @Override
        public void handleNoConnection() {
            Toast.makeText(getActivity(), getActivity().getString(R.string.error_NoInternetConnection), Toast.LENGTH_LONG).show();
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.error_PaymentFail), Toast.LENGTH_LONG).show();
        }

        private void handleSuccess(PaymentRequest.PaymentPerformedResponse response) {
            new MaterialDialog.Builder(getActivity())
                    .title(getActivity().getResources().getString(R.string.general_Info))
                    .content(getActivity().getResources().getString(R.string.string_PaymentSuccess))
                    .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onCloseClick();
                        }
                    })
                    .cancelable(false)
                    .show();
        }

        /**
         * Shows the generic server-error message and returns true, so the error counts as handled.
         */
        @Override
        public boolean handleError(PaymentRequest.PaymentPerformedResponse response) {
            handleError(response, getActivity().getResources().getString(R.string.error_ServerError));
            return true;
        }

        /**
         * The dialog cannot be cancelled, and dismissing it closes the screen. The reply's error
         * code is logged for debugging.
         */
        private void handleError(PaymentRequest.PaymentPerformedResponse response, String errorMessage) {
            new MaterialDialog.Builder(getActivity())
                    .title(getActivity().getResources().getString(R.string.general_Attention))
                    .content(errorMessage)
                    .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onCloseClick();
                        }
                    })
                    .cancelable(false)
                    .show();
            Log.e(LOG_TAG, "Response code received: " + response.getErrorCode());
        }

        /**
         * Erases the payment manager's stored data, whose stored version goes into every
         * ClientInfo built here. The screen then closes with only a toast.
         */
        private void handleVersionDeprecated(PaymentRequest.PaymentPerformedResponse response) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_PaymentVersionDeprecated), Toast.LENGTH_LONG).show();
            MeldalorApplication.getPaymentManager().erase();
            onCloseClick();
        }

        /**
         * Each item puts its error on the view tagged with the field name, when that view is a
         * form input. Every item also adds a dialog line with the form's caption, whether or not a
         * view was found. After the dialog opens, the first matching view takes focus and the
         * screen stays open.
         */
        private void handleValidationFailed(PaymentRequest.PaymentPerformedResponse response) {
            StringBuilder errorBuilder = new StringBuilder();
            View first = null;
            for (Field item : response.getItems()) {
                View view = formContainer.findViewWithTag(item.getName());
                String caption = formManager.getForm().getCaptionByName(item.getName());
                if (null != view) {
                    if (view instanceof AbstractFormInputView) {
                        ((AbstractFormInputView) view).addError(item.getError());
                    }
                    if (null == first) {
                        first = view;
                    }
                }
                errorBuilder.append(String.format(getString(R.string.error_FieldValidation), caption, item.getError())).append('\n');
            }
            new MaterialDialog.Builder(getActivity())
                    .title(getActivity().getResources().getString(R.string.error_FormValidation))
                    .content(errorBuilder.toString())
                    .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                    .cancelable(false)
                    .show();
            if (null != first) {
                first.requestFocus();
            }
        }

        private void handleNewFormProcessing(PaymentRequest.PaymentPerformedResponse response) {
            // An empty action means the reply is only shown as text. The non-empty lists are
            // joined in the order top alerts, top notices, bottom alerts, bottom notices, each
            // block followed by a blank line, and dismissing the dialog closes the screen.
            if (TextUtils.isEmpty(response.getForm().getAction())) {
                StringBuilder disclaimer = new StringBuilder();
                String composed = composeDisclaimer(response.getForm().getTopAlerts());
                if (!TextUtils.isEmpty(composed)) {
                    disclaimer.append(composed).append('\n');
                }
                composed = composeDisclaimer(response.getForm().getTopNotices());
                if (!TextUtils.isEmpty(composed)) {
                    disclaimer.append(composed).append('\n');
                }
                composed = composeDisclaimer(response.getForm().getBottomAlerts());
                if (!TextUtils.isEmpty(composed)) {
                    disclaimer.append(composed).append('\n');
                }
                composed = composeDisclaimer(response.getForm().getBottomNotices());
                if (!TextUtils.isEmpty(composed)) {
                    disclaimer.append(composed).append('\n');
                }
                new MaterialDialog.Builder(getActivity())
                        .title(getActivity().getResources().getString(R.string.general_Info))
                        .content(disclaimer.toString())
                        .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onCloseClick();
                            }
                        })
                        .cancelable(false)
                        .show();
            } else {
                // Otherwise the new form replaces the current views. An auto-post form is
                // submitted at once, which runs the limit and validation checks again.
                Form form = response.getForm();
                formManager.populateViews(form);
                if (form.isAutoPost()) {
                    submit();
                }
            }
        }

        private void handleRedirection(PaymentRequest.PaymentPerformedResponse response) {
            // getLocation() is dereferenced, so a 301 reply must carry a location. Two fixed app
            // URIs end in success or failure dialogs that close the screen. Any other location
            // opens in WebActivity, and this screen then closes.
            String location = response.getLocation();
            if (location.equals("meldalor://paySuccess")) {
                new MaterialDialog.Builder(getActivity())
                        .title(getActivity().getResources().getString(R.string.general_Info))
                        .content(getActivity().getResources().getString(R.string.string_PaymentSuccess))
                        .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onCloseClick();
                            }
                        })
                        .cancelable(false)
                        .show();
            } else if (location.equals("meldalor://payFail")) {
                new MaterialDialog.Builder(getActivity())
                        .title(getActivity().getResources().getString(R.string.general_Info))
                        .content(getActivity().getResources().getString(R.string.error_PaymentFail))
                        .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onCloseClick();
                            }
                        })
                        .cancelable(false)
                        .show();
            } else {
                openWebPage(location);
                onCloseClick();
            }
        }

        /**
         * Code 0 logs a success event. Codes 300 and 301 log nothing, since the flow goes on with
         * a new form or a redirect. Every other code logs a failure event. Both events carry the
         * operator name from the fragment arguments.
         */
        private void logFlurryEvent(PaymentRequest.PaymentPerformedResponse response) {
            if (response.getErrorCode() == 0) {
                FlurryAgent.logEvent("Deposit Success", new HashMap<String, String>() {
                    {
                        put("Operator", getArguments().getString("PaymentOperatorName"));
                    }
                });
            } else if (response.getErrorCode() != 300 && response.getErrorCode() != 301) {
                FlurryAgent.logEvent("Deposit Fail", new HashMap<String, String>() {
                    {
                        put("Operator", getArguments().getString("PaymentOperatorName"));
                    }
                });
            }
        }
    }
}

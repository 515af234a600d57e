/*
 * Builds a non-cancelable feedback dialog with a rating bar, a feedback field and an email field,
 * then passes the entered feedback to whichever part of the app claims it. Send first goes out as
 * an ordered broadcast limited to the app's own package, and any registered
 * FeedbackDialogHelper.BroadcastReceiver subclass can handle it and mark the result OK. Only when
 * none did so does the final receiver post the feedback over the network through a freshly started
 * SpiceManager. RequestListener then reports the outcome and retries while the host catalog offers
 * another mobile URL.
 */
package com.elsaren.ui.view.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.feedback.Feedback;
import com.elsaren.network.MeldalorSpiceService;
import com.elsaren.network.request.FeedbackRequest;
import com.elsaren.ui.activity.NavigationDrawerActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.view.input.FormInputView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.UiUtil;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class FeedbackDialogHelper {
    @Bind(R.id.rating)
    CustomRatingBar ratingBar;
    @Bind(R.id.feedback_input)
    FormInputView feedbackView;
    @Bind(R.id.email_input)
    FormInputView emailView;

    private final Activity activity;
    private final LinearLayout view;

    private final MaterialDialog.SingleButtonCallback onPositive = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            dialog.dismiss();
            // The rating is rounded to the nearest whole number, so a score of 3.5 becomes 4.
            final Feedback feedback = new Feedback(feedbackView.getText().toString(), emailView.getText().toString(), Math.round(ratingBar.getScore()));
            Intent feedbackIntent = new Intent("SendFeedback");
            feedbackIntent.putExtra("Feedback", feedback);
            // Restricting the intent to this package keeps the feedback from reaching other apps'
            // receivers.
            feedbackIntent.setPackage(activity.getPackageName());
            // The anonymous receiver is the ordered broadcast's final result receiver, so it runs
            // after every other receiver. The initial code 0 differs from RESULT_OK (-1), so the
            // feedback goes over the network unless some receiver set RESULT_OK.
            activity.sendOrderedBroadcast(feedbackIntent, null, new android.content.BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (getResultCode() != Activity.RESULT_OK) {
                        // Each network send gets its own manager started on the activity, and the
                        // listener is told to stop it once the request is done.
                        final SpiceManager spiceManager = new SpiceManager(MeldalorSpiceService.class);
                        spiceManager.start(activity);
                        final ProgressDialog progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage(activity.getString(R.string.general_PleaseWait));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        final RequestListener listener = new RequestListener(activity, spiceManager, feedback, progressDialog);
                        listener.shouldStopSpiceManager(true);
                        spiceManager.execute(new FeedbackRequest(feedback), null, -1L, listener);
                    }
                }
            }, null, 0, null, null);
        }
    };
    private final MaterialDialog.SingleButtonCallback onNegative = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            dialog.dismiss();
        }
    };
    /**
     * Because autoDismiss is off, both button callbacks dismiss explicitly, and this listener then
     * hides the keyboard through UiUtil.
     */
    private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            UiUtil.hideKeyboard(activity);
        }
    };

    /**
     * Closes the navigation drawer or the tablet sliding pane first, whichever the activity has.
     * With autoDismiss(false) and cancelable(false), only the Send and Cancel buttons close the
     * dialog.
     */
    public static void show(@NonNull Activity activity) {
        if (activity instanceof NavigationDrawerActivity) {
            ((NavigationDrawerActivity) activity).getDrawer().closeDrawers();
        } else if (activity instanceof TabletBaseActivity) {
            ((TabletBaseActivity) activity).getSlidingPaneLayout().closePane();
        }
        FeedbackDialogHelper feedbackDialogHelper = new FeedbackDialogHelper(activity);
        new MaterialDialog.Builder(activity)
                .backgroundColor(Color.WHITE)
                .titleColor(Color.BLACK)
                .title(R.string.title_Rating)
                .customView(feedbackDialogHelper.view, false)
                .positiveText(R.string.string_Send)
                .negativeText(R.string.general_Cancel)
                .onPositive(feedbackDialogHelper.onPositive)
                .onNegative(feedbackDialogHelper.onNegative)
                .autoDismiss(false)
                .dismissListener(feedbackDialogHelper.dismissListener)
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * Inflates the dialog layout into a vertical LinearLayout that becomes the dialog's custom
     * view, then binds the annotated fields to it. The positive callback reads those fields, so
     * binding must happen before the dialog is shown.
     */
    public FeedbackDialogHelper(Activity activity) {
        this.activity = activity;
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(activity).inflate(R.layout.dialog_feedback, view, true);
        ButterKnife.bind(this, view);
    }

    /**
     * Reports the result of one FeedbackRequest execution in dialogs; a retry creates a new
     * instance for the next execution.
     */
    public static class RequestListener implements com.octo.android.robospice.request.listener.RequestListener<Void> {
        private final Activity activity;
        private final SpiceManager spiceManager;
        private final Feedback feedback;
        private final ProgressDialog progressDialog;
        /**
         * When true, the listener stops the SpiceManager after handling a result; it starts false,
         * and the send path sets it to true.
         */
        private boolean shouldStopSpiceManager;

        public RequestListener(Activity activity, SpiceManager spiceManager, Feedback feedback, ProgressDialog progressDialog) {
            this.activity = activity;
            this.spiceManager = spiceManager;
            this.feedback = feedback;
            this.progressDialog = progressDialog;
            shouldStopSpiceManager = false;
        }

        public void shouldStopSpiceManager(boolean shouldStopSpiceManager) {
            this.shouldStopSpiceManager = shouldStopSpiceManager;
        }

        @Override
        public void onRequestSuccess(Void aVoid) {
            hideProgressDialog();
            // The fuller confirmation text is chosen when a reply is possible, meaning a client id
            // or a non-empty email; an empty email with a null client id gives the short text.
            final boolean replyAddressKnown = feedback != null && (feedback.getClientId() != null || !TextUtils.isEmpty(feedback.getEmail()));
            new MaterialDialog.Builder(activity)
                    .title(R.string.title_FeedbackSent)
                    .content(replyAddressKnown ? R.string.string_FeedbackSentFull : R.string.string_FeedbackSentShort)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
            if (shouldStopSpiceManager) {
                spiceManager.shouldStop();
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A missing network ends the attempt at once with its own message, while other
            // failures first try the next mobile host URL.
            if (spiceException instanceof NoNetworkException) {
                hideProgressDialog();
                handleNoConnection();
            } else {
                final String nextUrl = MeldalorApplication.getHostCatalog().getNextUrl("mobile");
                // retry always returns true, so this branch depends only on whether the catalog
                // yields a non-empty next URL. If it yields none, the error is logged and shown,
                // and the mobile URL index is reset.
                if (!TextUtils.isEmpty(nextUrl) && retry()) {
                    // request is being sent again
                } else {
                    hideProgressDialog();
                    DeviceInfoUtils.logException(spiceException);
                    handleNetworkException(spiceException);
                    MeldalorApplication.getHostCatalog().resetUrlIndex("mobile");
                }
            }
            // After a retry this flag is already false, so the manager keeps running for the new
            // request, and the retry listener stops it later.
            if (shouldStopSpiceManager) {
                spiceManager.shouldStop();
            }
        }

        private void hideProgressDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.hide();
            }
        }

        /**
         * Re-executes the same feedback with a fresh listener that shares the manager and the
         * progress dialog, so the progress dialog stays up across attempts.
         */
        private boolean retry() {
            // The retry listener takes over stopping the manager, so this listener no longer
            // stops it once this call returns.
            final RequestListener retryListener = new RequestListener(activity, spiceManager, feedback, progressDialog);
            retryListener.shouldStopSpiceManager(shouldStopSpiceManager);
            shouldStopSpiceManager = false;
            spiceManager.execute(new FeedbackRequest(feedback), null, -1L, retryListener);
            return true;
        }

        private void handleNoConnection() {
            new MaterialDialog.Builder(activity)
                    .title(R.string.general_Attention)
                    .content(R.string.error_NoInternetConnection)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
        }

        private void handleNetworkException(SpiceException spiceException) {
            DeviceInfoUtils.logException(spiceException);
            new MaterialDialog.Builder(activity)
                    .title(R.string.general_Attention)
                    .content(R.string.error_FeedbackNotSent)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .show();
        }
    }

    /**
     * Subclass and register this to handle the SendFeedback broadcast in the app; it acts only
     * with an Activity context and only while no earlier receiver has set RESULT_OK.
     */
    public static abstract class BroadcastReceiver extends android.content.BroadcastReceiver {
        public abstract boolean sendFeedback(@NonNull Feedback feedback);

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context instanceof Activity && getResultCode() != Activity.RESULT_OK) {
                final Feedback feedback = (Feedback) intent.getSerializableExtra("Feedback");
                // Returning true marks the broadcast handled, so later receivers of this type and
                // the dialog's network fallback skip it.
                if (feedback != null && sendFeedback(feedback)) {
                    setResultCode(Activity.RESULT_OK);
                }
            }
        }
    }

}

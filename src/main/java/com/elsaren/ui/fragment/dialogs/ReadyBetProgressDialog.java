/*
 * Shows a dialog with no title that the user cannot cancel by back press or outside touch. Over
 * two seconds it grows a progress line across its container and counts the seconds down, then runs
 * the stored callback and dismisses itself. The view is inflated and bound in onCreateView and the
 * timer starts in onViewCreated. The bar animation starts only after the first layout pass, when
 * the container has a width. dismiss, dismissAllowingStateLoss and onDestroyView each cancel the
 * timer and strip the animator's listeners, so the callback cannot run after the dialog goes away.
 */
package com.elsaren.ui.fragment.dialogs;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.internal.MDButton;
import com.elsaren.R;
import com.elsaren.util.listeners.Callback;
import com.flurry.android.FlurryAgent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class ReadyBetProgressDialog extends DialogFragment {

    /**
     * One duration in milliseconds drives both the timer and the bar, so the text and the line
     * finish together.
     */
    public static final int DELAY_TIME = 2000;

    private Callback callback;

    @Bind(R.id.progressLine) View progressLine;
    @Bind(R.id.timeTextView) TextView timeTextView;
    @Bind(R.id.cancelButton) MDButton cancelButton;
    @Bind(R.id.progressContainer) FrameLayout progressContainer;

    CountDownTimer countDownTimer;

    ValueAnimator valueAnimator;

    View rootView;

    /**
     * The callback is kept on the instance and runs when the bar animation ends; a null callback
     * only skips that step.
     */
    public static ReadyBetProgressDialog getInstance(Callback callback) {
        ReadyBetProgressDialog readyBetProgressDialog = new ReadyBetProgressDialog();
        readyBetProgressDialog.setCallback(callback);
        return readyBetProgressDialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title must be removed before the dialog's content is set, which is why it happens
        // here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        rootView = inflater.inflate(R.layout.dialog_ready_bet_progress, container, false);
        // The container's width is zero until the first layout pass, so the animation waits for
        // it.
        final ViewTreeObserver treeObserver = rootView.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires again on every later layout, so the listener is removed
                // first to start the animation once. The observer is fetched again because one
                // held from earlier may no longer be alive.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                startAnimation();
            }
        });

        // Binding happens before the view is returned, so the fields are set by the time the
        // layout listener starts the animation.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The timer ticks every 50 ms and shows whole seconds rounded up. For example, 1999 ms
        // gives 1999/1000+1 = 2, and 950 ms gives 0+1 = 1.
        countDownTimer = new CountDownTimer(DELAY_TIME, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // getString needs the fragment to be attached, and ticks can still arrive after it
                // detaches.
                if (isAdded()) {
                    timeTextView.setText(getString(R.string.general_SecondsNumber, (millisUntilFinished / 1000 + 1)));
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    private void startAnimation() {
        // The bar runs from 0 to the container's measured width, so the line spans the container
        // at the end.
        valueAnimator = ValueAnimator.ofInt(0, progressContainer.getWidth());
        valueAnimator.setDuration(DELAY_TIME);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // unbind in onDestroyView sets this field to null, so an update arriving after
                // that must not touch it.
                if (progressLine != null) {
                    progressLine.getLayoutParams().width = value;
                    progressLine.requestLayout();
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback runs before the dismissal. dismissAllowingStateLoss is used because
                // the end can come after the host has saved its state, when a plain dismiss would
                // throw.
                if (callback != null) {
                    callback.onCallback();
                }
                ReadyBetProgressDialog.this.dismissAllowingStateLoss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * dismiss strips the animator's listeners first, so a cancelled dialog never runs the
     * callback.
     */
    @OnClick(R.id.cancelButton)
    public void onCancelClick() {
        dismiss();
        FlurryAgent.logEvent("Tap'n'Bet Canceled");
    }

    /**
     * Removing the listeners keeps onAnimationEnd, and with it the callback and a second dismiss,
     * from running after this. The animator is still null if layout has not happened yet.
     */
    @Override
    public void dismiss() {
        countDownTimer.cancel();
        if (valueAnimator != null) {
            valueAnimator.removeAllListeners();
        }
        super.dismiss();
    }

    /**
     * This is the same teardown as dismiss, for the path that may run after the host has saved its
     * state.
     */
    @Override
    public void dismissAllowingStateLoss() {
        countDownTimer.cancel();
        if (valueAnimator != null) {
            valueAnimator.removeAllListeners();
        }
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (valueAnimator != null) {
            // Listeners go before cancel, because cancelling a running animator also calls
            // onAnimationEnd, which would otherwise run the callback during teardown.
            valueAnimator.removeAllListeners();
            valueAnimator.cancel();
        }
        ButterKnife.unbind(this);
    }

}

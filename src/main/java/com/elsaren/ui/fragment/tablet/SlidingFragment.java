/*
 * Panel that slides vertically inside a TabletBaseActivity and hosts one nested fragment in
 * R.id.sliding_container. show animates the view's y to 0 and makes it visible. hide moves the
 * view down by its own height and sets it GONE when the animation ends. The optional Listener is
 * told at the start of each slide. After creation, a posted hide(false) moves the panel out of
 * view with no animation, and while it is up the panel consumes touches.
 */
package com.elsaren.ui.fragment.tablet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;

public class SlidingFragment extends Fragment implements View.OnTouchListener {
    /**
     * Duration in milliseconds for smooth slides; show(false) and hide(false) use 0 instead.
     */
    private static final long SLIDE_DURATION = 500;

    private TabletBaseActivity activity;
    /**
     * True from the start to the end of each slide animation.
     */
    private boolean animationInProgress;
    private Fragment nestedFragment;
    @Nullable
    private Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!(getActivity() instanceof TabletBaseActivity)) {
            throw new IllegalStateException("Parent activity must be " + TabletBaseActivity.class.getSimpleName());
        }

        View view = inflater.inflate(R.layout.fragment_sliding, null);
        ButterKnife.bind(this, view);

        activity = (TabletBaseActivity) getActivity();

        // Posted so hide runs after layout, when getHeight returns the measured height that sets
        // the slide-out distance.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Initially hide view
                hide(false);
            }
        });

        return view;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public Fragment getNestedFragment() {
        return nestedFragment;
    }

    /**
     * Replaces any fragment already in sliding_container. The commit runs asynchronously, so the
     * child is not attached yet when this returns.
     */
    public void setNestedFragment(Fragment nestedFragment) {
        this.nestedFragment = nestedFragment;
        getChildFragmentManager().beginTransaction()
                .replace(R.id.sliding_container, nestedFragment)
                .commit();
    }

    public boolean isShown() {
        // Shown means visible and resting at y 0; a panel part way through a slide, with y not 0,
        // counts as not shown.
        return getView() != null && getView().getVisibility() == View.VISIBLE && getView().getY() == 0;
    }

    public void show() {
        show(true);
    }

    public void show(boolean smooth) {
        // Does nothing when there is no view or the panel already rests at y 0.
        if (getView() != null && !isShown()) {
            getView().animate().y(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationInProgress = true;
                    // The touch listener and visibility are set at the start so the panel is drawn
                    // and blocks touches for the whole upward slide.
                    getView().setOnTouchListener(SlidingFragment.this);
                    getView().setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onShow();
                    }
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animationInProgress = false;
                }
            })
            .setDuration(smooth ? SLIDE_DURATION : 0)
            .start();
        }
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean smooth) {
        if (getView() != null && isShown()) {
            // The target y equals the view's own height, so the panel moves down by exactly that
            // much; for example, a 600px tall panel ends at y 600.
            getView().animate().y(getView().getHeight()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationInProgress = true;
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The view is read again because the fragment may have lost its view while the
                    // animation ran.
                    View view = getView();
                    if (view != null) {
                        view.setOnTouchListener(null);
                        // Once GONE, the panel stops drawing and isShown returns false; the
                        // cleared touch listener no longer swallows touches.
                        view.setVisibility(View.GONE);
                    }
                    animationInProgress = false;
                }
            })
            .setDuration(smooth ? SLIDE_DURATION : 0)
            .start();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    public interface Listener {
        void onShow();
        void onDismiss();
    }
}

/*
 * Overlay that shows a fading label beside a RecyclerView while it scrolls, placed at the fraction
 * of the list that the center of the visible window has reached. enable attaches a scroll listener
 * after 300 ms and disable detaches it. On each scroll the listener finds the child at that
 * offset, asks the adapter, which must implement ThumbScrollableAdapter, whether that position
 * gets a thumb and with what text, then moves and shows or hides the label. Showing restarts a
 * 1500 ms fade-out timer, and each animator field is non-null only while its fade runs, which
 * keeps the fades from overlapping.
 */
package com.elsaren.ui.adapter.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.badoo.mobile.util.WeakHandler;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.util.CurrencyUtils;

public class ThumbScroller extends FrameLayout {
    @Bind(R.id.thumb)
    TextView thumb;

    /**
     * Set through setRecyclerView; the listener reads this field rather than the view passed to
     * onScrolled.
     */
    private RecyclerView recyclerView;
    /**
     * Last measured height of this view, used to turn the scroll fraction into a y coordinate; it
     * is 0 until the first size change.
     */
    private int height;
    private final ScrollListener scrollListener = new ScrollListener();

    private static final int DELAY_TO_FADE_OUT = 1500;
    private static final int THUMB_FADE_DURATION = 250;

    /**
     * Holds both delayed runnables; callbacks are removed before each post, so at most one copy of
     * each is pending.
     */
    private final WeakHandler handler = new WeakHandler();
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;

    private final Runnable delayedFadeOut = new Runnable() {
        @Override
        public void run() {
            hideThumb();
        }
    };

    private final Runnable delayedEnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing if no RecyclerView has been set by the time the delay ends.
            if (ThumbScroller.this.recyclerView != null)
                ThumbScroller.this.recyclerView.addOnScrollListener(scrollListener);
        }
    };

    public ThumbScroller(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public ThumbScroller(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ThumbScroller(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Inflates the thumb layout into this view and binds the field; the thumb starts hidden
        // and fully transparent, so the first showThumb fades it in.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.recycler_view_thumb, this, true));
        thumb.setVisibility(INVISIBLE);
        thumb.setAlpha(0f);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The first label is the current account balance in its currency; scrolling later replaces
        // it with adapter text.
        thumb.setText(CurrencyUtils.format(MeldalorApplication.getAuthManager().getBalance().doubleValue(), MeldalorApplication.getAuthManager().getCurrency()));
    }

    public void enable() {
        // the scroll listener is attached after a short delay
        handler.removeCallbacks(delayedEnable);
        // Any pending attach is cancelled first, so rapid repeated calls lead to a single attach.
        handler.postDelayed(delayedEnable, 300);
    }

    public void disable() {
        // Cancelling the pending attach stops the listener from being added after disable; the
        // thumb is hidden at once, with no fade.
        handler.removeCallbacks(delayedEnable);
        thumb.setVisibility(INVISIBLE);
        if (recyclerView != null)
            recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Read by computeTotalOffset to map the scroll fraction onto this view.
        this.height = h;
    }

    private void showThumb() {
        handler.removeCallbacks(delayedFadeOut);
        // Each call pushes the fade-out 1500 ms ahead, so the label stays while scrolling goes on.
        handler.postDelayed(delayedFadeOut, DELAY_TO_FADE_OUT);
        // A new fade-in starts only when none is running and the label is not already fully
        // visible.
        if (fadeInAnimator == null && (thumb.getVisibility() != VISIBLE || thumb.getAlpha() != 1f)) {
            // Cancelling also fires the fade-out's end callback, which sets the label INVISIBLE,
            // so this must come before visibility is set back to VISIBLE below.
            if (fadeOutAnimator != null)
                fadeOutAnimator.cancel();
            thumb.setAlpha(0f);
            thumb.setVisibility(VISIBLE);
            fadeInAnimator = ObjectAnimator.ofFloat(thumb, "alpha", thumb.getAlpha(), 1.0f).
                    setDuration(THUMB_FADE_DURATION);
            fadeInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // Clearing the field on cancel as well as on end lets the next showThumb start
                    // a fresh fade.
                    fadeInAnimator = null;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    fadeInAnimator = null;
                }
            });
            fadeInAnimator.start();
        }
    }

    private void hideThumb() {
        // Only one fade-out runs at a time; a running fade-in is cancelled so that two animators
        // never drive alpha together.
        if (fadeOutAnimator == null) {
            if (fadeInAnimator != null)
                fadeInAnimator.cancel();
            fadeOutAnimator = ObjectAnimator.ofFloat(thumb, "alpha", thumb.getAlpha(), 0.0f).
                    setDuration(THUMB_FADE_DURATION);
            fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The label becomes INVISIBLE only once alpha has reached its end, and this
                    // callback also runs after a cancel.
                    thumb.setVisibility(INVISIBLE);
                    fadeOutAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    fadeOutAnimator = null;
                }
            });
            fadeOutAnimator.start();
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Nothing happens without a layout manager or when there is no child at the offset.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                float offset = computeTotalOffset();
                View viewUnderThumb = getChildByOffset(offset);

                if (viewUnderThumb != null) {
                    //Yes, compute offset also as index in adapter by this way.
                    //This trick works incorrectly when can be created more than two views for one entity,
                    //and also view can be scrolled. In this case view will be selected first even not precisely point
                    int positionUnderThumb = layoutManager.getPosition(viewUnderThumb);
                    ThumbScrollableAdapter adapter;
                    try {
                        // A failed cast means the adapter cannot supply thumb text, so the error
                        // is logged and the scroller disables itself.
                        adapter = (ThumbScrollableAdapter) recyclerView.getAdapter();
                    } catch (ClassCastException e) {
                        Log.e(ThumbScroller.this.getClass().getSimpleName(),
                                "Recycler view adapter must implement " + ThumbScrollableAdapter.class.getCanonicalName());
                        disable();
                        return;
                    }

                    if (adapter.isInAllowableRange(positionUnderThumb)) {
                        // Centers the label vertically on the mapped offset.
                        thumb.setY(offset - thumb.getHeight() / 2);
                        thumb.setText(adapter.getThumbText(positionUnderThumb));
                        showThumb();
                    } else
                        hideThumb();
                }
            }
        }

        private float computeTotalOffset() {
            // Maps the center of the visible window onto this view's height, e.g. offset 500,
            // extent 1000 and range 4000 give (500 + 500) / 4000 = 0.25, which at height 800 gives
            // 200.
            int offsetY = recyclerView.computeVerticalScrollOffset();
            int extentY = recyclerView.computeVerticalScrollExtent();
            int rangeY = recyclerView.computeVerticalScrollRange();

            // extentY / 2 is integer division, done before the cast to float.
            float currentFraction = (float) ((extentY / 2 + offsetY)) / ((float) rangeY);
            return height * currentFraction;
        }

        private View getChildByOffset(float offset) {
            View result;
            // Returns the first child that starts above offset while the next one starts at or
            // below it, otherwise the last child, so any non-empty list returns from the loop.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View current = recyclerView.getChildAt(i);
                if (i == recyclerView.getChildCount() - 1)
                    return current;
                View next = recyclerView.getChildAt(i + 1);
                if (current.getY() < offset && offset <= next.getY())
                    return current;
            }
            // Reached only when there are no children, where getChildAt(0) yields null, which
            // onScrolled checks.
            result = recyclerView.getChildAt(0);
            return result;
        }
    }
}

/*
 * A drag-to-reveal subscription panel that the host drives by passing touch events to
 * processTouchEvent. A downward drag grows a filler view, dims the background and enlarges a
 * chevron and an option frame. Once the filler hits its cap, decompose slides out the result and
 * cancel options and then enables their clicks. The SubscriptionListener callbacks do the actual
 * subscribing, and finalizeGesture animates everything back to zero. The isDecomposed and
 * isBeingDragged flags decide which branch each touch action takes; ExpansionListener is told
 * about each expand and collapse.
 */
package com.elsaren.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.util.UiUtil;

public class SubscriptionArea extends LinearLayout {

    /** Subscription option: an image with a caption below it. **/
    public static class Icon extends LinearLayout {

        /**
         * Created in code rather than inflated, so getImage and getText always return non-null
         * views.
         */
        private ImageView image;
        private TextView text;

        public Icon(Context context) {
            this(context, null);
        }

        public Icon(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * Children are built before the attributes are read, so the styled values are applied to
         * views that already exist; without attrs the defaults of plain ImageView and TextView
         * remain.
         */
        public Icon(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            setOrientation(VERTICAL);

            image = new ImageView(context);
            text = new TextView(context);
            // The caption starts invisible; SubscriptionArea.setLabelsAlpha fades it in once the
            // options are expanded.
            text.setAlpha(0f); // hide text

            // Zero height with weight 1 makes the image take whatever vertical space the
            // wrap-content caption leaves.
            LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            imageParams.weight = 1.0f;
            imageParams.gravity = Gravity.CENTER_HORIZONTAL;

            textParams.topMargin = UiUtil.dpToPx(8, context);

            addView(image, imageParams);
            addView(text, textParams);

            if (attrs != null) {
                TypedArray a = null;
                try {
                    // Attributes are read by position in R.styleable.SubscriptionIcon, so
                    // reordering that styleable changes which value lands where. Missing values
                    // fall back to a transparent image, white text and a 12dp size.
                    a = context.obtainStyledAttributes(attrs, R.styleable.SubscriptionIcon);

                    // attribute indices: 0 - text size, 1 - text color, 2 - image, 3 - text
                    image.setImageResource(a.getResourceId(2,
                            android.R.color.transparent));
                    text.setText(a.getText(3));
                    text.setTextColor(a.getColor(1,
                                    Color.WHITE));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(
                            0,
                            UiUtil.dpToPx(12, getContext())));
                } finally {
                    // Recycling in finally returns the TypedArray even if one of the setters
                    // throws.
                    if (a != null) {
                        a.recycle();
                    }
                }
            }
        }

        public ImageView getImage() {
            return image;
        }

        public TextView getText() {
            return text;
        }

    }

    /** Common callback to perform actions on subscriptions. **/
    public interface SubscriptionListener {
        /**
         * The boolean return decides whether the area collapses: true makes the clicked option
         * call finalizeGesture, false leaves the options open.
         */
        boolean subscribeToEvent();
        boolean subscribeToResult();
        boolean unsubscribe();
    }

    /** Listens for expansion events. **/
    public interface ExpansionListener {
        /**
         * Fired from decompose when the options appear, and from finalizeGesture each time the
         * area collapses.
         */
        void onSubscriptionAreaExpanded();
        void onSubscriptionAreaCollapsed();
    }

    // view references
    private View title;
    private View background;
    private View subscriptionFrame;
    private Icon subscriptionEventIcon;
    private Icon subscriptionResultIcon;
    private Icon subscriptionCancelIcon;
    private View subscriptionChevronFrame;
    private View subscriptionChevronIcon;
    private View filler;

    // gesture tracking
    private float xStart;
    private float yStart;
    /**
     * Only read while decomposed, to measure an upward swipe between ACTION_DOWN and ACTION_UP.
     */
    private PointF swipeAwayStart;
    private float prevDistY;
    /**
     * True from a non-decomposed ACTION_DOWN until finalizeGesture; MOVE and UP ignore the drag
     * while it is false.
     */
    private boolean isBeingDragged;
    /**
     * Cap in pixels on the filler height, recomputed on each drag start as a tenth of this view's
     * height.
     */
    private int maxDist;

    // component state tracking
    private int chevronDir;
    /**
     * Set by decompose and cleared by prepare, finalizeGesture and the undim callbacks. While
     * true, moves are ignored and only an upward swipe collapses the area.
     */
    private boolean isDecomposed;

    // listeners
    private @Nullable Event event;
    private @Nullable SubscriptionListener subscriptionListener;
    private @Nullable ExpansionListener expansionListener;

    // dimensions
    private final float DIST_TO_FADE_DP = 50;
    private final float DIST_EXTRA_MARGINS_DP = 10;
    private final float DIST_VERTICAL_THRESHOLD_DP = 10;
    private final float DIST_SWIPE_AWAY_DP = 50;
    /**
     * Fraction of DIST_TO_FADE_PX at which resize switches from growing the chevron to growing the
     * option frame.
     */
    private final float TRANSITION_POINT = 0.3f;
    private final float CHEVRON_RATIO = 2f;
    private final float ICON_RATIO = 1.5f;
    /**
     * Minimum filler growth, in dp, before dimming starts.
     */
    private final float DELTA_MIN_PD = 16;

    // colors and animations
    private final float ALPHA_DIMMED = 0.8f;
    private final int ANIMATION_DURATION = 600;

    // pre-calculated values
    private final float DIST_TO_FADE_PX = UiUtil.dpToPx(DIST_TO_FADE_DP, getContext());
    private final float DIST_VERTICAL_THRESHOLD_PX = UiUtil.dpToPx(DIST_VERTICAL_THRESHOLD_DP,
            getContext());
    private final float DIST_SWIPE_AWAY_PX = UiUtil.dpToPx(DIST_SWIPE_AWAY_DP,
            getContext());
    private final float DIST_EXTRA_MARGINS_PX = UiUtil.dpToPx(DIST_EXTRA_MARGINS_DP,
            getContext());
    /**
     * With 50dp and 0.3 this is the pixel size of 15dp.
     */
    private final float TRANSITION_POINT_DIST_PX = DIST_TO_FADE_PX * TRANSITION_POINT;
    private final float DELTA_MIN_PX = UiUtil.dpToPx(DELTA_MIN_PD, getContext());

    // other constants
    private final int CHEVRON_UP = 0;
    /**
     * Values used only by flipChevron and resize to track which way the chevron points.
     */
    private final int CHEVRON_DOWN = 1;

    public SubscriptionArea(Context context) {
        this(context, null);
    }

    public SubscriptionArea(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubscriptionArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both active constructors funnel into initialize; the view references stay null until it
        // runs.
        initialize(context);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    public SubscriptionArea(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Inflating with attachToRoot true adds the layout to this view, so every lookup below
     * searches this view's own children.
     */
    private void initialize(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_subscription_area, this, true);

        title = ButterKnife.findById(root, R.id.title);
        background = ButterKnife.findById(root, R.id.background);
        filler = ButterKnife.findById(root, R.id.filler);

        // Allocated once and overwritten on each decomposed ACTION_DOWN instead of being
        // recreated.
        swipeAwayStart = new PointF();

        // initialize decomposed subscription area details
        subscriptionFrame = ButterKnife.findById(root, R.id.subscription_frame);
        subscriptionEventIcon = ButterKnife.findById(root, R.id.event_subscription);
        subscriptionResultIcon = ButterKnife.findById(root, R.id.result_subscription);
        subscriptionCancelIcon = ButterKnife.findById(root, R.id.cancel_action);

        subscriptionChevronFrame = ButterKnife.findById(root, R.id.subscription_chevron_frame);
        subscriptionChevronIcon = ButterKnife.findById(root, R.id.subscription_chevron_icon);
    }

    public void setEvent(@Nullable Event event) {
        this.event = event;
    }

    public void setSubscriptionListener(@Nullable SubscriptionListener subscriptionListener) {
        this.subscriptionListener = subscriptionListener;
    }

    public void setExpansionListener(@Nullable ExpansionListener expansionListener) {
        this.expansionListener = expansionListener;
    }

    /**
     * Asks the shared subscription manager on every call, so each caller sees the current state
     * rather than a cached one; with no event it reports not subscribed.
     */
    private boolean isSubscribed() {
        return event != null
                && MeldalorApplication.getSubscriptionManager().getItem(event.getId()) != null;
    }

    /**
     * Only DOWN, MOVE and UP are handled; other masked actions fall through the switch and leave
     * the state untouched.
     */
    public void processTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN: {
                // After expansion a new touch starts a possible swipe-away instead of a new drag,
                // so prepare is skipped and the options stay in place.
                if (isDecomposed) {
                    // save start position for further swipe away
                    swipeAwayStart.set(ev.getX(), ev.getY());
                } else {
                    // prepare for dragging
                    isBeingDragged = true;
                    prepare(ev.getX(), ev.getY());
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isDecomposed && isBeingDragged) {
                    final float distY = ev.getY() - yStart;
                    final float distX = ev.getX() - xStart;

                    // finalize action if there's a lot of horizontal swipe
                    if (Math.abs(distX) > Math.abs(distY)
                            && Math.abs(distY) > DIST_VERTICAL_THRESHOLD_PX) {
                        // A mainly sideways move past the 10dp vertical threshold collapses the
                        // area. For example, dx=40 and dy=12 collapses it, while dx=40 and dy=5
                        // keeps resizing.
                        finalizeGesture();
                    } else {
                        // prevDistY is updated after resize, so inside resize it still holds the
                        // previous distance, which is needed to detect crossing DIST_TO_FADE_PX.
                        resize(distY);
                        prevDistY = distY;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isDecomposed) {
                    // check swipe away
                    if (swipeAwayStart.y - ev.getY() > DIST_SWIPE_AWAY_PX) {
                        // The finger must have moved upward by more than 50dp in pixels; a
                        // downward or short release leaves the options open.
                        finalizeGesture();
                    }
                } else if (isBeingDragged) {
                    // Releasing before the options are revealed always collapses the partial drag.
                    finalizeGesture();
                }
                break;
            }
        }
    }

    public boolean isDecomposed() {
        return isDecomposed;
    }

    // reset state and fields before actual event processing
    private void prepare(float xStart, float yStart) {
        // Resets the drag state on every non-decomposed ACTION_DOWN, so each drag starts with the
        // chevron pointing down and the extra options hidden.
        this.xStart = xStart;
        this.yStart = yStart;

        prevDistY = 0;
        chevronDir = CHEVRON_DOWN;
        // Truncated to int: with a height of 805px, maxDist is 80.
        maxDist = (int) (getHeight() / 10d);
        isDecomposed = false;

        // Removes the touch-swallowing listener that decompose may have set, so touches reach the
        // background again.
        background.setOnTouchListener(null);
        subscriptionResultIcon.setVisibility(GONE);
        subscriptionCancelIcon.setVisibility(GONE);
    }

    // process next touch event
    private void resize(float dist) {
        // The filler follows 40% of the drag and stops at maxDist. With maxDist 80, a drag of
        // 100px gives 40 and a drag of 250px gives 100, capped to 80.
        int delta = dist * 0.4d >= maxDist
                ? maxDist
                : (int) (dist * 0.4d);

        // An upward drag gives a negative delta, which is clamped to zero height here.
        filler.getLayoutParams().height = Math.max(0, delta);
        filler.requestLayout();

        // Dimming starts only after the filler has grown past DELTA_MIN_PX; dim is then fed the
        // raw drag distance, not delta.
        if (delta > DELTA_MIN_PX) {
            dim(dist);
        }

        if (delta <= TRANSITION_POINT_DIST_PX) { // 1-st state: filling the background
            if (delta > DELTA_MIN_PX) {
                subscriptionChevronFrame.getLayoutParams().width = delta * 2;
                subscriptionChevronFrame.getLayoutParams().height = delta * 2;
            }
            // Chevron opacity follows the raw drag relative to the transition distance, so it
            // fades in while the filler is still small.
            subscriptionChevronIcon.setAlpha(dist / TRANSITION_POINT_DIST_PX);
            subscriptionFrame.getLayoutParams().height = 0;
        } else { // second state: icon growing and rolling
            // At 1px per dp: transition 15, so the chevron frame is 30px; a delta of 40 gives a
            // frame height of (int)(1.5 * 25) = 37, and any delta from 50 up gives 52.
            int round = Math.round(TRANSITION_POINT_DIST_PX);
            int size = (int) (CHEVRON_RATIO * round);
            subscriptionChevronFrame.getLayoutParams().width = size;
            subscriptionChevronFrame.getLayoutParams().height = size;
            subscriptionChevronIcon.setAlpha(1);

            size = (int) (ICON_RATIO * Math.round(Math.min(delta, DIST_TO_FADE_PX)
                    - TRANSITION_POINT_DIST_PX));
            subscriptionFrame.getLayoutParams().height = size;
        }

        subscriptionChevronFrame.requestLayout();
        subscriptionFrame.requestLayout();

        // Using prevDistY means the chevron flips only when the drag crosses DIST_TO_FADE_PX, not
        // on every move beyond it.
        if (dist >= DIST_TO_FADE_PX) {
            if (prevDistY < DIST_TO_FADE_PX) {
                flipChevron(CHEVRON_UP);
            }
            // The chevron is pushed down by the drag beyond the fade distance, up to 10dp.
            applyMargin(Math.min(DIST_EXTRA_MARGINS_PX, dist - DIST_TO_FADE_PX));
        } else if (dist < DIST_TO_FADE_PX) {
            if (prevDistY >= DIST_TO_FADE_PX) {
                flipChevron(CHEVRON_DOWN);
            }
            applyMargin(0);
        }

        // state of maximum dimensions
        if (delta >= maxDist) {
            // Runs once per drag, because decompose sets isDecomposed and later moves are ignored
            // until a new drag starts.
            decompose();
        }
    }

    /**
     * Only changes the existing params object; the margin appears at the next layout pass, which
     * resize and the shrink animations request.
     */
    private void applyMargin(float chevronTopMargin) {
        LayoutParams params = (LayoutParams) subscriptionChevronFrame.getLayoutParams();
        params.setMargins(0, (int) chevronTopMargin, 0, 0);
    }

    /**
     * Skipped when already facing dir, so repeated calls start no new rotation. Down animates 180
     * to 360, which looks the same as 0, so the next up can start from 0 again.
     */
    private void flipChevron(int dir) {
        if (chevronDir != dir) {
            float fromDegrees;
            float toDegrees;
            if (dir == CHEVRON_UP) {
                fromDegrees = 0f;
                toDegrees = 180f;
            } else {
                fromDegrees = 180f;
                toDegrees = 360f;
            }
            RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Keeps the final angle after the rotation ends instead of snapping back to the start.
            rotate.setFillAfter(true);
            rotate.setFillEnabled(true);
            rotate.setDuration(ANIMATION_DURATION);
            subscriptionChevronIcon.startAnimation(rotate);
            chevronDir = dir;
        }
    }

    // show more subscription options
    private void decompose() {
        // The two extra options were set to GONE in prepare and become visible only here.
        subscriptionResultIcon.setVisibility(VISIBLE);
        subscriptionCancelIcon.setVisibility(VISIBLE);

        // Both new options are pushed out by 2.25 times the event icon width: result to the left
        // via its right margin, cancel to the right via its left margin.
        int size = (int) (subscriptionEventIcon.getWidth() * 2.25);
        // The alpha multiplier caps each option's fade-in: when subscribed, result ends at half
        // opacity and cancel at full; when not subscribed, the reverse.
        Animation resultSubscriptionAnimation = new MarginWithAlphaAnimation(subscriptionResultIcon,
                0, 0, 0, size, isSubscribed() ? 0.5f : 1);
        Animation unsubscribeAnimation = new MarginWithAlphaAnimation(subscriptionCancelIcon,
                0, size, 0, 0, isSubscribed() ? 1 : 0.5f);

        resultSubscriptionAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Captions and clicks are enabled only after the 300ms slide ends, so options
                // cannot be tapped while moving.
                setLabelsAlpha(1);
                setClickListeners(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        resultSubscriptionAnimation.setDuration(300);
        unsubscribeAnimation.setDuration(300);

        subscriptionResultIcon.startAnimation(resultSubscriptionAnimation);
        subscriptionCancelIcon.startAnimation(unsubscribeAnimation);

        // The event option is dimmed to half when a subscription already exists, matching the
        // result option.
        subscriptionEventIcon.animate().alpha(isSubscribed() ? 0.5f : 1).setDuration(300).start();

        isDecomposed = true;
        if (expansionListener != null) {
            expansionListener.onSubscriptionAreaExpanded();
        }

        // prevent outside click passing
        background.setOnTouchListener(new OnTouchListener() {
            // Returning true consumes every touch on the dimmed background while the options are
            // open; finalizeGesture and prepare remove this.
            @Override public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Options that don't apply fade only to a third of alpha: at alpha 1 and subscribed, the event
     * and result captions reach about 0.33 and the cancel caption 1.
     */
    private void setLabelsAlpha(float alpha) {
        title.animate().alpha(alpha).setDuration(300).start();
        subscriptionEventIcon.getText().animate().alpha(isSubscribed() ? alpha / 3 : alpha)
                .setDuration(300).start();
        subscriptionResultIcon.getText().animate().alpha(isSubscribed() ? alpha / 3 : alpha)
                .setDuration(300).start();
        subscriptionCancelIcon.getText().animate().alpha(isSubscribed() ? alpha : alpha / 3)
                .setDuration(300).start();
    }

    /**
     * With required false every listener is removed. With true, subscribing is offered only when
     * not subscribed and unsubscribing only when subscribed; the chevron always collapses.
     */
    private void setClickListeners(boolean required) {
        // set up click listeners
        if (isSubscribed()) {
            subscriptionEventIcon.setOnClickListener(null);
            subscriptionResultIcon.setOnClickListener(null);
        } else {
            subscriptionEventIcon.setOnClickListener(required ? new OnClickListener() {
                @Override public void onClick(View v) {
                    if (subscriptionListener != null) {
                        // The area collapses only when the listener reports success; with no
                        // listener the click does nothing.
                        if (subscriptionListener.subscribeToEvent()) {
                            finalizeGesture();
                        }
                    }
                }
            } : null);
            subscriptionResultIcon.setOnClickListener(required ? new OnClickListener() {
                @Override public void onClick(View v) {
                    if (subscriptionListener != null) {
                        if (subscriptionListener.subscribeToResult()) {
                            finalizeGesture();
                        }
                    }
                }
            } : null);
        }
        // The subscription state is read again rather than reused from the first check, so both
        // branches reflect the manager at this moment.
        if (isSubscribed()) {
            subscriptionCancelIcon.setOnClickListener(required ? new OnClickListener() {
                @Override public void onClick(View v) {
                    if (subscriptionListener != null) {
                        if (subscriptionListener.unsubscribe()) {
                            finalizeGesture();
                        }
                    }
                }
            } : null);
        } else {
            subscriptionCancelIcon.setOnClickListener(null);
        }
        // Tapping the chevron collapses the area without calling the listener.
        subscriptionChevronIcon.setOnClickListener(required ? new OnClickListener() {
            @Override public void onClick(View v) {
                finalizeGesture();
            }
        } : null);
    }

    /**
     * Shared collapse path for release, sideways swipe, swipe-away, chevron tap and successful
     * option clicks. Each animation starts from the view's current height or alpha, so a partial
     * drag collapses from where it stopped.
     */
    private void finalizeGesture() {
        Animation hideText = new ShrinkAnimation(subscriptionFrame,
                subscriptionFrame.getLayoutParams().height, 0);
        hideText.setDuration(ANIMATION_DURATION);
        Animation hideIcon = new AlphaAnimation(subscriptionEventIcon.getAlpha(), 0);
        hideIcon.setDuration(ANIMATION_DURATION);

        subscriptionFrame.startAnimation(hideText);
        subscriptionEventIcon.startAnimation(hideIcon);

        Animation hideFrame = new ShrinkAnimation(subscriptionChevronFrame,
                subscriptionChevronFrame.getLayoutParams().height, 0);
        hideFrame.setDuration(ANIMATION_DURATION);
        Animation hideChevron = new AlphaAnimation(subscriptionChevronIcon.getAlpha(), 0);
        hideChevron.setDuration(ANIMATION_DURATION);

        subscriptionChevronFrame.startAnimation(hideFrame);
        subscriptionChevronIcon.startAnimation(hideChevron);

        // return to initial position
        flipChevron(CHEVRON_DOWN);
        applyMargin(0);

        // shrink filler
        Animation shrink2 = new ShrinkAnimation(filler, filler.getLayoutParams().height, 0);
        // Every collapse animation uses the same 600ms duration, so the filler, frames and icons
        // finish together.
        shrink2.setDuration(ANIMATION_DURATION);

        filler.startAnimation(shrink2);

        // Fades the title and captions out and removes the click listeners, so no option can fire
        // during or after the collapse.
        setLabelsAlpha(0);
        setClickListeners(false);

        // Clearing both flags before the ACTION_UP that may follow keeps a collapse triggered by a
        // move from running a second time.
        isBeingDragged = false;
        isDecomposed = false;
        if (expansionListener != null) {
            expansionListener.onSubscriptionAreaCollapsed();
        }
        // Lets touches reach the background again now that the options are closing.
        background.setOnTouchListener(null);
        undim();
    }

    // make background semitransparent
    private void dim(float dist) {
        // Opacity grows linearly up to ALPHA_DIMMED: with maxDist 80, a drag of 40 gives 0.4 and
        // any drag of 80 or more gives 0.8.
        float alpha;
        if (dist >= maxDist) {
            alpha = ALPHA_DIMMED;
        } else {
            alpha = dist / maxDist * ALPHA_DIMMED;
        }
        background.setAlpha(alpha);
    }

    // make background fully transparent
    private void undim() {
        // Fades from whatever opacity dim last set down to zero over 600ms.
        ObjectAnimator undim = ObjectAnimator.ofFloat(background, "alpha",
                background.getAlpha(), 0f);
        // Both the end and the cancel callbacks force alpha 0 and clear isDecomposed, so an
        // interrupted fade still leaves the background transparent.
        undim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                background.setAlpha(0f);
                isDecomposed = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                background.setAlpha(0f);
                isDecomposed = false;
            }
        });
        undim.setTarget(background);
        undim.setDuration(ANIMATION_DURATION);
        undim.start();
    }

    /**
     * Animates a view's layout height linearly between two pixel values by rewriting its params on
     * each frame.
     */
    private class ShrinkAnimation extends Animation {

        final View view;
        final int heightFrom;
        final int heightTo;

        public ShrinkAnimation(View v, int fromHeight, int toHeight) {
            this.view = v;
            this.heightFrom = fromHeight;
            this.heightTo = toHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // For 60 to 0 at half-time this sets 30; because the height changes, requestLayout is
            // needed on every frame.
            view.getLayoutParams().height = heightFrom + Math.round((heightTo - heightFrom)
                    * interpolatedTime);
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Tells the animation system that layout bounds change while it runs.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Slides a view by animating its left and right margins and fades it in from zero to
     * alphaMultiplier. The view's params must be MarginLayoutParams.
     */
    private class MarginWithAlphaAnimation extends Animation {

        final View view;
        final int leftMarginFrom;
        final int leftMarginTo;
        final int rightMarginFrom;
        final int rightMarginTo;
        final float alphaMultiplier;

        public MarginWithAlphaAnimation(View v, int leftMarginFrom, int leftMarginTo,
                int rightMarginFrom, int rightMarginTo, float alphaMultiplier) {
            this.view = v;
            this.leftMarginFrom = leftMarginFrom;
            this.leftMarginTo = leftMarginTo;
            this.rightMarginFrom = rightMarginFrom;
            this.rightMarginTo = rightMarginTo;
            this.alphaMultiplier = alphaMultiplier;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Only sides whose start and end differ are written, so the margin on the other side
            // is left as the layout set it.
            if (leftMarginFrom != leftMarginTo) {
                int leftOffset = Math.round((leftMarginTo - leftMarginFrom) * interpolatedTime);

                MarginLayoutParams params =
                        (MarginLayoutParams) view.getLayoutParams();

                params.leftMargin = leftMarginFrom + leftOffset;
            }
            if (rightMarginFrom != rightMarginTo) {
                int rightOffset = Math.round((rightMarginTo - rightMarginFrom)
                        * interpolatedTime);

                MarginLayoutParams params =
                        (MarginLayoutParams) view.getLayoutParams();

                params.rightMargin = rightMarginFrom + rightOffset;
            }
            // Alpha rises linearly with time: with a multiplier of 0.5, the view reaches 0.25
            // halfway through.
            view.setAlpha(interpolatedTime * alphaMultiplier);
            view.requestLayout();
        }

        @Override public boolean willChangeBounds() {
            return true;
        }
    }

}

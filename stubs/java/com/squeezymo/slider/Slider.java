/*
 * Stand-in for com.squeezymo.slider.Slider (squeezymo's slider widget).
 * Not served here. A working horizontal spring slider: a thumb rests in the middle of a track;
 * dragging it left or right reports the direction, the relative distance (0..1) and a discrete
 * step (0 at rest, 1..STEPS off rest); on release it springs back to rest.
 */
package com.squeezymo.slider;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Slider extends View {

    /** At rest. */
    public static final int DIRECTION_NONE = 0;
    /** Thumb pulled to the left (the app pages back). */
    public static final int DIRECTION_LEFT = 1;
    /** Thumb pulled to the right (the app pages forward). */
    public static final int DIRECTION_RIGHT = 2;

    @IntDef({DIRECTION_NONE, DIRECTION_LEFT, DIRECTION_RIGHT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction {
    }

    /** Discrete steps on each side of the rest position. */
    private static final int STEPS = 3;

    public interface OnDragListener {
        void onDragStarted(Slider slider);

        void onDragFinished(Slider slider);
    }

    public interface OnRelativePositionChangeListener {
        /** positionRatio: distance from rest over the longest possible distance, 0..1. */
        void onPositionChanged(Slider slider, @Direction int direction, float positionRatio);
    }

    public interface OnDiscretePositionChangeListener {
        /** position: 0 at rest, 1..3 the farther the thumb is pulled. */
        void onPositionChanged(Slider slider, @Direction int direction, int position);
    }

    private OnDragListener onDragListener;
    private OnRelativePositionChangeListener onRelativePositionChangeListener;
    private OnDiscretePositionChangeListener onDiscretePositionChangeListener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    /** Thumb distance from the centre in pixels, negative to the left. */
    private float offset;
    /** Where the thumb is drawn: offset while dragging, then springing back to 0. */
    private float drawnOffset;
    private float downX;
    private boolean dragging;
    private int lastDirection = DIRECTION_NONE;
    private int lastPosition;
    private ValueAnimator springBack;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(0x33000000);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(4 * density);
        TypedValue accent = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && accent.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            thumbPaint.setColor(accent.data);
        } else {
            thumbPaint.setColor(0xff3f51b5);
        }
    }

    /** Overloads View.setOnDragListener; this one hears the thumb being grabbed and let go. */
    public void setOnDragListener(OnDragListener listener) {
        this.onDragListener = listener;
    }

    public void setOnRelativePositionChangeListener(OnRelativePositionChangeListener listener) {
        this.onRelativePositionChangeListener = listener;
    }

    public void setOnDiscretePositionChangeListener(OnDiscretePositionChangeListener listener) {
        this.onDiscretePositionChangeListener = listener;
    }

    private float thumbRadius() {
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(1f, Math.min(available / 2f, 20 * density));
    }

    /** Longest distance the thumb can travel from the centre to either side. */
    private float range() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(1f, width / 2f - thumbRadius());
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (200 * density) + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        int height = resolveSize((int) (48 * density) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = thumbRadius();
        float cy = centerY();
        canvas.drawLine(getPaddingLeft() + radius, cy, getWidth() - getPaddingRight() - radius, cy,
                trackPaint);
        canvas.drawCircle(centerX() + drawnOffset, cy, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb grabs it.
                float thumbX = centerX() + drawnOffset;
                if (Math.abs(event.getX() - thumbX) > thumbRadius() * 1.5f) {
                    return false;
                }
                if (springBack != null) {
                    springBack.cancel();
                }
                offset = 0;
                drawnOffset = 0;
                downX = event.getX();
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (onDragListener != null) {
                    onDragListener.onDragStarted(this);
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float range = range();
                    float newOffset = Math.max(-range, Math.min(range, event.getX() - downX));
                    if (newOffset != offset) {
                        offset = newOffset;
                        drawnOffset = newOffset;
                        dispatchPosition(range);
                        invalidate();
                    }
                }
                return dragging;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void dispatchPosition(float range) {
        float ratio = Math.min(1f, Math.abs(offset) / range);
        int direction = offset < 0 ? DIRECTION_LEFT : offset > 0 ? DIRECTION_RIGHT : DIRECTION_NONE;
        if (onRelativePositionChangeListener != null) {
            onRelativePositionChangeListener.onPositionChanged(this, direction, ratio);
        }
        int position = ratio == 0f ? 0 : Math.min(STEPS, (int) Math.ceil(ratio * STEPS));
        if (position != lastPosition || direction != lastDirection) {
            lastPosition = position;
            lastDirection = direction;
            if (onDiscretePositionChangeListener != null) {
                onDiscretePositionChangeListener.onPositionChanged(this, direction, position);
            }
        }
    }

    /** The thumb is back at rest as far as listeners go; it then springs back on screen. */
    private void release() {
        offset = 0;
        dispatchPosition(range());
        if (onDragListener != null) {
            onDragListener.onDragFinished(this);
        }
        springBack = ValueAnimator.ofFloat(drawnOffset, 0f);
        springBack.setDuration(200);
        springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only the drawing follows the animation; listeners already saw the rest position.
                drawnOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        springBack.start();
    }
}

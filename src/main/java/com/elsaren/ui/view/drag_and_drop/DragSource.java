/*
 * A frame layout that the user can move with one finger and resize with a pinch, and that reports
 * short taps through an overridable hook. Touch events bound for children are fed to its own
 * handling without being stolen. A down stores the offset from the screen touch point to the
 * view's position, and later moves apply that offset, unless a pinch has begun since that down. An
 * inner listener multiplies and clamps the scale and applies it through setScale.
 */
package com.elsaren.ui.view.drag_and_drop;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.percent.PercentFrameLayout;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class DragSource extends PercentFrameLayout {
    /**
     * Offset from the raw touch point to the view's x/y, reset on each down so the view keeps its
     * grab point while following the finger.
     */
    private PointF correction;
    private ScaleGestureDetector scaleDetector;

    private boolean draggable = true;
    private boolean scalable = true;

    /**
     * Milliseconds; an up sooner than this after the down counts as a click, however far the
     * finger moved.
     */
    private static int CLICK_ACTION_THRESHOLD = 200;
    private long lastTouchDownTimestamp;
    /**
     * Cleared on each down, so once a pinch starts the view stays put for the rest of that
     * gesture, even after the pinch ends.
     */
    private boolean scaleTriggered;

    public DragSource(Context context) {
        this(context, null);
    }

    public DragSource(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragSource(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        correction = new PointF();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isScalable() {
        return scalable;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    public void setDraggableAndScalable(boolean draggableAndScalable) {
        draggable = draggableAndScalable;
        scalable = draggableAndScalable;
    }

    protected void onClick() {

    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent event) {
        // Returning false lets children still receive the events.
        DragSource.this.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        if (scalable) {
            scaleDetector.onTouchEvent(event);
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                lastTouchDownTimestamp = System.currentTimeMillis();
                scaleTriggered = false;
                // Raw screen coordinates are used because the view itself moves. Example: view at
                // x=100, touch at raw x=150 gives -50; a move to raw 170 puts the view at 120.
                correction.set(getX() - event.getRawX(), getY() - event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && !scaleTriggered && draggable) {
                    setX(event.getRawX() + correction.x);
                    setY(event.getRawY() + correction.y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                if (System.currentTimeMillis() - lastTouchDownTimestamp < CLICK_ACTION_THRESHOLD) {
                    onClick();
                }
                break;
            default:
                break;
        }

        // Claiming the gesture keeps later moves and the up coming here.
        return true;
    }

    @CallSuper
    protected void setScale(float scaleFactor) {
        setScale(scaleFactor, scaleFactor);
    }

    @CallSuper
    protected void setScale(float scaleFactorX, float scaleFactorY) {
        setScaleX(scaleFactorX);
        setScaleY(scaleFactorY);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Kept across pinches, so each pinch continues from the last scale.
         */
        private float scaleFactor = 1.f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            // Keeps the scale within 0.75 to 2; for example 1.8 times a detector factor of 1.5
            // gives 2.7, stored as 2.
            scaleFactor = Math.max(0.75f, Math.min(scaleFactor, 2.f));
            setScale(scaleFactor);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaleTriggered = true;
            return super.onScaleBegin(detector);
        }
    }
}

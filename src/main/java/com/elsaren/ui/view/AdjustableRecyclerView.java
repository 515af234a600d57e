/*
 * A RecyclerView whose height can be capped by a maximum, read from the CustomView styleable or
 * set in code. The constructor chain reads the dimension at styleable index 0, defaulting to -1.
 * onMeasure replaces the parent's height spec with an AT_MOST spec of that maximum whenever it is
 * positive, so the list shrinks to its content but never grows past the cap.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.elsaren.R;

/**
 * <p/>
 * This is a special RecyclerView that can limit its own height.
 * <p/>
 * For the values > 0 maxHeight property will be used.
 */
public class AdjustableRecyclerView extends RecyclerView {
    /**
     * Maximum height in pixels; zero or a negative value means no cap.
     */
    private float maxHeight;

    public AdjustableRecyclerView(Context context) {
        this(context, null);
    }

    public AdjustableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray ta = null;

            try {
                ta = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
                // Index 0 is the first attribute of the CustomView styleable; when the attribute
                // is absent the value is -1, which leaves the cap off.
                maxHeight = ta.getDimension(0, -1);
            } finally {
                if (ta != null) {
                    // Recycled in finally so the TypedArray is released even if reading it throws.
                    ta.recycle();
                }
            }
        } else {
            maxHeight = -1;
        }
    }


    /**
     * Takes effect on the next measure pass; this setter does not request a layout itself.
     */
    public void setMaxHeight(float dimension) {
        this.maxHeight = dimension;
    }


    public float getMaxHeight() {
        return maxHeight;
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        int newHeightSpec;

        if (maxHeight > 0) {
            // Whatever mode the parent passed, even EXACTLY, is replaced; for example a maxHeight
            // of 300.7 becomes an AT_MOST spec of 300 px.
            newHeightSpec = MeasureSpec.makeMeasureSpec((int) maxHeight, MeasureSpec.AT_MOST);
        } else {
            newHeightSpec = heightSpec;
        }

        super.onMeasure(widthSpec, newHeightSpec);
    }
}

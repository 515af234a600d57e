/*
 * Stand-in for ExoPlayer v1's com.google.android.exoplayer.AspectRatioFrameLayout.
 * Not served here: only ExoPlayer 2 is served, in another package. A FrameLayout that, once told
 * the video's width/height ratio, shrinks one side of the space it is given to keep that ratio.
 */
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {

    /** Relative differences smaller than this are not worth a second measure pass. */
    private static final float MAX_ASPECT_RATIO_DEFORMATION = 0.01f;

    /** Width over height; 0 means no ratio is kept. */
    private float aspectRatio;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the width/height ratio to keep (e.g. 16f / 9f); 0 or less stops keeping one. */
    public void setAspectRatio(float widthHeightRatio) {
        if (aspectRatio != widthHeightRatio) {
            aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float viewRatio = (float) width / height;
        float deformation = aspectRatio / viewRatio - 1;
        if (Math.abs(deformation) <= MAX_ASPECT_RATIO_DEFORMATION) {
            return;
        }
        if (deformation > 0) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}

package com.elsaren.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Expand arrow of a quotes group. Whoever starts a rotation stores in the tag the drawable the
 * arrow shows once it has turned; when the rotation ends that drawable is set and the rotation
 * dropped, so the arrow rests in its new direction.
 */
public class AnimatedArrowImageView extends AppCompatImageView {

    public AnimatedArrowImageView(Context context) {
        super(context);
    }

    public AnimatedArrowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedArrowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (getTag() instanceof Integer) {
            setImageResource((Integer) getTag());
            setTag(null);
            clearAnimation();
        }
    }
}

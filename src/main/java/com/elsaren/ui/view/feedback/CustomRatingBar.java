package com.elsaren.ui.view.feedback;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;

/**
 * Five-star rating of the feedback dialog, rated in whole stars.
 */
public class CustomRatingBar extends AppCompatRatingBar {

    private static final int STARS = 5;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        setNumStars(STARS);
        setStepSize(1f);
    }

    /**
     * The chosen number of stars, 0 when none is chosen.
     */
    public float getScore() {
        return getRating();
    }
}

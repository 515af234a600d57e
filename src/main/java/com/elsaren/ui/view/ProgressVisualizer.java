/*
 * Shows refresh progress by stretching each registered view to a fraction of its parent's width.
 * Every view is checked on registration to use percent-layout params, so that setRefreshProgress
 * can cast them. The long overload divides by the stored maximum, so setRefreshProgressMax should
 * be called first. With a maximum of zero, float division gives Infinity or NaN.
 */
package com.elsaren.ui.view;

import android.support.annotation.FloatRange;
import android.support.percent.PercentLayoutHelper;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * refresh progress indicator
 */
public class ProgressVisualizer {
    /**
     * A set, so adding the same view twice registers it once; iteration order is unspecified.
     */
    private Set<View> views = new HashSet<>();
    private long refreshProgressMax;

    public ProgressVisualizer(View view) {
        addView(view);
    }

    public void addView(View view) {
        if (!(view.getLayoutParams() instanceof PercentLayoutHelper.PercentLayoutParams)) {
            throw new IllegalArgumentException("PercentLayoutParams expected; "
                    + view.getLayoutParams().getClass().getSimpleName() + " found");
        }
        views.add(view);
    }

    public void removeView(View view) {
        views.remove(view);
    }

    public void setRefreshProgressMax(long refreshProgressMax) {
        this.refreshProgressMax = refreshProgressMax;
    }

    public long getRefreshProgressMax() {
        return refreshProgressMax;
    }

    public void resetRefreshProgress() {
        setRefreshProgress(0f);
    }

    public void setRefreshProgress(@FloatRange(from = 0.0, to = 1.0) float progressRatio) {
        for (View view : views) {
            PercentLayoutHelper.PercentLayoutParams layoutParams = ((PercentLayoutHelper.PercentLayoutParams) view.getLayoutParams());
            // A ratio of 0.25 makes the view a quarter of its parent's width; requestLayout makes
            // the new percent take effect.
            layoutParams.getPercentLayoutInfo().widthPercent = progressRatio;
            view.requestLayout();
        }
    }

    public void setRefreshProgress(long progress) {
        // Progress 30 with a maximum of 120 gives 30f / 120 = 0.25.
        setRefreshProgress(((float) progress) / refreshProgressMax);
    }

    public void setIndeterminate(boolean indeterminate) {
        for (View view : views) {
            // INVISIBLE rather than GONE, so the bar keeps its space while hidden.
            view.setVisibility(indeterminate ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setVisibility(int visibility) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

}

/*
 * Reserves room for a RadioBar under a CoordinatorLayout child by setting the child's bottom
 * padding rather than moving the child. The padding is -(bar translationY - bar height), capped at
 * 0 and truncated to int, so a 120px bar at translationY 20 gives padding 100; the other paddings
 * become 0.
 */
package com.elsaren.ui.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.elsaren.ui.view.RadioBar;

public class PaddingPushBehavior
        extends CoordinatorLayout.Behavior<View> {
    public PaddingPushBehavior() {
    }

    public PaddingPushBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof RadioBar;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        final float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setPadding(0, 0, 0, (int) -translationY);
        return true;
    }
}

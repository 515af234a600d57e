/*
 * Moves a CoordinatorLayout child up by the visible part of a RadioBar below it. The offset is the
 * bar's translationY minus its height, capped at 0: a 120px bar at translationY 20 lifts the child
 * 100, and a bar shifted down 120 or more leaves it in place.
 */
package com.elsaren.ui.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.elsaren.ui.view.RadioBar;

public class TranslationPushBehavior
        extends CoordinatorLayout.Behavior<View> {
    public TranslationPushBehavior() {
    }

    public TranslationPushBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof RadioBar;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        final float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }
}

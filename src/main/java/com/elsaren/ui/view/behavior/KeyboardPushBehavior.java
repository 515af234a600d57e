/*
 * Keeps a CoordinatorLayout child above a FlexibleNumericKeyboard by moving it up as the keyboard
 * shows. The shift is the keyboard's translationY minus its height, capped at 0: a keyboard of
 * height 300 at translationY 0 moves the child up 300, and translationY 300 or more leaves it in
 * place.
 */
package com.elsaren.ui.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.elsaren.ui.view.tablet.FlexibleNumericKeyboard;

public class KeyboardPushBehavior extends CoordinatorLayout.Behavior<View> {
    public KeyboardPushBehavior() {
    }

    public KeyboardPushBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof FlexibleNumericKeyboard;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        final float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }
}

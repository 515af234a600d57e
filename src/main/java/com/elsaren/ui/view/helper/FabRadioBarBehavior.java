/*
 * CoordinatorLayout behavior that keeps a view above a RadioBar by shifting it up by the part of
 * the bar still on screen. For a bar 120 px tall with no translation, the child moves to -120.
 * Once the bar has slid down 120 px or more, the child returns to 0.
 */
package com.elsaren.ui.view.helper;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.elsaren.ui.view.RadioBar;

public class FabRadioBarBehavior extends CoordinatorLayout.Behavior<View> {
    public FabRadioBarBehavior() {
    }

    public FabRadioBarBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof RadioBar;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        float translationY = Math.min(0, dependency.getTranslationY() + dependency.getHeight());
        child.setTranslationY(translationY);
    }
}

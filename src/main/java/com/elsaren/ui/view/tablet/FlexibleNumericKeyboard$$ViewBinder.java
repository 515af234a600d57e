/*
 * Connects FlexibleNumericKeyboard's keyboard, hide and submit fields to the views in its layout.
 * The hide and submit buttons also get click listeners that call hide() and submit() on the
 * target, and unbind() nulls all three fields.
 */
package com.elsaren.ui.view.tablet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class FlexibleNumericKeyboard$$ViewBinder<T extends FlexibleNumericKeyboard> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.numeric_keyboard, "field 'keyboard'");
        // castView checks that the found view really is a NumericKeyboard, and an error names the
        // 'keyboard' field.
        target.keyboard = finder.castView(view, R.id.numeric_keyboard, "field 'keyboard'");
        view = finder.findRequiredView(source, R.id.hide_btn, "field 'hideBtn' and method 'hide'");
        target.hideBtn = finder.castView(view, R.id.hide_btn, "field 'hideBtn'");
        // The debouncing listener drops a repeat click that arrives before the first one is
        // handled, so a double tap dismisses once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.hide();
            }
        });
        view = finder.findRequiredView(source, R.id.submit_btn, "field 'submitBtn' and method 'submit'");
        target.submitBtn = finder.castView(view, R.id.submit_btn, "field 'submitBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submit();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared here.
        target.keyboard = null;
        target.hideBtn = null;
        target.submitBtn = null;
    }
}

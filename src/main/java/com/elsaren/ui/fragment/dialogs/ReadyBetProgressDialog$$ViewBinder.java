/*
 * Connects the dialog's layout to its fields. bind looks up the progress line, time text, cancel
 * button and progress container by id in the given source and assigns them straight to the
 * dialog's fields, so those fields cannot be private. It also sends cancel button clicks to
 * onCancelClick, and unbind clears the same four fields.
 */
package com.elsaren.ui.fragment.dialogs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.afollestad.materialdialogs.internal.MDButton;
import com.elsaren.R;

public class ReadyBetProgressDialog$$ViewBinder<T extends ReadyBetProgressDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is missing, and castView
        // uses the same text to report a wrong view type.
        view = (View) finder.findRequiredView(source, R.id.progressLine, "field 'progressLine'");
        target.progressLine = view;
        view = (View) finder.findRequiredView(source, R.id.timeTextView, "field 'timeTextView'");
        target.timeTextView = (TextView) finder.castView(view, R.id.timeTextView, "field 'timeTextView'");
        view = (View) finder.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'onCancelClick'");
        target.cancelButton = (MDButton) finder.castView(view, R.id.cancelButton, "field 'cancelButton'");
        // The debouncing listener ignores clicks that follow one it has just handled, so one tap
        // does not run onCancelClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.progressContainer, "field 'progressContainer'");
        target.progressContainer = (FrameLayout) finder.castView(view, R.id.progressContainer, "field 'progressContainer'");
    }

    @Override
    public void unbind(T target) {
        target.progressLine = null;
        target.timeTextView = null;
        target.cancelButton = null;
        target.progressContainer = null;
    }
}

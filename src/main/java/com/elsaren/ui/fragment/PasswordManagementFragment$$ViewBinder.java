/*
 * Connects the password management fragment to its inflated layout. bind looks up six views in the
 * source by id and stores them in the target's fields, casting where the field type needs it. It
 * also makes clicks on the submit button call onSubmitClick. unbind clears the same six fields, so
 * it belongs after bind once those views are gone.
 */
package com.elsaren.ui.fragment;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class PasswordManagementFragment$$ViewBinder<T extends PasswordManagementFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and the method, and ButterKnife puts it in the error
    // it raises when no view with this id is found.
    view = finder.findRequiredView(source, R.id.submit_button, "field 'submitBtn' and method 'onSubmitClick'");
    target.submitBtn = finder.castView(view, R.id.submit_button, "field 'submitBtn'");
    // The debouncing listener turns rapid repeated taps on the button into a single onSubmitClick
    // call rather than several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
    view = finder.findRequiredView(source, R.id.loading_progress_bar, "field 'loadingProgressBar'");
    target.loadingProgressBar = view;
    view = finder.findRequiredView(source, R.id.form_scroller, "field 'formScroller'");
    target.formScroller = finder.castView(view, R.id.form_scroller, "field 'formScroller'");
    view = finder.findRequiredView(source, R.id.form_container, "field 'formContainer'");
    target.formContainer = finder.castView(view, R.id.form_container, "field 'formContainer'");
    view = finder.findRequiredView(source, R.id.form_loading_progress_bar, "field 'formProgressBar'");
    target.formProgressBar = view;
    view = finder.findRequiredView(source, R.id.error_layout, "field 'serverErrorNotification'");
    target.serverErrorNotification = view;
  }

  @Override public void unbind(T target) {
    target.submitBtn = null;
    target.loadingProgressBar = null;
    target.formScroller = null;
    target.formContainer = null;
    target.formProgressBar = null;
    target.serverErrorNotification = null;
  }
}

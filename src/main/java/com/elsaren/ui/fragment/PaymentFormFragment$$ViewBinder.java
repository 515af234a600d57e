/*
 * Connects the fragment's layout to its fields. bind looks up each view by id in source, casts it
 * to the field's type and stores it in the target. It also attaches the submit button's click
 * handler, which calls target.submit(). unbind clears the same fields so the fragment no longer
 * holds the views.
 */
package com.elsaren.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class PaymentFormFragment$$ViewBinder<T extends PaymentFormFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is not in source, so each of
    // these views must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.form_container, "field 'formContainer'");
    target.formContainer = finder.castView(view, R.id.form_container, "field 'formContainer'");
    view = finder.findRequiredView(source, R.id.top_alerts, "field 'topAlerts'");
    target.topAlerts = finder.castView(view, R.id.top_alerts, "field 'topAlerts'");
    view = finder.findRequiredView(source, R.id.top_notices, "field 'topNotices'");
    target.topNotices = finder.castView(view, R.id.top_notices, "field 'topNotices'");
    view = finder.findRequiredView(source, R.id.bottom_alerts, "field 'bottomAlerts'");
    target.bottomAlerts = finder.castView(view, R.id.bottom_alerts, "field 'bottomAlerts'");
    view = finder.findRequiredView(source, R.id.bottom_notices, "field 'bottomNotices'");
    target.bottomNotices = finder.castView(view, R.id.bottom_notices, "field 'bottomNotices'");
    view = finder.findRequiredView(source, R.id.submit_button, "field 'submitButton' and method 'submit'");
    target.submitButton = finder.castView(view, R.id.submit_button, "field 'submitButton'");
    // The debouncing listener drops a second click that lands before the first is handled, so one
    // double tap calls submit() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
    view = finder.findRequiredView(source, R.id.loading_progress_bar, "field 'progressBar'");
    // The field is a plain View, so the view is stored without a cast.
    target.progressBar = view;
  }

  /**
   * The click listener set in bind stays on the button view; only the fragment's references are
   * cleared.
   */
  @Override public void unbind(T target) {
    target.formContainer = null;
    target.topAlerts = null;
    target.topNotices = null;
    target.bottomAlerts = null;
    target.bottomNotices = null;
    target.submitButton = null;
    target.progressBar = null;
  }
}

/*
 * Binds the payment activity's required countdown_toolbar after the base binder has run, and
 * clears the field on unbind.
 */
package com.elsaren.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.CountdownToolbar;

public class PaymentActivity$$ViewBinder<T extends PaymentActivity> extends MeldalorBaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Required, so a layout without this id fails at bind time with the quoted field name.
    view = finder.findRequiredView(source, R.id.countdown_toolbar, "field 'countdownToolbar'");
    target.countdownToolbar = finder.castView(view, R.id.countdown_toolbar, "field 'countdownToolbar'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.countdownToolbar = null;
  }
}

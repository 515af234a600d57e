/*
 * Binds the header layout's views and click handlers for ButterKnife. bind looks up each view by
 * id in source, stores it in the target's package-visible field and wires three click handlers,
 * and unbind clears the fields. It runs when CustomDrawerHeaderLayout calls
 * ButterKnife.bind(this), before that layout reads any of those fields.
 */
package com.elsaren.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class CustomDrawerHeaderLayout$$ViewBinder<T extends CustomDrawerHeaderLayout> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if an id is absent, and the quoted text names the field or method in
   * that error; castView fits the view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login, "field 'loginView'");
    target.loginView = finder.castView(view, R.id.login, "field 'loginView'");
    view = finder.findRequiredView(source, R.id.text, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.text, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.balance_container, "field 'balanceContainer'");
    target.balanceContainer = view;
    // balance is both a field and a click target, so it gets an assignment and a listener.
    view = finder.findRequiredView(source, R.id.balance, "field 'balanceView' and method 'onBalanceSyncClick'");
    target.balanceView = finder.castView(view, R.id.balance, "field 'balanceView'");
    // DebouncingOnClickListener drops taps that follow too closely, so a quick double tap calls
    // onBalanceSyncClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBalanceSyncClick();
      }
    });
    view = finder.findRequiredView(source, R.id.balance_progress_bar, "field 'balanceProgressBar'");
    target.balanceProgressBar = view;
    view = finder.findRequiredView(source, R.id.account, "field 'accountView'");
    target.accountView = finder.castView(view, R.id.account, "field 'accountView'");
    view = finder.findRequiredView(source, R.id.version, "field 'version'");
    target.version = finder.castView(view, R.id.version, "field 'version'");
    // balance_sync has no field, only the same handler as balance.
    view = finder.findRequiredView(source, R.id.balance_sync, "method 'onBalanceSyncClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBalanceSyncClick();
      }
    });
    view = finder.findRequiredView(source, R.id.review, "method 'sendFeedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendFeedback();
      }
    });
  }

  /**
   * Click listeners stay on the views; only the fields are nulled.
   */
  @Override public void unbind(T target) {
    target.loginView = null;
    target.nameView = null;
    target.balanceContainer = null;
    target.balanceView = null;
    target.balanceProgressBar = null;
    target.accountView = null;
    target.version = null;
  }
}

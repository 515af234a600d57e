/*
 * Binds the profile header's balance text, balance progress bar and account text to the fragment's
 * fields. Clicks on the balance call onBalanceClick and clicks on the withdraw icon call
 * onWithdrawClick. Every view here is required, so a missing id throws during bind.
 */
package com.elsaren.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class ClientOperationsHeaderFragment$$ViewBinder<T extends ClientOperationsHeaderFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.balance, "field 'balance' and method 'onBalanceClick'");
    target.balance = finder.castView(view, R.id.balance, "field 'balance'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBalanceClick();
      }
    });
    view = finder.findRequiredView(source, R.id.balance_progress_bar, "field 'balanceProgressBar'");
    target.balanceProgressBar = view;
    view = finder.findRequiredView(source, R.id.account, "field 'account'");
    target.account = finder.castView(view, R.id.account, "field 'account'");
    // The withdraw icon only gets a click listener; it has no field, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.withdraw_icon, "method 'onWithdrawClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWithdrawClick();
      }
    });
  }

  /**
   * Clears the three view fields; the click listeners stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.balance = null;
    target.balanceProgressBar = null;
    target.account = null;
  }
}

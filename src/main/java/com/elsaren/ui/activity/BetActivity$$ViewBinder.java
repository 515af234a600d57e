/*
 * Binds BetActivity's payment menu and progress view after the parent binder has bound its own
 * views, and unbind clears both after the parent's unbind. Both lookups are required, so a layout
 * missing either id fails at bind time instead of leaving null fields.
 */
package com.elsaren.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.github.clans.fab.FloatingActionMenu;

public class BetActivity$$ViewBinder<T extends com.elsaren.ui.activity.BetActivity> extends com.elsaren.ui.activity.NavigationDrawerActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.fab_payment_menu, "field 'floatingPaymentMenu'");
    target.floatingPaymentMenu = (FloatingActionMenu) finder.castView(view, R.id.fab_payment_menu, "field 'floatingPaymentMenu'");
    view = (View) finder.findRequiredView(source, R.id.payment_loading_progress_bar, "field 'paymentProgress'");
    target.paymentProgress = view;
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.floatingPaymentMenu = null;
    target.paymentProgress = null;
  }
}

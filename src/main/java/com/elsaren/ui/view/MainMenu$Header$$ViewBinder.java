/*
 * Connects MainMenu.Header's ten fields and three click handlers to views in the inflated header
 * layout. Clicking registration calls register, balance_sync calls onBalanceSync and review calls
 * sendFeedback, each through a debouncing listener. Fields typed as plain View are assigned
 * directly, and the TextView fields go through castView. unbind nulls all ten fields and leaves
 * the listeners attached.
 */
package com.elsaren.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class MainMenu$Header$$ViewBinder<T extends com.elsaren.ui.view.MainMenu.Header> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Header.initialize reads header_root's layout params right after binding to set its top
    // margin, so this field must be filled by then.
    view = finder.findRequiredView(source, R.id.header_root, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.auth_button, "field 'authArea'");
    target.authArea = finder.castView(view, R.id.auth_button, "field 'authArea'");
    // registration is both a field and a click target. The field lets MainMenu.onAuthChange show
    // or hide it, and the click goes to register.
    view = finder.findRequiredView(source, R.id.registration, "field 'registrationArea' and method 'register'");
    target.registrationArea = finder.castView(view, R.id.registration, "field 'registrationArea'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.register();
      }
    });
    view = finder.findRequiredView(source, R.id.balance, "field 'balance'");
    target.balance = finder.castView(view, R.id.balance, "field 'balance'");
    view = finder.findRequiredView(source, R.id.client_data_container, "field 'clientDataContainer'");
    target.clientDataContainer = view;
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.balance_container, "field 'balanceSyncContainer'");
    target.balanceSyncContainer = view;
    // A click on the sync icon runs onBalanceSync. That method hides this icon and shows
    // balanceSyncProgress, which is bound just below.
    view = finder.findRequiredView(source, R.id.balance_sync, "field 'balanceSyncIcon' and method 'onBalanceSync'");
    target.balanceSyncIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBalanceSync();
      }
    });
    view = finder.findRequiredView(source, R.id.balance_progress_bar, "field 'balanceSyncProgress'");
    target.balanceSyncProgress = view;
    view = finder.findRequiredView(source, R.id.version, "field 'version'");
    target.version = finder.castView(view, R.id.version, "field 'version'");
    // review has no field; only its click handler is wired.
    view = finder.findRequiredView(source, R.id.review, "method 'sendFeedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendFeedback();
      }
    });
  }

  @Override public void unbind(T target) {
    target.header = null;
    target.authArea = null;
    target.registrationArea = null;
    target.balance = null;
    target.clientDataContainer = null;
    target.nameView = null;
    target.balanceSyncContainer = null;
    target.balanceSyncIcon = null;
    target.balanceSyncProgress = null;
    target.version = null;
  }
}

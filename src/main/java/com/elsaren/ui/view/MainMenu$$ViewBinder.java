/*
 * Connects MainMenu's bound fields and click handlers to views found in the given source. bind
 * looks up each required id. It stores three of those views in the target's fields and gives
 * eleven menu entries a debouncing click listener that passes the clicked view to onSideMenuClick.
 * bind must run after the layout holding these ids has been inflated, because findRequiredView
 * throws when an id is missing. unbind clears only the three stored fields and leaves the
 * listeners on the views.
 */
package com.elsaren.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class MainMenu$$ViewBinder<T extends com.elsaren.ui.view.MainMenu> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names what the view is bound to, and ButterKnife puts it in the error
    // raised when the view is absent.
    view = finder.findRequiredView(source, R.id.items_container, "field 'itemsContainer'");
    target.itemsContainer = view;
    // One lookup serves both the field and the click handler. castView casts to the field's
    // declared type and reports the description if the view is of another type.
    view = finder.findRequiredView(source, R.id.subscriptions, "field 'subscriptionsItem' and method 'onSideMenuClick'");
    target.subscriptionsItem = finder.castView(view, R.id.subscriptions, "field 'subscriptionsItem'");
    // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a double tap
    // reaches onSideMenuClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideMenuClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cart, "field 'cartItem' and method 'onSideMenuClick'");
    target.cartItem = finder.castView(view, R.id.cart, "field 'cartItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideMenuClick(p0);
      }
    });
    // From here on the ids only get a listener and have no field in MainMenu. The clicked view p0
    // carries the id that decides navigation and highlighting.
    view = finder.findRequiredView(source, R.id.info, "method 'onSideMenuClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideMenuClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.line, "method 'onSideMenuClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideMenuClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.live, "method 'onSideMenuClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideMenuClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.live_announcement, "method 'onSideMenuClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideMenuClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.toto, "method 'onSideMenuClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideMenuClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.results, "method 'onSideMenuClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideMenuClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.stats, "method 'onSideMenuClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideMenuClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.casino, "method 'onSideMenuClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideMenuClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.addresses, "method 'onSideMenuClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSideMenuClick(p0);
      }
    });
  }

  /**
   * Only references are dropped here. After unbinding, MainMenu methods that dereference cartItem
   * or subscriptionsItem would throw a NullPointerException.
   */
  @Override public void unbind(T target) {
    target.itemsContainer = null;
    target.subscriptionsItem = null;
    target.cartItem = null;
  }
}

/*
 * Connects ProfileExtraFragment's annotated fields and click handlers to the views of an inflated
 * layout. bind looks up each required view by id in source, casts it to the field's type and
 * assigns it. It wires menu_btn to onMenuClick and ticket_btn to showTickets through debouncing
 * click listeners. unbind afterwards sets the same fields back to null.
 */
package com.elsaren.ui.fragment.tablet;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class ProfileExtraFragment$$ViewBinder<T extends com.elsaren.ui.fragment.tablet.ProfileExtraFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the description string naming the field if the id is absent, so
    // every id listed here must exist in the layout passed as source.
    view = finder.findRequiredView(source, R.id.radio_bar_container, "field 'radioBarContainer'");
    target.radioBarContainer = finder.castView(view, R.id.radio_bar_container, "field 'radioBarContainer'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.account, "field 'accountView'");
    target.accountView = finder.castView(view, R.id.account, "field 'accountView'");
    view = finder.findRequiredView(source, R.id.balance, "field 'balanceView'");
    target.balanceView = finder.castView(view, R.id.balance, "field 'balanceView'");
    // menu_btn is held as a plain View, so it needs no cast, and it also gets a click handler.
    view = finder.findRequiredView(source, R.id.menu_btn, "field 'menuBtn' and method 'onMenuClick'");
    target.menuBtn = view;
    // DebouncingOnClickListener ignores further clicks until a posted re-enable runs on the main
    // thread, so rapid taps don't call onMenuClick twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onMenuClick();
        }
      });
    view = finder.findRequiredView(source, R.id.menu_anchor, "field 'menuAnchor'");
    target.menuAnchor = view;
    view = finder.findRequiredView(source, R.id.tab_pane, "field 'tabPane'");
    target.tabPane = finder.castView(view, R.id.tab_pane, "field 'tabPane'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    // ticket_btn has no field; only its click handler is bound, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.ticket_btn, "method 'showTickets'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.showTickets();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Clears the eight fields bound above so the fragment holds no view references once its view
    // is released.
    target.radioBarContainer = null;
    target.nameView = null;
    target.accountView = null;
    target.balanceView = null;
    target.menuBtn = null;
    target.menuAnchor = null;
    target.tabPane = null;
    target.pager = null;
  }
}

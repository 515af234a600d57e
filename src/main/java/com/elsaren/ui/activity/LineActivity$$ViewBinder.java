/*
 * Fills the view fields of a LineActivity from a source by resource id and clears them again. bind
 * first lets the NavigationDrawerActivity binder fill its own fields, then looks up each of the
 * seven views here with findRequiredView and casts it to the field's type. unbind calls the
 * parent's unbind and then nulls the same seven fields, so the target keeps no view references
 * afterwards. The quoted field description passed with each lookup is the text ButterKnife uses in
 * its error when a required view is missing.
 */
package com.elsaren.ui.activity;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.ExtendedTabLayout;
import com.elsaren.ui.view.OverlayView;
import com.github.clans.fab.FloatingActionMenu;

public class LineActivity$$ViewBinder<T extends com.elsaren.ui.activity.LineActivity> extends com.elsaren.ui.activity.NavigationDrawerActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // The parent binder runs first so fields declared in NavigationDrawerActivity are set before
    // this class fills its own.
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.appbar, "field 'appBarLayout'");
    target.appBarLayout = (AppBarLayout) finder.castView(view, R.id.appbar, "field 'appBarLayout'");
    view = (View) finder.findRequiredView(source, R.id.tab_pane, "field 'tabLayout'");
    target.tabLayout = (ExtendedTabLayout) finder.castView(view, R.id.tab_pane, "field 'tabLayout'");
    view = (View) finder.findRequiredView(source, R.id.tab_pane_container, "field 'tabLayoutContainer'");
    // No castView step is needed here because the field is declared as a plain View, and the same
    // holds for paymentProgress.
    target.tabLayoutContainer = view;
    view = (View) finder.findRequiredView(source, R.id.fab_payment_menu, "field 'floatingPaymentMenu'");
    target.floatingPaymentMenu = (FloatingActionMenu) finder.castView(view, R.id.fab_payment_menu, "field 'floatingPaymentMenu'");
    view = (View) finder.findRequiredView(source, R.id.fab_tracker_menu, "field 'floatingBetTrackerMenu'");
    target.floatingBetTrackerMenu = (FloatingActionMenu) finder.castView(view, R.id.fab_tracker_menu, "field 'floatingBetTrackerMenu'");
    view = (View) finder.findRequiredView(source, R.id.payment_loading_progress_bar, "field 'paymentProgress'");
    target.paymentProgress = view;
    view = (View) finder.findRequiredView(source, R.id.extras, "field 'overlayView'");
    target.overlayView = (OverlayView) finder.castView(view, R.id.extras, "field 'overlayView'");
  }

  @Override public void unbind(T target) {
    // Nulling happens after the parent's unbind, mirroring bind, and must cover every field
    // assigned in bind so none keeps a stale view.
    super.unbind(target);

    target.appBarLayout = null;
    target.tabLayout = null;
    target.tabLayoutContainer = null;
    target.floatingPaymentMenu = null;
    target.floatingBetTrackerMenu = null;
    target.paymentProgress = null;
    target.overlayView = null;
  }
}

/*
 * Connects the list view's three bound fields to views in its inflated layout through
 * ButterKnife's Finder, and sets them back to null in unbind.
 */
package com.elsaren.ui.view.coupon_sell;

import android.view.View;

import butterknife.ButterKnife;

public class EventCouponSellListView$$ViewBinder<T extends com.elsaren.ui.view.coupon_sell.EventCouponSellListView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, com.elsaren.R.id.buttonLayout, "field 'buttonLayout'");
    // The button layout is held as a plain View, so it is assigned directly without the castView
    // step used for the typed fields.
    target.buttonLayout = view;
    view = finder.findRequiredView(source, com.elsaren.R.id.hideTextView, "field 'hideTv'");
    target.hideTv = finder.castView(view, com.elsaren.R.id.hideTextView, "field 'hideTv'");
    view = finder.findRequiredView(source, com.elsaren.R.id.list, "field 'list'");
    target.list = finder.castView(view, com.elsaren.R.id.list, "field 'list'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every bound field drops the binding's view references, so the target no longer
    // points at views from this layout.
    target.buttonLayout = null;
    target.hideTv = null;
    target.list = null;
  }
}

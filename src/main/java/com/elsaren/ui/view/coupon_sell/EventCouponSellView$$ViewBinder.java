/*
 * Connects each bound field of the coupon card to its view in the inflated layout through
 * ButterKnife's Finder, and clears them all again in unbind. Each required lookup takes the
 * source, the view ID and a description naming the field. The description identifies the field in
 * the error ButterKnife reports when a required view is missing. castView then converts the found
 * view to the field's declared type.
 */
package com.elsaren.ui.view.coupon_sell;

import android.view.View;

import butterknife.ButterKnife;

public class EventCouponSellView$$ViewBinder<T extends com.elsaren.ui.view.coupon_sell.EventCouponSellView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The title view is looked up under the ID title and stored in titleTv, so the field name and
    // the layout ID differ here and in several lines below.
    view = finder.findRequiredView(source, com.elsaren.R.id.title, "field 'titleTv'");
    target.titleTv = finder.castView(view, com.elsaren.R.id.title, "field 'titleTv'");
    view = finder.findRequiredView(source, com.elsaren.R.id.time, "field 'dateTv'");
    target.dateTv = finder.castView(view, com.elsaren.R.id.time, "field 'dateTv'");
    view = finder.findRequiredView(source, com.elsaren.R.id.bet, "field 'stakeTv'");
    target.stakeTv = finder.castView(view, com.elsaren.R.id.bet, "field 'stakeTv'");
    view = finder.findRequiredView(source, com.elsaren.R.id.quote_title, "field 'couponQuoteTitleTv'");
    target.couponQuoteTitleTv = finder.castView(view, com.elsaren.R.id.quote_title, "field 'couponQuoteTitleTv'");
    view = finder.findRequiredView(source, com.elsaren.R.id.quote, "field 'couponQuoteTv'");
    target.couponQuoteTv = finder.castView(view, com.elsaren.R.id.quote, "field 'couponQuoteTv'");
    view = finder.findRequiredView(source, com.elsaren.R.id.type, "field 'couponKindTv'");
    target.couponKindTv = finder.castView(view, com.elsaren.R.id.type, "field 'couponKindTv'");
    view = finder.findRequiredView(source, com.elsaren.R.id.result, "field 'resultTv'");
    target.resultTv = finder.castView(view, com.elsaren.R.id.result, "field 'resultTv'");
    view = finder.findRequiredView(source, com.elsaren.R.id.marker, "field 'markerTv'");
    target.markerTv = finder.castView(view, com.elsaren.R.id.marker, "field 'markerTv'");
    // The separator is held as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, com.elsaren.R.id.coupon_sell_separator, "field 'couponSellSeparator'");
    target.couponSellSeparator = view;
    // The nested sell section is cast to BaseCouponSellView, the type EventCouponSellView.getBase
    // returns.
    view = finder.findRequiredView(source, com.elsaren.R.id.coupon_sell, "field 'couponSellView'");
    target.couponSellView = finder.castView(view, com.elsaren.R.id.coupon_sell, "field 'couponSellView'");
  }

  @Override
  public void unbind(T target) {
    // Every field set in bind is nulled here, including the nested sell view and the separator.
    target.titleTv = null;
    target.dateTv = null;
    target.stakeTv = null;
    target.couponQuoteTitleTv = null;
    target.couponQuoteTv = null;
    target.couponKindTv = null;
    target.resultTv = null;
    target.markerTv = null;
    target.couponSellSeparator = null;
    target.couponSellView = null;
  }
}

package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.coupon_sell.BaseCouponSellView;

/**
 * Binds the operation row fields by view id; each one is required.
 */
public class ClientOperationsAdapter$ViewHolder$$ViewBinder<T extends com.elsaren.ui.adapter.ClientOperationsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = (TextView) finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.marker, "field 'marker'");
    target.marker = (TextView) finder.castView(view, R.id.marker, "field 'marker'");
    view = finder.findRequiredView(source, R.id.bet, "field 'bet'");
    target.bet = (TextView) finder.castView(view, R.id.bet, "field 'bet'");
    view = finder.findRequiredView(source, R.id.result, "field 'result'");
    target.result = (TextView) finder.castView(view, R.id.result, "field 'result'");
    view = finder.findRequiredView(source, R.id.details, "field 'details'");
    target.details = (TextView) finder.castView(view, R.id.details, "field 'details'");
    view = finder.findRequiredView(source, R.id.coupon_sell, "field 'couponSell'");
    target.couponSell = (BaseCouponSellView) finder.castView(view, R.id.coupon_sell, "field 'couponSell'");
  }

  @Override
  public void unbind(T target) {
    target.date = null;
    target.name = null;
    target.marker = null;
    target.bet = null;
    target.result = null;
    target.details = null;
    target.couponSell = null;
  }
}

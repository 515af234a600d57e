/*
 * Fills a CouponDetailsBetAdapter.ViewHolder with the six TextViews of a bet row, each found by id
 * with findRequiredView and cast with castView. unbind nulls the same six fields.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class CouponDetailsBetAdapter$ViewHolder$$ViewBinder<T extends com.elsaren.ui.adapter.CouponDetailsBetAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.event_time, "field 'eventTime'");
    target.eventTime = (TextView) finder.castView(view, R.id.event_time, "field 'eventTime'");
    view = finder.findRequiredView(source, R.id.event_score, "field 'eventScore'");
    target.eventScore = (TextView) finder.castView(view, R.id.event_score, "field 'eventScore'");
    view = finder.findRequiredView(source, R.id.event_name, "field 'eventName'");
    target.eventName = (TextView) finder.castView(view, R.id.event_name, "field 'eventName'");
    view = finder.findRequiredView(source, R.id.bet_name, "field 'betName'");
    target.betName = (TextView) finder.castView(view, R.id.bet_name, "field 'betName'");
    view = finder.findRequiredView(source, R.id.quote, "field 'quote'");
    target.quote = (TextView) finder.castView(view, R.id.quote, "field 'quote'");
    // In this row layout R.id.result is a plain TextView, while the header binder casts the same
    // id to AutoResizeTextView.
    view = finder.findRequiredView(source, R.id.result, "field 'result'");
    target.result = (TextView) finder.castView(view, R.id.result, "field 'result'");
  }

  @Override
  public void unbind(T target) {
    target.eventTime = null;
    target.eventScore = null;
    target.eventName = null;
    target.betName = null;
    target.quote = null;
    target.result = null;
  }
}

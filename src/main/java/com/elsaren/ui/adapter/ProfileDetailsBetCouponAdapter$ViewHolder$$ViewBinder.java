/*
 * Binds the six TextView fields of a coupon event row holder to views looked up by id in the row
 * layout, and nulls them again on unbind. The holder's constructor invokes it through
 * ButterKnife.bind.
 */
package com.elsaren.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

// Generated code from Butter Knife. Do not modify!
public class ProfileDetailsBetCouponAdapter$ViewHolder$$ViewBinder<T extends com.elsaren.ui.adapter.ProfileDetailsBetCouponAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a row layout lacking one of these ids makes binding fail instead
   * of leaving a field null. R.id.result is also used by the header layout, but here it is
   * searched for only inside this row's own view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.event_time, "field 'eventTime'");
    target.eventTime = finder.castView(view, R.id.event_time, "field 'eventTime'");
    view = finder.findRequiredView(source, R.id.event_score, "field 'eventScore'");
    target.eventScore = finder.castView(view, R.id.event_score, "field 'eventScore'");
    view = finder.findRequiredView(source, R.id.event_name, "field 'eventName'");
    target.eventName = finder.castView(view, R.id.event_name, "field 'eventName'");
    view = finder.findRequiredView(source, R.id.bet_name, "field 'betName'");
    target.betName = finder.castView(view, R.id.bet_name, "field 'betName'");
    view = finder.findRequiredView(source, R.id.quote, "field 'quote'");
    target.quote = finder.castView(view, R.id.quote, "field 'quote'");
    view = finder.findRequiredView(source, R.id.result, "field 'result'");
    target.result = finder.castView(view, R.id.result, "field 'result'");
  }

  /**
   * Clears exactly the six fields that bind assigned.
   */
  @Override public void unbind(T target) {
    target.eventTime = null;
    target.eventScore = null;
    target.eventName = null;
    target.betName = null;
    target.quote = null;
    target.result = null;
  }
}

/*
 * Copies the five text views of one toto game row into the fields of a
 * CouponDetailsTotoAdapter.ViewHolder, looked up by id and cast to each field's type, and unbind
 * clears them again. The id result is also used by the header row, but each holder is bound
 * against its own inflated layout.
 */
package com.elsaren.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class CouponDetailsTotoAdapter$ViewHolder$$ViewBinder<T extends CouponDetailsTotoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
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
    view = finder.findRequiredView(source, R.id.result, "field 'result'");
    target.result = finder.castView(view, R.id.result, "field 'result'");
  }

  /**
   * Nulls the same five fields that bind filled.
   */
  @Override public void unbind(T target) {
    target.eventTime = null;
    target.eventScore = null;
    target.eventName = null;
    target.betName = null;
    target.result = null;
  }
}

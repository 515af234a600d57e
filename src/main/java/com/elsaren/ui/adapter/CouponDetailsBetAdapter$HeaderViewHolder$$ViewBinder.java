/*
 * Fills a CouponDetailsBetAdapter.HeaderViewHolder with the header row's views and clears them
 * again. bind looks up each view by resource id in source through the ButterKnife Finder.
 * findRequiredView fails when an id is missing and uses the quoted field description in its
 * message. castView converts to each field's declared type, TextView or AutoResizeTextView, while
 * root, timeCalculatedRoot and resultRoot stay plain Views. unbind sets every bound field to null,
 * so the holder keeps no view references.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.AutoResizeTextView;

public class CouponDetailsBetAdapter$HeaderViewHolder$$ViewBinder<T extends com.elsaren.ui.adapter.CouponDetailsBetAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup before it is cast and stored.
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.time_registered, "field 'timeRegistered'");
    target.timeRegistered = (TextView) finder.castView(view, R.id.time_registered, "field 'timeRegistered'");
    view = finder.findRequiredView(source, R.id.time_calculated_root, "field 'timeCalculatedRoot'");
    target.timeCalculatedRoot = view;
    view = finder.findRequiredView(source, R.id.time_calculated, "field 'timeCalculated'");
    target.timeCalculated = (TextView) finder.castView(view, R.id.time_calculated, "field 'timeCalculated'");
    view = finder.findRequiredView(source, R.id.bet, "field 'bet'");
    target.bet = (AutoResizeTextView) finder.castView(view, R.id.bet, "field 'bet'");
    view = finder.findRequiredView(source, R.id.result_root, "field 'resultRoot'");
    target.resultRoot = view;
    view = finder.findRequiredView(source, R.id.result, "field 'result'");
    target.result = (AutoResizeTextView) finder.castView(view, R.id.result, "field 'result'");
    view = finder.findRequiredView(source, R.id.type, "field 'type'");
    target.type = (TextView) finder.castView(view, R.id.type, "field 'type'");
    view = finder.findRequiredView(source, R.id.extra_info_header, "field 'extraHeader'");
    target.extraHeader = (TextView) finder.castView(view, R.id.extra_info_header, "field 'extraHeader'");
    view = finder.findRequiredView(source, R.id.extra_info, "field 'extra'");
    target.extra = (TextView) finder.castView(view, R.id.extra_info, "field 'extra'");
  }

  /**
   * Must clear the same ten fields that bind assigns.
   */
  @Override
  public void unbind(T target) {
    target.root = null;
    target.timeRegistered = null;
    target.timeCalculatedRoot = null;
    target.timeCalculated = null;
    target.bet = null;
    target.resultRoot = null;
    target.result = null;
    target.type = null;
    target.extraHeader = null;
    target.extra = null;
  }
}

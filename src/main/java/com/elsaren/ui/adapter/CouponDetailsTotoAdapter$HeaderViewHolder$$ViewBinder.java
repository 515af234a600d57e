/*
 * Copies each view of a toto coupon's header row into the matching field of a
 * CouponDetailsTotoAdapter.HeaderViewHolder, looked up by resource id. bind uses castView only for
 * fields not typed as plain View, and unbind sets the same ten fields back to null. The quoted
 * field name passed with each lookup is the text the finder puts in its error when a required view
 * is absent.
 */
package com.elsaren.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class CouponDetailsTotoAdapter$HeaderViewHolder$$ViewBinder<T extends CouponDetailsTotoAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // root, timeCalculatedRoot and resultRoot are plain View fields, so the found view is stored
    // without a cast.
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.time_registered, "field 'timeRegistered'");
    target.timeRegistered = finder.castView(view, R.id.time_registered, "field 'timeRegistered'");
    view = finder.findRequiredView(source, R.id.time_calculated_root, "field 'timeCalculatedRoot'");
    target.timeCalculatedRoot = view;
    view = finder.findRequiredView(source, R.id.time_calculated, "field 'timeCalculated'");
    target.timeCalculated = finder.castView(view, R.id.time_calculated, "field 'timeCalculated'");
    view = finder.findRequiredView(source, R.id.bet, "field 'bet'");
    target.bet = finder.castView(view, R.id.bet, "field 'bet'");
    view = finder.findRequiredView(source, R.id.result_root, "field 'resultRoot'");
    target.resultRoot = view;
    view = finder.findRequiredView(source, R.id.result, "field 'result'");
    target.result = finder.castView(view, R.id.result, "field 'result'");
    view = finder.findRequiredView(source, R.id.type, "field 'type'");
    target.type = finder.castView(view, R.id.type, "field 'type'");
    // The ids extra_info_header and extra_info fill the fields outcomesHeader and outcomesView, so
    // the id and field names differ here.
    view = finder.findRequiredView(source, R.id.extra_info_header, "field 'outcomesHeader'");
    target.outcomesHeader = finder.castView(view, R.id.extra_info_header, "field 'outcomesHeader'");
    view = finder.findRequiredView(source, R.id.extra_info, "field 'outcomesView'");
    target.outcomesView = finder.castView(view, R.id.extra_info, "field 'outcomesView'");
  }

  /**
   * Clears every field that bind set, so the holder keeps no references to the views of its
   * layout.
   */
  @Override public void unbind(T target) {
    target.root = null;
    target.timeRegistered = null;
    target.timeCalculatedRoot = null;
    target.timeCalculated = null;
    target.bet = null;
    target.resultRoot = null;
    target.result = null;
    target.type = null;
    target.outcomesHeader = null;
    target.outcomesView = null;
  }
}

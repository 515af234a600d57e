/*
 * Binds each of the ten view fields of the coupon header holder to the view with the matching id
 * inside the inflated header layout. unbind later clears the same fields. ButterKnife.bind in the
 * holder's constructor invokes this binder for its target class, so the field names and ids here
 * must stay in step with the @Bind annotations on the holder.
 */
package com.elsaren.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

// Generated code from Butter Knife. Do not modify!
public class ProfileDetailsBetCouponAdapter$HeaderViewHolder$$ViewBinder<T extends com.elsaren.ui.adapter.ProfileDetailsBetCouponAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, which fails rather than returning null when an id is
   * absent, so a header layout missing any of these ids cannot be bound. castView converts the
   * found view to the field's declared type, for example AutoResizeTextView for bet and result.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.time_registered, "field 'timeRegistered'");
    target.timeRegistered = finder.castView(view, R.id.time_registered, "field 'timeRegistered'");
    // The three layout containers root, timeCalculatedRoot and resultRoot are declared as plain
    // View, so they are assigned without castView.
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
    view = finder.findRequiredView(source, R.id.extra_info_header, "field 'extraHeader'");
    target.extraHeader = finder.castView(view, R.id.extra_info_header, "field 'extraHeader'");
    view = finder.findRequiredView(source, R.id.extra_info, "field 'extra'");
    target.extra = finder.castView(view, R.id.extra_info, "field 'extra'");
  }

  /**
   * Nulls every field that bind assigned, so the holder stops referencing the inflated views.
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
    target.extraHeader = null;
    target.extra = null;
  }
}

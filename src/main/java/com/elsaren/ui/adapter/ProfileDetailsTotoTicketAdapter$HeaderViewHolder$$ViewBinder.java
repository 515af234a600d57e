/*
 * Binds the toto ticket header holder's seven fields to views found by id in the source view. Each
 * field uses a required lookup, and the quoted string names the field for the finder's error
 * message. unbind clears the same seven fields so the holder stops holding its views.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.AutoResizeTextView;

public class ProfileDetailsTotoTicketAdapter$HeaderViewHolder$$ViewBinder<T extends ProfileDetailsTotoTicketAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The root, timeCalculatedRoot and resultRoot fields are plain View, so they skip castView.
    // The text fields are cast, and the id and field name are passed again for a cast failure.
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
  }

  /**
   * Clears every field that bind set.
   */
  @Override public void unbind(T target) {
    target.root = null;
    target.timeRegistered = null;
    target.timeCalculatedRoot = null;
    target.timeCalculated = null;
    target.bet = null;
    target.resultRoot = null;
    target.result = null;
  }
}

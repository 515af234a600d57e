/*
 * Wires the five text views of a ready-bet item layout into a ReadyBetView.ReadyBetViewHolder, and
 * releases them again. bind finds each view by id in the source through the finder, which throws
 * with the quoted field description if the id is absent. It then casts the view to the field's
 * type. unbind nulls the same five fields, so the holder no longer references the item's views.
 */
package com.elsaren.ui.view.recyclerview;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class ReadyBetView$ReadyBetViewHolder$$ViewBinder<T extends ReadyBetView.ReadyBetViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup comes before its cast, so a missing id fails on this line rather than with a
    // null field later.
    view = finder.findRequiredView(source, R.id.coefficientTextView, "field 'coefficientTextView'");
    target.coefficientTextView = finder.castView(view, R.id.coefficientTextView, "field 'coefficientTextView'");
    view = finder.findRequiredView(source, R.id.betTypeTextView, "field 'betTypeTextView'");
    target.betTypeTextView = finder.castView(view, R.id.betTypeTextView, "field 'betTypeTextView'");
    view = finder.findRequiredView(source, R.id.playerNameTextView, "field 'playerNameTextView'");
    target.playerNameTextView = finder.castView(view, R.id.playerNameTextView, "field 'playerNameTextView'");
    view = finder.findRequiredView(source, R.id.firstCountTextView, "field 'firstCountTextView'");
    target.firstCountTextView = finder.castView(view, R.id.firstCountTextView, "field 'firstCountTextView'");
    view = finder.findRequiredView(source, R.id.secondCountTextView, "field 'secondCountTextView'");
    target.secondCountTextView = finder.castView(view, R.id.secondCountTextView, "field 'secondCountTextView'");
  }

  /**
   * Clears exactly the fields that bind set, so a field added to bind needs a matching line here.
   */
  @Override
  public void unbind(T target) {
    target.coefficientTextView = null;
    target.betTypeTextView = null;
    target.playerNameTextView = null;
    target.firstCountTextView = null;
    target.secondCountTextView = null;
  }
}

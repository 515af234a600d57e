/*
 * Connects a game row holder's three fields to their views. The score and vs views are looked up
 * and cast to the field type, while scoreContainer is kept as a plain View. Each lookup is
 * required, so a layout lacking any of these ids fails at bind, and unbind nulls all three fields.
 */
package com.elsaren.ui.adapter.stats;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class GamesAdapter$ViewHolder$$ViewBinder<T extends GamesAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.event_score, "field 'score'");
    target.score = finder.castView(view, R.id.event_score, "field 'score'");
    view = finder.findRequiredView(source, R.id.event_score_container, "field 'scoreContainer'");
    target.scoreContainer = view;
    view = finder.findRequiredView(source, R.id.vs, "field 'vs'");
    target.vs = finder.castView(view, R.id.vs, "field 'vs'");
  }

  @Override public void unbind(final T target) {
    target.score = null;
    target.scoreContainer = null;
    target.vs = null;
  }
}

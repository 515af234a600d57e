/*
 * Connects a championship row's views to its holder. bind finds each required id in the source,
 * stores the header container as a plain View and casts the two labels to TextView. unbind nulls
 * all three fields.
 */
package com.elsaren.ui.adapter.stats;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class ChampionshipsAdapter$ViewHolder$$ViewBinder<T extends ChampionshipsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_container, "field 'headerContainer'");
    // The field is declared as View, so no cast is needed.
    target.headerContainer = view;
    view = finder.findRequiredView(source, R.id.state, "field 'stateTv'");
    target.stateTv = finder.castView(view, R.id.state, "field 'stateTv'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name, "field 'nameTv'");
  }

  @Override public void unbind(T target) {
    target.headerContainer = null;
    target.stateTv = null;
    target.nameTv = null;
  }
}

/*
 * Binds the header holder's text field to the view with id text, failing when that view is absent,
 * and clears the field again on unbind.
 */
package com.elsaren.ui.adapter.stats;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class GamesAdapter$HeaderViewHolder$$ViewBinder<T extends GamesAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
  }

  @Override public void unbind(final T target) {
    target.text = null;
  }
}

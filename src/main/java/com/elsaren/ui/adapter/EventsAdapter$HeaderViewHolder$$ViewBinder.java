/*
 * Binds a HeaderViewHolder's title field to the view with id category: the finder looks up the
 * required view in source and casts it into the field, and unbind clears it.
 */
package com.elsaren.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.LineCategoryView;

public class EventsAdapter$HeaderViewHolder$$ViewBinder<T extends EventsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category, "field 'title'");
    target.title = finder.castView(view, R.id.category, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.title = null;
  }
}

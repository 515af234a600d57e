/*
 * Butter Knife binder for the sports list header holder: bind looks up the required category view
 * and casts it into the holder's title field, and unbind clears that field.
 */
package com.elsaren.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.LineCategoryView;

// Generated code from Butter Knife. Do not modify!
public class SportsAdapter$HeaderViewHolder$$ViewBinder<T extends SportsAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category, "field 'title'");
    target.title = finder.castView(view, R.id.category, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.title = null;
  }
}

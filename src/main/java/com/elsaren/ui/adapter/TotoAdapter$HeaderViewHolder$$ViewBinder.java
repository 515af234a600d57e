/*
 * Looks up the header row's category view, fails the bind if the layout lacks it, and stores it in
 * the holder's title field; unbind sets the field back to null.
 */
package com.elsaren.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.LineCategoryView;

public class TotoAdapter$HeaderViewHolder$$ViewBinder<T extends TotoAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category, "field 'title'");
    target.title = finder.castView(view, R.id.category, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.title = null;
  }
}

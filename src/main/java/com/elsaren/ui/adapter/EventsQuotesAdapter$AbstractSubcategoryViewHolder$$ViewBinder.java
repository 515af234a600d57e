/*
 * Binds the holder's name field to the R.id.text view in a row's layout and nulls it on unbind.
 * The two-quote and any-quote binders call this first, then add their own views.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class EventsQuotesAdapter$AbstractSubcategoryViewHolder$$ViewBinder<T extends EventsQuotesAdapter.AbstractSubcategoryViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'name'");
    target.name = finder.castView(view, R.id.text, "field 'name'");
  }

  @Override
  public void unbind(T target) {
    target.name = null;
  }
}

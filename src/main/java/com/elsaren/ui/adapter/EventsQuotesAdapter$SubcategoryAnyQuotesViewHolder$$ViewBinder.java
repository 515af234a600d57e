/*
 * Extends the base binder for the variable-length row: after the base binder sets the name view,
 * it finds R.id.quotes_container and casts it into the holder's LinearLayout field, and unbind
 * clears both fields in the same order.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.elsaren.R;

public class EventsQuotesAdapter$SubcategoryAnyQuotesViewHolder$$ViewBinder<T extends EventsQuotesAdapter.SubcategoryAnyQuotesViewHolder> extends EventsQuotesAdapter$AbstractSubcategoryViewHolder$$ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base call comes first so the shared name field is also set.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.quotes_container, "field 'quotesContainer'");
    target.quotesContainer = finder.castView(view, R.id.quotes_container, "field 'quotesContainer'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.quotesContainer = null;
  }
}

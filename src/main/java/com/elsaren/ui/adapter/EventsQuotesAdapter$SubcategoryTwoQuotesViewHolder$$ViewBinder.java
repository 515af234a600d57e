/*
 * Binds the two-quote row. After the base binder sets the name view, it finds the background,
 * container, name and value views for the first and second quote slots in the same layout. Plain
 * View fields take the found view directly, while the TextView fields go through castView. Unbind
 * runs the base unbind and then nulls all eight slot fields.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class EventsQuotesAdapter$SubcategoryTwoQuotesViewHolder$$ViewBinder<T extends EventsQuotesAdapter.SubcategoryTwoQuotesViewHolder> extends EventsQuotesAdapter$AbstractSubcategoryViewHolder$$ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Each lookup is required, so the inflated layout, list_item_subcategory_nested_three_quotes,
    // must contain both slots' ids or binding fails.
    view = finder.findRequiredView(source, R.id.quote1_background, "field 'quote1Background'");
    target.quote1Background = view;

    view = finder.findRequiredView(source, R.id.quote1_container, "field 'quote1Container'");
    target.quote1Container = view;

    view = finder.findRequiredView(source, R.id.name1, "field 'name1'");
    target.name1 = finder.castView(view, R.id.name1, "field 'name1'");

    view = finder.findRequiredView(source, R.id.value1, "field 'value1'");
    target.value1 = finder.castView(view, R.id.value1, "field 'value1'");

    view = finder.findRequiredView(source, R.id.quote2_background, "field 'quote2Background'");
    target.quote2Background = view;

    view = finder.findRequiredView(source, R.id.quote2_container, "field 'quote2Container'");
    target.quote2Container = view;

    view = finder.findRequiredView(source, R.id.name2, "field 'name2'");
    target.name2 = finder.castView(view, R.id.name2, "field 'name2'");

    view = finder.findRequiredView(source, R.id.value2, "field 'value2'");
    target.value2 = finder.castView(view, R.id.value2, "field 'value2'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.quote1Background = null;
    target.quote1Container = null;
    target.name1 = null;
    target.value1 = null;
    target.quote2Background = null;
    target.quote2Container = null;
    target.name2 = null;
    target.value2 = null;
  }
}

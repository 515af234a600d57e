/*
 * Binds the three-quote row by first running the two-quote binder, which in turn runs the base
 * binder. It then adds the third slot's background, container, name and value views and the
 * R.id.separator2 view. Unbind walks the same chain, so the fields of the base holder, the
 * two-quote holder and the third slot are all set to null.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class EventsQuotesAdapter$SubcategoryThreeQuotesViewHolder$$ViewBinder<T extends EventsQuotesAdapter.SubcategoryThreeQuotesViewHolder> extends EventsQuotesAdapter$SubcategoryTwoQuotesViewHolder$$ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.quote3_background, "field 'quote3Background'");
    target.quote3Background = view;

    view = finder.findRequiredView(source, R.id.quote3_container, "field 'quote3Container'");
    target.quote3Container = view;

    view = finder.findRequiredView(source, R.id.name3, "field 'name3'");
    target.name3 = finder.castView(view, R.id.name3, "field 'name3'");

    view = finder.findRequiredView(source, R.id.value3, "field 'value3'");
    target.value3 = finder.castView(view, R.id.value3, "field 'value3'");

    // The layout's R.id.separator2 view goes into the field named separator, which the three-quote
    // holder makes visible on each bind.
    view = finder.findRequiredView(source, R.id.separator2, "field 'separator'");
    target.separator = view;
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.quote3Background = null;
    target.quote3Container = null;
    target.name3 = null;
    target.value3 = null;
    target.separator = null;
  }
}

/*
 * Connects the cart bet row holder to its layout. bind finds each required view by id, casts it to
 * the field's type and stores it, and unbind nulls the same eight fields again.
 */
package com.elsaren.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class CartAdapter$QuoteViewHolder$$ViewBinder<T extends CartAdapter.QuoteViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category, "field 'category'");
    target.category = finder.castView(view, R.id.category, "field 'category'");
    view = finder.findRequiredView(source, R.id.selected_box, "field 'selectedBox'");
    target.selectedBox = finder.castView(view, R.id.selected_box, "field 'selectedBox'");
    view = finder.findRequiredView(source, R.id.event_info, "field 'eventInfoContainer'");
    target.eventInfoContainer = finder.castView(view, R.id.event_info, "field 'eventInfoContainer'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.event_name, "field 'eventName'");
    target.eventName = finder.castView(view, R.id.event_name, "field 'eventName'");
    view = finder.findRequiredView(source, R.id.quote_name, "field 'quoteName'");
    target.quoteName = finder.castView(view, R.id.quote_name, "field 'quoteName'");
    view = finder.findRequiredView(source, R.id.quote, "field 'quote'");
    target.quote = finder.castView(view, R.id.quote, "field 'quote'");
    // blockIcon is declared as a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.ic_block, "field 'blockIcon'");
    target.blockIcon = view;
  }

  /**
   * Clearing every field drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.category = null;
    target.selectedBox = null;
    target.eventInfoContainer = null;
    target.date = null;
    target.eventName = null;
    target.quoteName = null;
    target.quote = null;
    target.blockIcon = null;
  }
}

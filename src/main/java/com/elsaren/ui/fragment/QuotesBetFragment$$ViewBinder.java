/*
 * Connects the bet fragment's fields to views in its layout and wires its two buttons to placeBet
 * and addToCart, then clears every field again on unbind. Each view is looked up on the source by
 * id, cast to the field's type and assigned to the target.
 */
package com.elsaren.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class QuotesBetFragment$$ViewBinder<T extends com.elsaren.ui.fragment.QuotesBetFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookups fail with the quoted field description when the id is absent from the
    // layout, so every view here except the express constructor card must exist.
    view = finder.findRequiredView(source, R.id.header_root, "field 'headerRoot'");
    target.headerRoot = view;
    view = finder.findRequiredView(source, R.id.event_name, "field 'eventName'");
    target.eventName = finder.castView(view, R.id.event_name, "field 'eventName'");
    view = finder.findRequiredView(source, R.id.quote_name, "field 'quoteName'");
    target.quoteName = finder.castView(view, R.id.quote_name, "field 'quoteName'");
    view = finder.findRequiredView(source, R.id.sum_layout, "field 'sumView'");
    target.sumView = finder.castView(view, R.id.sum_layout, "field 'sumView'");
    view = finder.findRequiredView(source, R.id.possible_win, "field 'possibleWin'");
    target.possibleWin = finder.castView(view, R.id.possible_win, "field 'possibleWin'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'errorLayout'");
    target.errorLayout = view;
    view = finder.findRequiredView(source, R.id.error_text, "field 'errorText'");
    target.errorText = finder.castView(view, R.id.error_text, "field 'errorText'");
    view = finder.findRequiredView(source, R.id.ordinar_bet_button, "field 'ordinarBetBtn' and method 'placeBet'");
    target.ordinarBetBtn = finder.castView(view, R.id.ordinar_bet_button, "field 'ordinarBetBtn'");
    // The debouncing listener drops rapid repeat taps, so a double tap does not call placeBet
    // twice in quick succession.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.placeBet();
        }
      });
    view = finder.findRequiredView(source, R.id.add_to_cart, "field 'addToCartBtn' and method 'addToCart'");
    target.addToCartBtn = finder.castView(view, R.id.add_to_cart, "field 'addToCartBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.addToCart();
        }
      });
    // The card is optional: a layout without it leaves expressConstructorView null, and the
    // fragment checks for null before each use.
    view = finder.findOptionalView(source, R.id.express_constructor_card, null);
    target.expressConstructorView = finder.castView(view, R.id.express_constructor_card, "field 'expressConstructorView'");
  }

  /**
   * Clearing the fields drops the fragment's references to the old view hierarchy; the click
   * listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.headerRoot = null;
    target.eventName = null;
    target.quoteName = null;
    target.sumView = null;
    target.possibleWin = null;
    target.errorLayout = null;
    target.errorText = null;
    target.ordinarBetBtn = null;
    target.addToCartBtn = null;
    target.expressConstructorView = null;
  }
}

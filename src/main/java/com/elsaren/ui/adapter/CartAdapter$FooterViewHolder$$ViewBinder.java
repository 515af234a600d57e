/*
 * Connects the cart footer holder to its layout. bind looks up each required view by id in source,
 * casts it to the field's type where the field is not a plain View, and stores it on the target.
 * It also attaches click listeners that call the holder's system type, place bet and sign-in
 * handlers. unbind nulls the same fields, so the fields are usable only between bind and unbind.
 */
package com.elsaren.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class CartAdapter$FooterViewHolder$$ViewBinder<T extends CartAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted description when the id is absent, so each of these
    // views must exist in the footer layout.
    view = finder.findRequiredView(source, R.id.place_bet_placeholder, "field 'placeBetPlaceholder'");
    target.placeBetPlaceholder = finder.castView(view, R.id.place_bet_placeholder, "field 'placeBetPlaceholder'");
    view = finder.findRequiredView(source, R.id.bet_container, "field 'betRoot'");
    target.betRoot = view;
    view = finder.findRequiredView(source, R.id.system_type_container, "field 'systemTypeContainer'");
    target.systemTypeContainer = view;
    view = finder.findRequiredView(source, R.id.system_type, "field 'systemType' and method 'onSystemTypeClick'");
    target.systemType = finder.castView(view, R.id.system_type, "field 'systemType'");
    // The debouncing listener ignores further clicks until the first has been dispatched, so a
    // quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSystemTypeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.sum_layout, "field 'sumView'");
    target.sumView = finder.castView(view, R.id.sum_layout, "field 'sumView'");
    view = finder.findRequiredView(source, R.id.bet_layout, "field 'betContainer'");
    target.betContainer = view;
    view = finder.findRequiredView(source, R.id.sum_k, "field 'sumK'");
    target.sumK = finder.castView(view, R.id.sum_k, "field 'sumK'");
    view = finder.findRequiredView(source, R.id.possible_win, "field 'possibleWin'");
    target.possibleWin = finder.castView(view, R.id.possible_win, "field 'possibleWin'");
    view = finder.findRequiredView(source, R.id.place_bet_button, "field 'placeBetButton' and method 'placeBet'");
    target.placeBetButton = finder.castView(view, R.id.place_bet_button, "field 'placeBetButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.placeBet();
      }
    });
    view = finder.findRequiredView(source, R.id.auth_layout, "field 'authContainer'");
    target.authContainer = view;
    view = finder.findRequiredView(source, R.id.express_constructor_card, "field 'expressConstructorView'");
    target.expressConstructorView = finder.castView(view, R.id.express_constructor_card, "field 'expressConstructorView'");
    // The sign-in button only gets a listener and no field, which is why unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.auth_button, "method 'onAuthClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAuthClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.placeBetPlaceholder = null;
    target.betRoot = null;
    target.systemTypeContainer = null;
    target.systemType = null;
    target.sumView = null;
    target.betContainer = null;
    target.sumK = null;
    target.possibleWin = null;
    target.placeBetButton = null;
    target.authContainer = null;
    target.expressConstructorView = null;
  }
}

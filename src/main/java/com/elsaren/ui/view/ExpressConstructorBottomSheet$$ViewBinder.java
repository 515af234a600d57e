/*
 * Connects ExpressConstructorBottomSheet's annotated fields to views found under the bound source,
 * and wires the place-bet button so that a click calls the sheet's placeBet. unbind clears those
 * references. The sheet's constructor calls ButterKnife.bind, which runs bind, so the fields are
 * set before any other sheet code uses them.
 */
package com.elsaren.ui.view;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class ExpressConstructorBottomSheet$$ViewBinder<T extends ExpressConstructorBottomSheet> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only names the field in the error that findRequiredView raises when the id
    // is absent. A layout missing any of these four ids therefore fails at bind time rather than
    // later.
    view = finder.findRequiredView(source, R.id.quote, "field 'quoteCurrent'");
    target.quoteCurrent = finder.castView(view, R.id.quote, "field 'quoteCurrent'");
    view = finder.findRequiredView(source, R.id.sum_layout, "field 'sumView'");
    target.sumView = finder.castView(view, R.id.sum_layout, "field 'sumView'");
    view = finder.findRequiredView(source, R.id.place_bet_button, "field 'placeBetBtn' and method 'placeBet'");
    target.placeBetBtn = finder.castView(view, R.id.place_bet_button, "field 'placeBetBtn'");
    // DebouncingOnClickListener drops clicks that follow the first one too quickly, so a rapid
    // double tap calls placeBet once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.placeBet();
      }
    });
    view = finder.findRequiredView(source, R.id.possible_win, "field 'possibleWin'");
    target.possibleWin = finder.castView(view, R.id.possible_win, "field 'possibleWin'");
  }

  @Override public void unbind(T target) {
    // After unbind, any sheet method that touches these views meets null, so the sheet should not
    // be used again until it is rebound.
    target.quoteCurrent = null;
    target.sumView = null;
    target.placeBetBtn = null;
    target.possibleWin = null;
  }
}

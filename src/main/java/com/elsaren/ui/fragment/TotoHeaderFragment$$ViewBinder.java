/*
 * Copies the views of an inflated fragment layout into the matching fields of a TotoHeaderFragment
 * and wires its two click handlers, then clears those fields again on unbind. Drawing, bets date,
 * pool and jackpot are looked up as required views, while the bet controls, sign-up button, radio
 * bar container and close button may be absent from a given layout and come out null. bind must
 * run before the fragment reads any of these fields.
 */
package com.elsaren.ui.fragment;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;
import com.elsaren.ui.view.CurrencyInputLayout;

/**
 * Binder whose type parameter lets it serve TotoHeaderFragment and its subclasses alike.
 */
public class TotoHeaderFragment$$ViewBinder<T extends TotoHeaderFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails binding with the given description when the id is missing, so every
    // layout used with this fragment must contain these four views.
    view = finder.findRequiredView(source, R.id.toto_drawing, "field 'drawing'");
    target.drawing = finder.castView(view, R.id.toto_drawing, "field 'drawing'");
    view = finder.findRequiredView(source, R.id.toto_bets_date, "field 'betsDate'");
    target.betsDate = finder.castView(view, R.id.toto_bets_date, "field 'betsDate'");
    view = finder.findRequiredView(source, R.id.toto_pool, "field 'pool'");
    target.pool = finder.castView(view, R.id.toto_pool, "field 'pool'");
    view = finder.findRequiredView(source, R.id.toto_jackpot, "field 'jackpot'");
    target.jackpot = finder.castView(view, R.id.toto_jackpot, "field 'jackpot'");
    // Optional lookups pass no description and leave the field null when the layout lacks the id.
    view = finder.findOptionalView(source, R.id.notif_toto_blocked, null);
    target.totoBlockedNotif = finder.castView(view, R.id.notif_toto_blocked, "field 'totoBlockedNotif'");
    view = finder.findOptionalView(source, R.id.toto_min_bet, null);
    target.minBet = finder.castView(view, R.id.toto_min_bet, "field 'minBet'");
    view = finder.findOptionalView(source, R.id.toto_max_bet, null);
    target.maxBet = finder.castView(view, R.id.toto_max_bet, "field 'maxBet'");
    view = finder.findOptionalView(source, R.id.toto_outcomes, null);
    target.outcomes = finder.castView(view, R.id.toto_outcomes, "field 'outcomes'");
    view = finder.findOptionalView(source, R.id.sum_layout, null);
    target.sumView = finder.castView(view, R.id.sum_layout, "field 'sumView'");
    view = finder.findOptionalView(source, R.id.toto_make_bet_button, null);
    target.placeBetButton = finder.castView(view, R.id.toto_make_bet_button, "field 'placeBetButton'");
    // The variable still holds the make-bet button here, so the listener is attached only when
    // that button exists.
    if (view != null) {
      // The debouncing listener drops clicks that arrive in quick succession, which keeps a double
      // tap from calling onMakeBet twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMakeBet();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.sign_up_button, null);
    target.signUpButton = finder.castView(view, R.id.sign_up_button, "field 'signUpButton'");
    view = finder.findOptionalView(source, R.id.radio_bar_container, null);
    target.radioBarContainer = finder.castView(view, R.id.radio_bar_container, "field 'radioBarContainer'");
    // The close button has no field; it is looked up only to attach the close() handler.
    view = finder.findOptionalView(source, R.id.close_btn, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.close();
        }
      });
    }
  }

  /**
   * Clears only the view fields; the radio bar and other state in the fragment are left as they
   * are.
   */
  @Override public void unbind(T target) {
    target.drawing = null;
    target.betsDate = null;
    target.pool = null;
    target.jackpot = null;
    target.totoBlockedNotif = null;
    target.minBet = null;
    target.maxBet = null;
    target.outcomes = null;
    target.sumView = null;
    target.placeBetButton = null;
    target.signUpButton = null;
    target.radioBarContainer = null;
  }
}

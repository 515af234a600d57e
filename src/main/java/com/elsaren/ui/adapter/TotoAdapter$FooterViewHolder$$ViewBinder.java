/*
 * Binds the footer row's holder to its layout. It looks up four views by id in the source, casts
 * each into the matching field of the target, and attaches click listeners that send presses on
 * the two buttons to onMakeBet and saveCoupon. unbind clears the same four fields so the holder
 * stops referring to its views.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;
import com.elsaren.ui.view.CurrencyInputLayout;

public class TotoAdapter$FooterViewHolder$$ViewBinder<T extends TotoAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the whole bind if the id is absent from the layout; the quoted text
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.sum_layout, "field 'sumView'");
    target.sumView = finder.castView(view, R.id.sum_layout, "field 'sumView'");
    view = finder.findRequiredView(source, R.id.toto_make_bet_button, "field 'placeBetButton' and method 'onMakeBet'");
    target.placeBetButton = finder.castView(view, R.id.toto_make_bet_button, "field 'placeBetButton'");
    // The debouncing listener filters out rapid repeat clicks before it calls into the holder, so
    // a quick double tap does not reach onMakeBet twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMakeBet();
        }
      });
    view = finder.findRequiredView(source, R.id.toto_save_coupon, "field 'saveCouponButton' and method 'saveCoupon'");
    target.saveCouponButton = finder.castView(view, R.id.toto_save_coupon, "field 'saveCouponButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.saveCoupon();
        }
      });
    view = finder.findRequiredView(source, R.id.notif_toto_blocked, "field 'totoBlockedNotif'");
    target.totoBlockedNotif = finder.castView(view, R.id.notif_toto_blocked, "field 'totoBlockedNotif'");
  }

  @Override public void unbind(T target) {
    target.sumView = null;
    target.placeBetButton = null;
    target.saveCouponButton = null;
    target.totoBlockedNotif = null;
  }
}

/*
 * Binds the event fragment's view fields to its inflated layout and releases them again. bind
 * looks up each id with findOptionalView, so a missing view leaves its field null instead of
 * failing, and casts it to the field's type. unbind clears the same six fields so the fragment
 * holds no views after its layout is gone.
 */
package com.elsaren.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;
import com.elsaren.ui.view.CartButtonFlat;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.ui.view.coupon_sell.EventCouponSellListView;
import com.elsaren.ui.view.recyclerview.ReadyBetView;

public class EventFragment$$ViewBinder<T extends EventFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.quotes_list, null);
    target.recyclerView = finder.castView(view, R.id.quotes_list, "field 'recyclerView'");
    view = finder.findOptionalView(source, R.id.readyBetView, null);
    target.readyBetView = finder.castView(view, R.id.readyBetView, "field 'readyBetView'");
    view = finder.findOptionalView(source, R.id.cart_button, null);
    target.cartButton = finder.castView(view, R.id.cart_button, "field 'cartButton'");
    // The cart button gets its click handler only when it exists. The debouncing listener ignores
    // clicks that come too close together and passes the rest to onCartClick.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onCartClick();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.error_text, null);
    target.errorText = finder.castView(view, R.id.error_text, "field 'errorText'");
    view = finder.findOptionalView(source, R.id.countdown_toolbar, null);
    target.countdownToolbar = finder.castView(view, R.id.countdown_toolbar, "field 'countdownToolbar'");
    view = finder.findOptionalView(source, R.id.coupon_sell_container, null);
    target.couponSellView = finder.castView(view, R.id.coupon_sell_container, "field 'couponSellView'");
  }

  /**
   * Must clear exactly the fields that bind sets, so a field added to bind needs a matching line
   * here.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.readyBetView = null;
    target.cartButton = null;
    target.errorText = null;
    target.countdownToolbar = null;
    target.couponSellView = null;
  }
}

/*
 * Wires the view fields of CartTabFragment to the views with matching ids inside the given source,
 * and hooks the system-type view's clicks to pickSystemType; unbind clears the same eight fields.
 * Each findRequiredView call fails with its description string when the id is absent, so every
 * listed id must exist in the inflated layout.
 */
package com.elsaren.ui.fragment.tablet.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;
import com.elsaren.ui.view.ExtendedTabLayout;
import com.elsaren.ui.view.tablet.EmbeddedCurrencyInputLayout;

public class CartTabFragment$$ViewBinder<T extends CartTabFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_items_notif, "field 'noItemsNotif'");
    target.noItemsNotif = finder.castView(view, R.id.no_items_notif, "field 'noItemsNotif'");
    view = finder.findRequiredView(source, R.id.controls_container, "field 'controlsContainer'");
    // controlsContainer and betContainer are declared as plain View, so no cast is needed.
    target.controlsContainer = view;
    view = finder.findRequiredView(source, R.id.tab_pane, "field 'tabPane'");
    target.tabPane = finder.castView(view, R.id.tab_pane, "field 'tabPane'");
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.bet_container, "field 'betContainer'");
    target.betContainer = view;
    view = finder.findRequiredView(source, R.id.embedded_amount_input, "field 'amountInput'");
    target.amountInput = finder.castView(view, R.id.embedded_amount_input, "field 'amountInput'");
    view = finder.findRequiredView(source, R.id.express_quote, "field 'expressQuote'");
    target.expressQuote = finder.castView(view, R.id.express_quote, "field 'expressQuote'");
    view = finder.findRequiredView(source, R.id.system_type, "field 'systemTypeView' and method 'pickSystemType'");
    target.systemTypeView = finder.castView(view, R.id.system_type, "field 'systemTypeView'");
    // The debouncing listener lets rapid repeated taps on the system-type view reach
    // pickSystemType only once per debounce window.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickSystemType();
      }
    });
  }

  /**
   * Nulling the fields lets the fragment drop its references to a destroyed view tree; the click
   * listener stays attached to the view itself.
   */
  @Override
  public void unbind(T target) {
    target.noItemsNotif = null;
    target.controlsContainer = null;
    target.tabPane = null;
    target.recyclerView = null;
    target.betContainer = null;
    target.amountInput = null;
    target.expressQuote = null;
    target.systemTypeView = null;
  }
}

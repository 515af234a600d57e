/*
 * Puts the overlay frame and the list view of an inflated layout into a BetHistoryFragment's
 * fields, and clears both fields again on unbind.
 */
package com.elsaren.ui.fragment.tablet;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.elsaren.R;

public class BetHistoryFragment$$ViewBinder<T extends BetHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so a layout lacking
    // either view breaks at bind time instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.overlay = finder.castView(view, R.id.overlay, "field 'overlay'");
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.overlay = null;
    target.recyclerView = null;
  }
}

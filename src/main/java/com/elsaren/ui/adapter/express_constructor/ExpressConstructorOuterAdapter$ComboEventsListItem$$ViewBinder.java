/*
 * Finds the required view_pager view in a row's item view and assigns it to the holder's viewPager
 * field; unbind sets that field back to null.
 */
package com.elsaren.ui.adapter.express_constructor;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class ExpressConstructorOuterAdapter$ComboEventsListItem$$ViewBinder<T extends ExpressConstructorOuterAdapter.ComboEventsListItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
  }
}

/*
 * Finds the view pager and its circle indicator in the inflated layout, casts each to its field's
 * type and stores it on the fragment. The unbind method clears both fields.
 */
package com.elsaren.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class PageableOperatorsFragment$$ViewBinder<T extends PageableOperatorsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings name the fields for error reporting.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.view_pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.pager_indicator, "field 'pagerIndicator'");
    target.pagerIndicator = finder.castView(view, R.id.pager_indicator, "field 'pagerIndicator'");
  }

  @Override public void unbind(T target) {
    target.pager = null;
    target.pagerIndicator = null;
  }
}

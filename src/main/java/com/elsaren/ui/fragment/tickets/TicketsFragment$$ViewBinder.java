/*
 * Connects TicketsFragment's view fields to its inflated layout for ButterKnife. bind looks up the
 * pager as a required view and the tab pane as an optional one, so tabLayout stays null in layouts
 * without it. unbind clears both references.
 */
package com.elsaren.ui.fragment.tickets;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.ExtendedTabLayout;

public class TicketsFragment$$ViewBinder<T extends TicketsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findOptionalView(source, R.id.tab_pane, null);
    target.tabLayout = finder.castView(view, R.id.tab_pane, "field 'tabLayout'");
  }

  @Override
  public void unbind(T target) {
    target.pager = null;
    target.tabLayout = null;
  }
}

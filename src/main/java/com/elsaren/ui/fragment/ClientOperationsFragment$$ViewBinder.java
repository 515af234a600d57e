package com.elsaren.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

/**
 * Binds the pager and the scroll thumb, which are required, and the tab pane, which only the
 * tablet layout has; on phones tabLayout stays null here.
 */
public class ClientOperationsFragment$$ViewBinder<T extends ClientOperationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findOptionalView(source, R.id.tab_pane, null);
    target.tabLayout = finder.castView(view, R.id.tab_pane, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.thumb_scroller, "field 'thumbScroller'");
    target.thumbScroller = finder.castView(view, R.id.thumb_scroller, "field 'thumbScroller'");
  }

  @Override
  public void unbind(T target) {
    target.pager = null;
    target.tabLayout = null;
    target.thumbScroller = null;
  }
}

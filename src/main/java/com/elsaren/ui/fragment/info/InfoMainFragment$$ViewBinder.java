/*
 * Looks up the pager and the two page views in the given source by id and stores them on the
 * target fragment's fields; unbind clears those same three fields so the fragment stops holding
 * the views.
 */
package com.elsaren.ui.fragment.info;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class InfoMainFragment$$ViewBinder<T extends com.elsaren.ui.fragment.info.InfoMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing, so binding stops on
    // a layout that lacks any of these three ids.
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.page_mobile, "field 'mobileView'");
    target.mobileView = view;
    view = finder.findRequiredView(source, R.id.page_desktop, "field 'desktopView'");
    target.desktopView = view;
  }

  @Override
  public void unbind(final T target) {
    target.pager = null;
    target.mobileView = null;
    target.desktopView = null;
  }
}

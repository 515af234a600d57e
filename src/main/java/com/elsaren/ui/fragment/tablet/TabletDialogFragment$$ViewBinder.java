/*
 * Binds TabletDialogFragment's header and overlay fields to their ids in the inflated view,
 * throwing if either id is missing; unbind sets both fields back to null.
 */
package com.elsaren.ui.fragment.tablet;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class TabletDialogFragment$$ViewBinder<T extends com.elsaren.ui.fragment.tablet.TabletDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header, "field 'headerView'");
    target.headerView = finder.castView(view, R.id.header, "field 'headerView'");
    view = finder.findRequiredView(source, R.id.overlay_dialog, "field 'overlay'");
    target.overlay = finder.castView(view, R.id.overlay_dialog, "field 'overlay'");
  }

  @Override
  public void unbind(T target) {
    // Drops both view references once the fragment's view is released.
    target.headerView = null;
    target.overlay = null;
  }
}

/*
 * Connects a LineListView to its list and overlay child views by resource id, failing if either
 * view is missing or has the wrong type, and clears both references on unbind.
 */
package com.elsaren.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class LineListView$$ViewBinder<T extends LineListView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.line_overlay, "field 'overlayView'");
    target.overlayView = finder.castView(view, R.id.line_overlay, "field 'overlayView'");
  }

  /**
   * After this, any target method that touches these views needs bind to run again.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.overlayView = null;
  }
}

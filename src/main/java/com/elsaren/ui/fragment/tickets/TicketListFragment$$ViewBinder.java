/*
 * Wires TicketListFragment's views after its layout is inflated. bind looks up R.id.list and
 * R.id.overlay in the source, casts them and assigns them to recyclerView and overlayView, failing
 * if either view is missing. unbind clears both fields.
 */
package com.elsaren.ui.fragment.tickets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.OverlayView;

public class TicketListFragment$$ViewBinder<T extends com.elsaren.ui.fragment.tickets.TicketListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only in the error message raised when the view is not found.
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.overlay, "field 'overlayView'");
    target.overlayView = finder.castView(view, R.id.overlay, "field 'overlayView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.overlayView = null;
  }
}

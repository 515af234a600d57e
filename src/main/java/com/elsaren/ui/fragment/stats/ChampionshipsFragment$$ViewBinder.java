/*
 * Looks up the championships screen's list and overlay views by id in the given source and stores
 * them in the fragment's fields. Each lookup is required, so binding fails if the layout lacks
 * either id. Unbinding sets both fields back to null.
 */
package com.elsaren.ui.fragment.stats;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.OverlayView;

public class ChampionshipsFragment$$ViewBinder<T extends ChampionshipsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.overlay, "field 'overlayView'");
    target.overlayView = finder.castView(view, R.id.overlay, "field 'overlayView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.overlayView = null;
  }
}

package com.elsaren.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;
import com.elsaren.ui.view.OverlayView;

/**
 * Binds the list and overlay and attaches debounced click listeners to the tablet action buttons
 * when they are present.
 */
public class AnnouncementFragment$$ViewBinder<T extends com.elsaren.ui.fragment.AnnouncementFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    // The overlay and buttons are optional because the layout may leave them out. A missing
    // overlay leaves the field null.
    view = finder.findOptionalView(source, R.id.overlay, null);
    target.overlayView = finder.castView(view, R.id.overlay, "field 'overlayView'");
    view = finder.findOptionalView(source, R.id.item_goto_selection, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onOptionsItemSelected(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.item_goto_overview, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onOptionsItemSelected(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.item_confirm, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onOptionsItemSelected(p0);
        }
      });
    }
  }

  @Override
  public void unbind(T target) {
    // Only fields are cleared. Listeners on the views are dropped together with the view.
    target.recyclerView = null;
    target.overlayView = null;
  }
}

/*
 * Binds the details fragment's layout views to its fields and connects the close button to
 * onCloseClick; unbind clears those fields. The list and overlay are required, so findRequiredView
 * throws if either is missing. The title container, title and close button are optional and may
 * stay null.
 */
package com.elsaren.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;
import com.elsaren.ui.view.OverlayView;

public class ClientOperationDetailsFragment$$ViewBinder<T extends ClientOperationDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.overlay, "field 'overlayView'");
    target.overlayView = finder.castView(view, R.id.overlay, "field 'overlayView'");
    view = finder.findOptionalView(source, R.id.title_container, null);
    target.titleContainer = view;
    view = finder.findOptionalView(source, R.id.title, null);
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findOptionalView(source, R.id.close_btn, null);
    // The close button is optional, so its click listener is attached only when the layout
    // contains it.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onCloseClick();
        }
      });
    }
  }

  @Override
  public void unbind(T target) {
    // Only the four view fields are cleared; the close button has no field to clear.
    target.recyclerView = null;
    target.overlayView = null;
    target.titleContainer = null;
    target.titleView = null;
  }
}

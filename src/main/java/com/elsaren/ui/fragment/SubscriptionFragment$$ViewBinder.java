/*
 * Binds the views with ids list and overlay from the source into the target fragment's
 * recyclerView and overlayView fields through ButterKnife's Finder, failing if either view is
 * missing or of the wrong type; unbind nulls both fields so the fragment stops holding them.
 */
package com.elsaren.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.OverlayView;

public class SubscriptionFragment$$ViewBinder<T extends SubscriptionFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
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

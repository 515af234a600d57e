/*
 * Binds the list RecyclerView and the line_overlay OverlayView of ClientOperationsView, failing
 * through the finder if either id is missing or has the wrong type. unbind clears both fields,
 * after which the view's null checks on recyclerView skip their work.
 */
package com.elsaren.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class ClientOperationsView$$ViewBinder<T extends ClientOperationsView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
        target.recyclerView = (RecyclerView) finder.castView(view, R.id.list, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.line_overlay, "field 'overlayView'");
        target.overlayView = (OverlayView) finder.castView(view, R.id.line_overlay, "field 'overlayView'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
        target.overlayView = null;
    }
}

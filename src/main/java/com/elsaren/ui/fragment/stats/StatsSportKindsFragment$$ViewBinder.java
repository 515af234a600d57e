/*
 * Connects StatsSportKindsFragment's list and overlay fields to views of an inflated layout, and
 * releases them again. bind finds each required id in the source and casts the view to the field's
 * type; unbind nulls both fields.
 */
package com.elsaren.ui.fragment.stats;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.OverlayView;

public class StatsSportKindsFragment$$ViewBinder<T extends StatsSportKindsFragment> implements ButterKnife.ViewBinder<T> {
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

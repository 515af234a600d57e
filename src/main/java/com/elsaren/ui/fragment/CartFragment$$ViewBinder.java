package com.elsaren.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

/**
 * Binds the cart list and its overlay by id; both must be in the inflated layout.
 */
public class CartFragment$$ViewBinder<T extends CartFragment> implements ButterKnife.ViewBinder<T> {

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

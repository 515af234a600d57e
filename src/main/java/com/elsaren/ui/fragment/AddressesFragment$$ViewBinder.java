package com.elsaren.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

/**
 * Binds the addresses page's web view and overlay by id; both must be in the inflated layout.
 */
public class AddressesFragment$$ViewBinder<T extends AddressesFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
        target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
        view = finder.findRequiredView(source, R.id.overlay, "field 'overlayView'");
        target.overlayView = finder.castView(view, R.id.overlay, "field 'overlayView'");
    }

    @Override
    public void unbind(T target) {
        target.webView = null;
        target.overlayView = null;
    }
}

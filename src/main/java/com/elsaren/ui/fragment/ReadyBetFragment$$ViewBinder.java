/*
 * Binds the fragment's readyBetView field to the view with that id, failing through
 * findRequiredView if the view is absent, and sets the field back to null on unbind.
 */
package com.elsaren.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.recyclerview.ReadyBetView;

public class ReadyBetFragment$$ViewBinder<T extends ReadyBetFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.readyBetView, "field 'readyBetView'");
        target.readyBetView = finder.castView(view, R.id.readyBetView, "field 'readyBetView'");
    }

    @Override public void unbind(T target) {
        target.readyBetView = null;
    }
}

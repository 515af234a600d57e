/*
 * Connects ResultsFragment's table, list and overlay fields to views in an inflated layout, and
 * detaches them again. bind looks up each required id in the source and casts the view to the
 * field's type; ButterKnife fails when a required view is missing. unbind nulls the same three
 * fields so the fragment stops holding views.
 */
package com.elsaren.ui.fragment.stats;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.OverlayView;
import com.inqbarna.tablefixheaders.TableFixHeaders;

public class ResultsFragment$$ViewBinder<T extends ResultsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fixed_headers_list, "field 'tableView'");
        target.tableView = finder.castView(view, R.id.fixed_headers_list, "field 'tableView'");
        view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.overlay, "field 'overlayView'");
        target.overlayView = finder.castView(view, R.id.overlay, "field 'overlayView'");
    }

    @Override
    public void unbind(T target) {
        target.tableView = null;
        target.recyclerView = null;
        target.overlayView = null;
    }
}

/*
 * Generated view binding for the tablet line fragment: bind looks up each of the five views by
 * resource id in the given source and writes it into the fragment's package-visible fields, and
 * unbind clears them again.
 */
package com.elsaren.ui.fragment.tablet;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.ExtendedTabLayout;
import com.elsaren.ui.view.OverlayView;

public class LineFragment$$ViewBinder<T extends LineFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The description strings passed with each lookup name the target field, so a missing or
        // wrongly typed view is reported against that field; castView is needed only for the typed
        // fields, since the first two are plain View.
        View view1 = (View) finder.findRequiredView(source, R.id.tab_pane_container, "field 'tabPaneContainer'");
        target.tabPaneContainer = view1;
        view1 = (View) finder.findRequiredView(source, R.id.refresh_indicator, "field 'refreshIndicator'");
        target.refreshIndicator = view1;
        view1 = (View) finder.findRequiredView(source, R.id.tab_pane, "field \'filterPane\'");
        target.filterPane = (ExtendedTabLayout) finder.castView(view1, R.id.tab_pane, "field \'filterPane\'");
        view1 = (View) finder.findRequiredView(source, R.id.list, "field \'recyclerView\'");
        target.recyclerView = (RecyclerView) finder.castView(view1, R.id.list, "field \'recyclerView\'");
        view1 = (View) finder.findRequiredView(source, R.id.overlay, "field \'overlay\'");
        target.overlay = (OverlayView) finder.castView(view1, R.id.overlay, "field \'overlay\'");
    }

    @Override
    public void unbind(T target) {
        target.tabPaneContainer = null;
        target.refreshIndicator = null;
        target.filterPane = null;
        target.recyclerView = null;
        target.overlay = null;
    }
}

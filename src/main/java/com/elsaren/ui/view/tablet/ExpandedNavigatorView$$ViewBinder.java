/*
 * Connects ExpandedNavigatorView's fields to the views in its inflated layout and wires the
 * clicks. bind() looks up twelve view ids and stores each in the matching package-private field of
 * the target. Ten of them, from header through subscriptions, also get a click listener that calls
 * target.onSideMenuClick with the tapped view. unbind() nulls all twelve fields so the target no
 * longer holds references to the views.
 */
package com.elsaren.ui.view.tablet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class ExpandedNavigatorView$$ViewBinder<T extends ExpandedNavigatorView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is missing from the layout, and the description string
        // is the text used in that error. This field is a plain View, so no cast is needed.
        view = finder.findRequiredView(source, R.id.left_side_menu, "field 'menuView'");
        target.menuView = view;
        view = finder.findRequiredView(source, R.id.left_side_menu_container, "field 'menuContainer'");
        // menuContainer is declared as a ViewGroup, so castView checks the type and reports a
        // mismatch with the same description.
        target.menuContainer = finder.castView(view, R.id.left_side_menu_container, "field 'menuContainer'");
        view = finder.findRequiredView(source, R.id.header, "field 'headerView' and method 'onSideMenuClick'");
        target.headerView = view;
        // ButterKnife's debouncing listener drops a click that arrives before the previous one has
        // been handled, so a fast double tap runs navigation once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The view is passed on so that onSideMenuClick can read its id to tell the menu
                // entries apart.
                target.onSideMenuClick(p0);
            }
        });
        // Info keeps its click wiring even though the navigator hides it at startup, so it works
        // as soon as it is made visible.
        view = finder.findRequiredView(source, R.id.info, "field 'infoView' and method 'onSideMenuClick'");
        target.infoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSideMenuClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.live, "field 'liveView' and method 'onSideMenuClick'");
        target.liveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSideMenuClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.line, "field 'lineView' and method 'onSideMenuClick'");
        target.lineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSideMenuClick(p0);
            }
        });
        // The announcement entry uses the live_announcement id and shares the same handler as the
        // others.
        view = finder.findRequiredView(source, R.id.live_announcement, "field 'announcementView' and method 'onSideMenuClick'");
        target.announcementView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSideMenuClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.toto, "field 'totoView' and method 'onSideMenuClick'");
        target.totoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSideMenuClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.results, "field 'resultsView' and method 'onSideMenuClick'");
        target.resultsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSideMenuClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.stats, "field 'statsView' and method 'onSideMenuClick'");
        target.statsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSideMenuClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.cart, "field 'cartView' and method 'onSideMenuClick'");
        target.cartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSideMenuClick(p0);
            }
        });
        // Subscriptions is the last clickable entry; like info, stats and cart, it starts hidden.
        view = finder.findRequiredView(source, R.id.subscriptions, "field 'subscriptionsView' and method 'onSideMenuClick'");
        target.subscriptionsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSideMenuClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.menuView = null;
        target.menuContainer = null;
        target.headerView = null;
        target.infoView = null;
        target.liveView = null;
        target.lineView = null;
        target.announcementView = null;
        target.totoView = null;
        target.resultsView = null;
        target.statsView = null;
        target.cartView = null;
        target.subscriptionsView = null;
    }
}

package com.elsaren.ui.activity.tablet;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

/**
 * Binds the tablet screen's panes and views; every id is required in activity_tablet.
 */
public class TabletBaseActivity$$ViewBinder<T extends TabletBaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sliding_pane, "field 'slidingPaneLayout'");
    target.slidingPaneLayout = finder.castView(view, R.id.sliding_pane, "field 'slidingPaneLayout'");
    view = finder.findRequiredView(source, R.id.collapsed_navigator, "field 'collapsedNavigatorView'");
    target.collapsedNavigatorView = finder.castView(view, R.id.collapsed_navigator, "field 'collapsedNavigatorView'");
    view = finder.findRequiredView(source, R.id.expanded_navigator, "field 'expandedNavigatorView'");
    target.expandedNavigatorView = finder.castView(view, R.id.expanded_navigator, "field 'expandedNavigatorView'");
    view = finder.findRequiredView(source, R.id.coordinator, "field 'coordinator'");
    target.coordinator = finder.castView(view, R.id.coordinator, "field 'coordinator'");
    view = finder.findRequiredView(source, R.id.main_root, "field 'mainRoot'");
    target.mainRoot = finder.castView(view, R.id.main_root, "field 'mainRoot'");
    view = finder.findRequiredView(source, R.id.main_pane, "field 'mainPane'");
    target.mainPane = finder.castView(view, R.id.main_pane, "field 'mainPane'");
    view = finder.findRequiredView(source, R.id.side_pane, "field 'sidePane'");
    target.sidePane = view;
    view = finder.findRequiredView(source, R.id.main_overlay, "field 'mainOverlay'");
    target.mainOverlay = finder.castView(view, R.id.main_overlay, "field 'mainOverlay'");
    view = finder.findRequiredView(source, R.id.draggable_video, "field 'draggableVideo'");
    target.draggableVideo = finder.castView(view, R.id.draggable_video, "field 'draggableVideo'");
    view = finder.findRequiredView(source, R.id.anchor_quotes, "field 'anchorQuotes'");
    target.anchorQuotes = finder.castView(view, R.id.anchor_quotes, "field 'anchorQuotes'");
    view = finder.findRequiredView(source, R.id.fullscreen_hud, "field 'fullscreenHud'");
    target.fullscreenHud = finder.castView(view, R.id.fullscreen_hud, "field 'fullscreenHud'");
  }

  @Override public void unbind(T target) {
    target.slidingPaneLayout = null;
    target.collapsedNavigatorView = null;
    target.expandedNavigatorView = null;
    target.coordinator = null;
    target.mainRoot = null;
    target.mainPane = null;
    target.sidePane = null;
    target.mainOverlay = null;
    target.draggableVideo = null;
    target.anchorQuotes = null;
    target.fullscreenHud = null;
  }
}

/*
 * Connects an EventViewHolder to the views of its row layout. bind looks up each required view by
 * id in the source, casts it to the type of the matching holder field and stores it there. It also
 * puts a debounced click handler on the favorites button container, which calls the holder's
 * changeFavorite. unbind sets back to null every view field that bind filled. bind has to run
 * before any holder field is read, and the holder's constructor does this through
 * ButterKnife.bind.
 */
package com.elsaren.ui.adapter.tablet;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;
import com.elsaren.ui.view.AutoResizeTextView;
import com.elsaren.ui.view.FavoriteButton;
import com.elsaren.ui.view.LineCategoryView;
import com.elsaren.ui.view.tablet.TablesContainer;

public class LineAdapter$EventViewHolder$$ViewBinder<T extends LineAdapter.EventViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fields declared as plain View take the found view as it is, without a castView step.
    view = (View) finder.findRequiredView(source, R.id.event_container, "field 'eventContainer'");
    target.eventContainer = view;
    view = (View) finder.findRequiredView(source, R.id.category, "field 'title'");
    target.title = (LineCategoryView) finder.castView(view, R.id.category, "field 'title'");
    view = (View) finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = view;
    view = (View) finder.findRequiredView(source, R.id.text, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.text, "field 'name'");
    view = (View) finder.findRequiredView(source, R.id.live_event_container, "field 'liveEventContainer'");
    target.liveEventContainer = (LinearLayout) finder.castView(view, R.id.live_event_container,
        "field 'liveEventContainer'");
    view = (View) finder.findRequiredView(source, R.id.line_event_container, "field 'lineEventContainer'");
    target.lineEventContainer = (LinearLayout) finder.castView(view, R.id.line_event_container,
        "field 'lineEventContainer'");
    view = (View) finder.findRequiredView(source, R.id.event_score, "field 'score'");
    target.score = (TextView) finder.castView(view, R.id.event_score, "field 'score'");
    view = (View) finder.findRequiredView(source, R.id.timer, "field 'timer'");
    target.timer = (TextView) finder.castView(view, R.id.timer, "field 'timer'");
    view = (View) finder.findRequiredView(source, R.id.timer_icon, "field 'timerIcon'");
    target.timerIcon = (ImageView) finder.castView(view, R.id.timer_icon, "field 'timerIcon'");
    view = (View) finder.findRequiredView(source, R.id.timer_line, "field 'timerLine'");
    target.timerLine = (TextView) finder.castView(view, R.id.timer_line, "field 'timerLine'");
    view = (View) finder.findRequiredView(source, R.id.timer_icon_line, "field 'timerIconLine'");
    target.timerIconLine = (ImageView) finder.castView(view, R.id.timer_icon_line, "field 'timerIconLine'");
    view = (View) finder.findRequiredView(source, R.id.icon_root, "field 'iconRoot'");
    target.iconRoot = view;
    view = (View) finder.findRequiredView(source, R.id.icon_match_center, "field 'iconMatchCenter'");
    target.iconMatchCenter = (ImageView) finder.castView(view, R.id.icon_match_center, "field 'iconMatchCenter'");
    view = (View) finder.findRequiredView(source, R.id.icon_lock, "field 'iconLock'");
    target.iconLock = (ImageView) finder.castView(view, R.id.icon_lock, "field 'iconLock'");
    view = (View) finder.findRequiredView(source, R.id.icon_video, "field 'iconVideo'");
    target.iconVideo = (ImageView) finder.castView(view, R.id.icon_video, "field 'iconVideo'");
    view = (View) finder.findRequiredView(source, R.id.icon_radio, "field 'iconRadio'");
    target.iconRadio = (ImageView) finder.castView(view, R.id.icon_radio, "field 'iconRadio'");
    view = (View) finder.findRequiredView(source, R.id.details, "field 'details'");
    target.details = (AutoResizeTextView) finder.castView(view, R.id.details, "field 'details'");
    view = (View) finder.findRequiredView(source, R.id.table, "field 'tableContainer'");
    target.tableContainer = (TablesContainer) finder.castView(view, R.id.table, "field 'tableContainer'");
    view = (View) finder.findRequiredView(source, R.id.add_to_favorites_btn, "field 'addToFavoritesButton'");
    target.addToFavoritesButton = (FavoriteButton) finder.castView(view, R.id.add_to_favorites_btn,
        "field 'addToFavoritesButton'");
    // The click goes to the container around the FavoriteButton, not to the button itself. This
    // view is looked up only to attach the listener, so no holder field keeps it.
    view = (View) finder.findRequiredView(source, R.id.add_to_favorites_btn_container, "method 'changeFavorite'");
    // The debouncing listener ignores a repeat click that arrives before the first one has been
    // handled, so a quick double tap does not flip the favorite twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.changeFavorite();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.eventContainer = null;
    target.title = null;
    target.root = null;
    target.name = null;
    target.liveEventContainer = null;
    target.lineEventContainer = null;
    target.score = null;
    target.timer = null;
    target.timerIcon = null;
    target.timerLine = null;
    target.timerIconLine = null;
    target.iconRoot = null;
    target.iconMatchCenter = null;
    target.iconLock = null;
    target.iconVideo = null;
    target.iconRadio = null;
    target.details = null;
    target.tableContainer = null;
    target.addToFavoritesButton = null;
  }
}

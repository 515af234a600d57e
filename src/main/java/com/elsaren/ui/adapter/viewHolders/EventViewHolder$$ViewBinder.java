package com.elsaren.ui.adapter.viewHolders;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

/**
 * Binds the event row's views; every id is required in list_item_event.
 */
public class EventViewHolder$$ViewBinder<T extends EventViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkbox_root, "field 'checkboxRoot'");
    target.checkboxRoot = view;
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkbox, "field 'checkBox'");
    view = finder.findRequiredView(source, R.id.text, "field 'name'");
    target.name = finder.castView(view, R.id.text, "field 'name'");
    view = finder.findRequiredView(source, R.id.event_score, "field 'score'");
    target.score = finder.castView(view, R.id.event_score, "field 'score'");
    view = finder.findRequiredView(source, R.id.timer_container, "field 'timerContainer'");
    target.timerContainer = view;
    view = finder.findRequiredView(source, R.id.icon_timer, "field 'timerIcon'");
    target.timerIcon = finder.castView(view, R.id.icon_timer, "field 'timerIcon'");
    view = finder.findRequiredView(source, R.id.timer, "field 'timer'");
    target.timer = finder.castView(view, R.id.timer, "field 'timer'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.details, "field 'details'");
    target.details = finder.castView(view, R.id.details, "field 'details'");
    view = finder.findRequiredView(source, R.id.icon_root, "field 'iconRoot'");
    target.iconRoot = view;
    view = finder.findRequiredView(source, R.id.icon_video, "field 'iconVideo'");
    target.iconVideo = finder.castView(view, R.id.icon_video, "field 'iconVideo'");
    view = finder.findRequiredView(source, R.id.icon_radio, "field 'iconRadio'");
    target.iconRadio = finder.castView(view, R.id.icon_radio, "field 'iconRadio'");
    view = finder.findRequiredView(source, R.id.icon_match_center, "field 'iconMatchCenter'");
    target.iconMatchCenter = finder.castView(view, R.id.icon_match_center, "field 'iconMatchCenter'");
    view = finder.findRequiredView(source, R.id.icon_lock, "field 'iconLock'");
    target.iconLock = finder.castView(view, R.id.icon_lock, "field 'iconLock'");
    view = finder.findRequiredView(source, R.id.quotes, "field 'quotesView'");
    target.quotesView = finder.castView(view, R.id.quotes, "field 'quotesView'");
  }

  @Override public void unbind(T target) {
    target.checkboxRoot = null;
    target.checkBox = null;
    target.name = null;
    target.score = null;
    target.timerContainer = null;
    target.timerIcon = null;
    target.timer = null;
    target.date = null;
    target.details = null;
    target.iconRoot = null;
    target.iconVideo = null;
    target.iconRadio = null;
    target.iconMatchCenter = null;
    target.iconLock = null;
    target.quotesView = null;
  }
}

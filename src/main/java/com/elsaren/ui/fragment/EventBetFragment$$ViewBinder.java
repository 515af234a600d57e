/*
 * Looks up the event name and quote name views by id, casts them into the fragment's two fields on
 * bind, and sets both fields back to null on unbind.
 */
package com.elsaren.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class EventBetFragment$$ViewBinder<T extends EventBetFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted field name only labels the error raised when the view is absent.
    view = finder.findRequiredView(source, R.id.event_name, "field 'eventName'");
    target.eventName = finder.castView(view, R.id.event_name, "field 'eventName'");
    view = finder.findRequiredView(source, R.id.quote_name, "field 'quoteName'");
    target.quoteName = finder.castView(view, R.id.quote_name, "field 'quoteName'");
  }

  @Override public void unbind(T target) {
    target.eventName = null;
    target.quoteName = null;
  }
}

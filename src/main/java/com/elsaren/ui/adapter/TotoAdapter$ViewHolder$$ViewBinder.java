/*
 * Binds a game row: it looks up the date and name texts, the checkbox container and the three
 * outcome checkboxes by id, failing if any is missing. Each view is cast into the holder field of
 * the same name. unbind nulls all six fields again.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class TotoAdapter$ViewHolder$$ViewBinder<T extends TotoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.event_name, "field 'eventName'");
    target.eventName = finder.castView(view, R.id.event_name, "field 'eventName'");
    view = finder.findRequiredView(source, R.id.checkbox_root, "field 'checkboxesRoot'");
    // No cast is needed here because the field is a plain View; the adapter only sets its
    // background.
    target.checkboxesRoot = view;
    view = finder.findRequiredView(source, R.id.toto_1, "field 'cb1'");
    target.cb1 = finder.castView(view, R.id.toto_1, "field 'cb1'");
    view = finder.findRequiredView(source, R.id.toto_x, "field 'cbx'");
    target.cbx = finder.castView(view, R.id.toto_x, "field 'cbx'");
    view = finder.findRequiredView(source, R.id.toto_2, "field 'cb2'");
    target.cb2 = finder.castView(view, R.id.toto_2, "field 'cb2'");
  }

  /**
   * Clearing every field lets the holder be kept without holding on to the views it was bound to.
   */
  @Override public void unbind(T target) {
    target.date = null;
    target.eventName = null;
    target.checkboxesRoot = null;
    target.cb1 = null;
    target.cbx = null;
    target.cb2 = null;
  }
}

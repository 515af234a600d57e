/*
 * Binds the pager of EventsActivity after the parent binder's views and clears it on unbind. The
 * lookup is optional, so a layout without the pager id leaves the field null instead of failing.
 */
package com.elsaren.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.pager.NonPageableViewPager;

public class EventsActivity$$ViewBinder<T extends com.elsaren.ui.activity.EventsActivity> extends com.elsaren.ui.activity.NavigationDrawerActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findOptionalView(source, R.id.pager, null);
    target.pager = (NonPageableViewPager) finder.castView(view, R.id.pager, "field 'pager'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.pager = null;
  }
}

/*
 * Binds TicketActivity's countdown toolbar on top of the base binder. bind and unbind call the
 * base first, so inherited fields are set or cleared before the toolbar is cast, assigned or
 * nulled.
 */
package com.elsaren.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.CountdownToolbar;

public class TicketActivity$$ViewBinder<T extends com.elsaren.ui.activity.TicketActivity> extends MeldalorBaseActivity$$ViewBinder<T>  {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      super.bind(finder, target, source);

      View view = finder.findRequiredView(source, R.id.countdown_toolbar, "field 'countdownToolbar'");
      target.countdownToolbar = (CountdownToolbar) finder.castView(view, R.id.countdown_toolbar, "field 'countdownToolbar'");
    }

  @Override public void unbind(T target) {
      super.unbind(target);

      target.countdownToolbar = null;
    }
}

package com.elsaren.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

/**
 * Binds the views every screen layout holds for the base class; the status bar filler is optional
 * and may stay null.
 */
public class MeldalorBaseActivity$$ViewBinder<T extends MeldalorBaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.status_bar_filler, null);
    target.statusBarFiller = view;
    view = finder.findRequiredView(source, R.id.radio_bar_container, "field 'radioBarContainer'");
    target.radioBarContainer = finder.castView(view, R.id.radio_bar_container, "field 'radioBarContainer'");
  }

  @Override public void unbind(T target) {
    target.statusBarFiller = null;
    target.radioBarContainer = null;
  }
}

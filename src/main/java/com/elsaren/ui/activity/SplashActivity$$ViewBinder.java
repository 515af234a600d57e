/*
 * Connects the splash screen's layout views to its fields. bind looks up each view by id in the
 * given source, casts it to the field's type and assigns it. unbind nulls the same five fields, so
 * the target stops holding views after teardown. Every lookup is a required one, so bind must run
 * after the layout is set.
 */
package com.elsaren.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class SplashActivity$$ViewBinder<T extends com.elsaren.ui.activity.SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view = finder.findRequiredView(source, R.id.version, "field 'version'");
      target.version = finder.castView(view, R.id.version, "field 'version'");
      view = finder.findRequiredView(source, R.id.text, "field 'welcomeText'");
      target.welcomeText = finder.castView(view, R.id.text, "field 'welcomeText'");
      view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
      target.progressView = finder.castView(view, R.id.progress, "field 'progressView'");
      view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
      // progress_bar is stored as a plain View, so no cast check is made for it.
      target.progressBar = (android.view.View) view;
      view = finder.findRequiredView(source, R.id.progress_info, "field 'progressPercentView'");
      target.progressPercentView = finder.castView(view, R.id.progress_info, "field 'progressPercentView'");
    }

  @Override public void unbind(T target) {
      target.version = null;
      target.welcomeText = null;
      target.progressView = null;
      target.progressBar = null;
      target.progressPercentView = null;
    }
}

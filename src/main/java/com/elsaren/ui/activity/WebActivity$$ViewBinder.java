/*
 * Assigns WebActivity's two views from the source by id and clears both on unbind. The status bar
 * filler is stored as a plain View without a cast check, while the web view is cast; both lookups
 * are required.
 */
package com.elsaren.ui.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class WebActivity$$ViewBinder<T extends com.elsaren.ui.activity.WebActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view = finder.findRequiredView(source, R.id.status_bar_filler, "field 'statusBarFiller'");
      target.statusBarFiller = (android.view.View) view;
      view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
      target.webView = (WebView) finder.castView(view, R.id.web_view, "field 'webView'");
    }

  @Override public void unbind(T target) {
      target.statusBarFiller = null;
      target.webView = null;
    }
}

/*
 * Looks up the six views the match center fragment uses in its inflated layout and stores them on
 * the fragment's fields. Views whose field has a specific type are cast to it. Views kept as plain
 * View fields are assigned as found. The unbind method sets the same six fields back to null.
 */
package com.elsaren.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class MatchCenterFragment$$ViewBinder<T extends MatchCenterFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The description string passed with each id names the target field, so a missing view can be
   * reported by its field name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_bar_filler, "field 'statusBarFiller'");
    target.statusBarFiller = view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.auth_text, "field 'authText'");
    target.authText = finder.castView(view, R.id.auth_text, "field 'authText'");
    view = finder.findRequiredView(source, R.id.auth_button_container, "field 'authContainer'");
    target.authContainer = view;
    view = finder.findRequiredView(source, R.id.auth_button, "field 'authButton'");
    target.authButton = finder.castView(view, R.id.auth_button, "field 'authButton'");
    view = finder.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.overlay = finder.castView(view, R.id.overlay, "field 'overlay'");
  }

  @Override public void unbind(T target) {
    target.statusBarFiller = null;
    target.webView = null;
    target.authText = null;
    target.authContainer = null;
    target.authButton = null;
    target.overlay = null;
  }
}

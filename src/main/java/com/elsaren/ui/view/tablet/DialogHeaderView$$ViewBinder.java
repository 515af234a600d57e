/*
 * Binds the title, back button, close button and menu-item container of a DialogHeaderView, and
 * routes taps on the back and close buttons to its back and close methods. Each lookup throws with
 * the quoted description if the id is missing. The debouncing listeners drop a tap that arrives
 * right after another, so a double tap calls back or close only once.
 */
package com.elsaren.ui.view.tablet;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class DialogHeaderView$$ViewBinder<T extends DialogHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'back'");
    target.backBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.close_btn, "field 'closeBtn' and method 'close'");
    target.closeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.buttons_container, "field 'menuItems'");
    target.menuItems = finder.castView(view, R.id.buttons_container, "field 'menuItems'");
  }

  /**
   * Nulls the four fields; the click listeners stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.titleView = null;
    target.backBtn = null;
    target.closeBtn = null;
    target.menuItems = null;
  }
}

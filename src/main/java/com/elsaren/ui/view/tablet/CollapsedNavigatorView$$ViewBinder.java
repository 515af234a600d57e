/*
 * Binds the menu button and the buttons container of a CollapsedNavigatorView by id, throwing with
 * the quoted field description if either is absent.
 */
package com.elsaren.ui.view.tablet;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.elsaren.R;

public class CollapsedNavigatorView$$ViewBinder<T extends CollapsedNavigatorView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menu_btn, "field 'menuBtn'");
    target.menuBtn = finder.castView(view, R.id.menu_btn, "field 'menuBtn'");
    view = finder.findRequiredView(source, R.id.buttons_container, "field 'buttonsContainer'");
    target.buttonsContainer = finder.castView(view, R.id.buttons_container, "field 'buttonsContainer'");
  }

  @Override
  public void unbind(T target) {
    // Drops both references so the view no longer holds its inflated children.
    target.menuBtn = null;
    target.buttonsContainer = null;
  }
}

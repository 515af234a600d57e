/*
 * Binds NumericKeyboard's keyboardRoot to the keyboard_root ViewGroup in the inflated keyboard
 * layout; unbind clears it.
 */
package com.elsaren.ui.view;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elsaren.R;

public class NumericKeyboard$$ViewBinder<T extends com.elsaren.ui.view.NumericKeyboard> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.keyboard_root, "field 'keyboardRoot'");
    // castView reports the description if keyboard_root is not a ViewGroup.
    target.keyboardRoot = finder.<ViewGroup>castView(view, R.id.keyboard_root, "field 'keyboardRoot'");
  }

  @Override public void unbind(T target) {
    target.keyboardRoot = null;
  }
}

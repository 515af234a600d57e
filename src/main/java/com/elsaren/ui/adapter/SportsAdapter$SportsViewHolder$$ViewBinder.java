/*
 * Butter Knife binder for a sports row holder: bind fills the name, checkbox root and checkbox
 * fields from required views, and unbind nulls all three again.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

// Generated code from Butter Knife. Do not modify!
public class SportsAdapter$SportsViewHolder$$ViewBinder<T extends SportsAdapter.SportsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'name'");
    target.name = finder.castView(view, R.id.text, "field 'name'");
    view = finder.findRequiredView(source, R.id.checkbox_root, "field 'checkboxRoot' and method 'onIconRootClick'");
    target.checkboxRoot = view;
    // Taps on the checkbox root pass through a debouncing listener to the holder's
    // onIconRootClick, which toggles the checkbox or confirms a single pick, depending on the
    // adapter mode.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onIconRootClick();
      }
    });
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkbox, "field 'checkBox'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.checkboxRoot = null;
    target.checkBox = null;
  }
}

/*
 * Wires a SportKindsViewHolder to its row layout. bind looks up each required view by id and
 * stores it in the matching holder field, casting where the field has a widget type. It also
 * attaches click listeners that forward taps on the two checkbox root views to the holder's click
 * methods. unbind clears the same six fields.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

/**
 * The description strings name the field and method being bound, so the finder's error for an
 * absent view points at that member.
 */
public class SportKindsAdapter$SportKindsViewHolder$$ViewBinder<T extends SportKindsAdapter.SportKindsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'name'");
    target.name = finder.castView(view, R.id.text, "field 'name'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.checkbox_root, "field 'checkboxRoot' and method 'onIconRootClick'");
    target.checkboxRoot = view;
    // DebouncingOnClickListener ignores a second click that arrives right after the first, so a
    // rapid double tap does not toggle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onIconRootClick();
      }
    });
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkbox, "field 'checkBox'");
    view = finder.findRequiredView(source, R.id.secondary_checkbox_root, "field 'secondaryCheckboxRoot' and method 'onSecondaryCheckboxClick'");
    target.secondaryCheckboxRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSecondaryCheckboxClick();
      }
    });
    view = finder.findRequiredView(source, R.id.secondary_checkbox, "field 'secondaryCheckBox'");
    target.secondaryCheckBox = finder.castView(view, R.id.secondary_checkbox, "field 'secondaryCheckBox'");
  }

  /**
   * After this the holder's view fields are null and must not be used until bind runs again.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.icon = null;
    target.checkboxRoot = null;
    target.checkBox = null;
    target.secondaryCheckboxRoot = null;
    target.secondaryCheckBox = null;
  }
}

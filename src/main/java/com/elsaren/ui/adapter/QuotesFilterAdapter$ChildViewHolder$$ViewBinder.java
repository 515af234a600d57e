/*
 * Binds the filter child holder's name text and icon image to views found by id in the source
 * view, casting each. unbind clears both fields.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class QuotesFilterAdapter$ChildViewHolder$$ViewBinder<T extends QuotesFilterAdapter.ChildViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The name field is bound to the group_name id, not a view with a matching id name.
    view = finder.findRequiredView(source, R.id.group_name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.group_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) finder.castView(view, R.id.icon, "field 'icon'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.icon = null;
  }
}

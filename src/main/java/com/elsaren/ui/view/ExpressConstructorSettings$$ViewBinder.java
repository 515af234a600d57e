/*
 * Binds the view with id list from the source to the target's recyclerView field during bind,
 * casting it to the field's type, and sets that field to null during unbind.
 */
package com.elsaren.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class ExpressConstructorSettings$$ViewBinder<T extends ExpressConstructorSettings> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    // Dropping the reference lets the target outlive the view hierarchy it was bound to.
    target.recyclerView = null;
  }
}

/*
 * Looks up the list and progress views in the given source through ButterKnife's finder, failing
 * if either id is absent, and stores them in the target fragment's fields; unbind clears both
 * fields again.
 */
package com.elsaren.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class ProfileDetailsFragment$$ViewBinder<T extends ProfileDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.list, "field 'recyclerView'");
    view = (View) finder.findRequiredView(source, R.id.loading_progress_bar, "field 'progressBar'");
    // No cast is needed because the field is a plain View.
    target.progressBar = view;
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.progressBar = null;
  }
}

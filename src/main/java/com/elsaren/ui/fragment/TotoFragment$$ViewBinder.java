/*
 * Binds the fragment's three view fields to views looked up by id in the given source, and nulls
 * them again on unbind. The app bar is optional and may be absent from the layout; the list and
 * header root are required.
 */
package com.elsaren.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class TotoFragment$$ViewBinder<T extends TotoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.appbar, null);
    target.headerContainer = view;
    // The quoted field name is the label the finder uses to name the field when the required view
    // is absent.
    view = finder.findRequiredView(source, R.id.list, "field 'totoRecyclerView'");
    target.totoRecyclerView = finder.castView(view, R.id.list, "field 'totoRecyclerView'");
    view = finder.findRequiredView(source, R.id.header_root, "field 'header'");
    target.header = view;
  }

  @Override public void unbind(final T target) {
    target.headerContainer = null;
    target.totoRecyclerView = null;
    target.header = null;
  }
}

/*
 * Used by ButterKnife for TrackerTabFragment. bind finds the empty notice and the list by id in
 * the source, casts them to the fragment's field types and assigns them, with each view required.
 * unbind clears both fields.
 */
package com.elsaren.ui.fragment.tablet.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class TrackerTabFragment$$ViewBinder<T extends TrackerTabFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_items_notif, "field 'noItemsNotif'");
    target.noItemsNotif = finder.castView(view, R.id.no_items_notif, "field 'noItemsNotif'");
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.noItemsNotif = null;
    target.recyclerView = null;
  }
}

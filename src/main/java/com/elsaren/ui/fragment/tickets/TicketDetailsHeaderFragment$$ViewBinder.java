/*
 * Connects the ticket header fragment's eight view fields to views in its inflated layout, and
 * clears them again. bind looks up each required view by id in the source and, except for root,
 * casts it to the field's declared type before assigning it. unbind sets all eight fields back to
 * null, and after that the fragment's setVisibility skips root.
 */
package com.elsaren.ui.fragment.tickets;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.FileListView;

public class TicketDetailsHeaderFragment$$ViewBinder<T extends TicketDetailsHeaderFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    // root is declared as a plain View, so the found view is assigned without a cast.
    target.root = view;
    view = finder.findRequiredView(source, R.id.id, "field 'id'");
    target.id = (TextView) finder.castView(view, R.id.id, "field 'id'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = (TextView) finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.type_name, "field 'typeName'");
    target.typeName = (TextView) finder.castView(view, R.id.type_name, "field 'typeName'");
    view = finder.findRequiredView(source, R.id.theme_name, "field 'themeName'");
    target.themeName = (TextView) finder.castView(view, R.id.theme_name, "field 'themeName'");
    view = finder.findRequiredView(source, R.id.status, "field 'status'");
    target.status = (TextView) finder.castView(view, R.id.status, "field 'status'");
    view = finder.findRequiredView(source, R.id.fields_container, "field 'fieldsContainer'");
    target.fieldsContainer = (LinearLayout) finder.castView(view, R.id.fields_container, "field 'fieldsContainer'");
    view = finder.findRequiredView(source, R.id.preview, "field 'preview'");
    // preview must be a FileListView in the layout; castView fails on any other type.
    target.preview = (FileListView) finder.castView(view, R.id.preview, "field 'preview'");
  }

  @Override public void unbind(T target) {
    target.root = null;
    target.id = null;
    target.date = null;
    target.typeName = null;
    target.themeName = null;
    target.status = null;
    target.fieldsContainer = null;
    target.preview = null;
  }
}

/*
 * Connects a FilePreviewScroller.ViewHolder to its inflated item view. bind finds the preview
 * image and the name text by id and casts each to its field type. It also puts a debounced click
 * handler on the close button that calls removeFile. unbind clears only the two view fields and
 * leaves the close button's listener on the view.
 */
package com.elsaren.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class FilePreviewScroller$ViewHolder$$ViewBinder<T extends FilePreviewScroller.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.preview, "field 'preview'");
    target.preview = (ImageView) finder.castView(view, R.id.preview, "field 'preview'");
    view = (View) finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    // The close button is looked up only so the listener can be attached; no field keeps it.
    view = (View) finder.findRequiredView(source, R.id.close_btn, "method 'removeFile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeFile();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.preview = null;
    target.name = null;
  }
}

/*
 * Connects a DraggableVideo to its inflated layout through ButterKnife. bind looks up four
 * required views by id and stores them in the target's fields. It also attaches debounced click
 * listeners that route taps on the three buttons to toggleFullscreen, close and toggleQuotes.
 * unbind clears those same four fields, so it pairs with an earlier bind on the same target.
 */
package com.elsaren.ui.view.drag_and_drop;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class DraggableVideo$$ViewBinder<T extends com.elsaren.ui.view.drag_and_drop.DraggableVideo> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.translation_container, "field 'translationContainer'");
    target.translationContainer = view;
    // The same looked-up view is cast into the field and also receives the click listener, so one
    // id serves both. findRequiredView reports the quoted description if the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.fullscreen_btn, "field 'fullscreenBtn' and method 'toggleFullscreen'");
    target.fullscreenBtn = (ImageView) finder.castView(view, R.id.fullscreen_btn, "field 'fullscreenBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toggleFullscreen();
      }
    });
    view = finder.findRequiredView(source, R.id.close_btn, "field 'closeBtn' and method 'close'");
    target.closeBtn = (ImageView) finder.castView(view, R.id.close_btn, "field 'closeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.show_quotes_btn, "field 'showQuotesBtn' and method 'toggleQuotes'");
    target.showQuotesBtn = (ImageView) finder.castView(view, R.id.show_quotes_btn, "field 'showQuotesBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toggleQuotes();
      }
    });
  }

  /**
   * Only the fields are nulled here. The click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.translationContainer = null;
    target.fullscreenBtn = null;
    target.closeBtn = null;
    target.showQuotesBtn = null;
  }
}

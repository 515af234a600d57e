/*
 * Binds OverlayView's progress bar, result container, result image and result text to views in the
 * inflated overlay layout. The image and text are cast to ImageView and TextView. unbind clears
 * all four fields.
 */
package com.elsaren.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class OverlayView$$ViewBinder<T extends com.elsaren.ui.view.OverlayView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.overlay_progress_bar, "field 'progressBar'");
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.request_result_container, "field 'resultsContainer'");
    target.resultsContainer = view;
    view = finder.findRequiredView(source, R.id.request_result_image, "field 'resultsImage'");
    target.resultsImage = finder.<ImageView>castView(view, R.id.request_result_image, "field 'resultsImage'");
    view = finder.findRequiredView(source, R.id.request_result_text, "field 'resultsText'");
    target.resultsText = finder.<TextView>castView(view, R.id.request_result_text, "field 'resultsText'");
  }

  /**
   * Once these are null, progressShown and resultShown return false because they check for null.
   */
  @Override public void unbind(T target) {
    target.progressBar = null;
    target.resultsContainer = null;
    target.resultsImage = null;
    target.resultsText = null;
  }
}

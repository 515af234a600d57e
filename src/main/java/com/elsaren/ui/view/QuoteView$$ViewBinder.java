/*
 * Binds QuoteView's two text fields by finding required views in the source and casting them to
 * TextView. If a view is absent, it fails with the field's description. Unbind nulls both fields
 * so the target drops its view references.
 */
package com.elsaren.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class QuoteView$$ViewBinder<T extends com.elsaren.ui.view.QuoteView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.current_quote, "field 'currentQuoteView'");
    target.currentQuoteView = finder.<TextView>castView(view, R.id.current_quote, "field 'currentQuoteView'");
    view = finder.findRequiredView(source, R.id.prev_quote, "field 'prevQuoteView'");
    target.prevQuoteView = finder.<TextView>castView(view, R.id.prev_quote, "field 'prevQuoteView'");
  }

  @Override public void unbind(T target) {
    target.currentQuoteView = null;
    target.prevQuoteView = null;
  }
}

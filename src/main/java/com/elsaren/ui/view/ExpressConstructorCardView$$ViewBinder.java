/*
 * Looks up the card's title text and quote seek bar by id, casts them to the field types and
 * assigns them to the card; unbind sets both back to null.
 */
package com.elsaren.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class ExpressConstructorCardView$$ViewBinder<T extends ExpressConstructorCardView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    // castView checks the view against the field type, so R.id.quote_thumb has to be an
    // ExpressConstructorSeekBar in the card's layout.
    view = finder.findRequiredView(source, R.id.quote_thumb, "field 'quoteThumb'");
    target.quoteThumb = finder.castView(view, R.id.quote_thumb, "field 'quoteThumb'");
  }

  @Override public void unbind(T target) {
    target.titleView = null;
    target.quoteThumb = null;
  }
}

/*
 * Fills the seek bar view's three fields: the picker bar and the text views at its two ends. It
 * takes them from the inflated layout and throws at bind time if an id is absent; unbind nulls
 * them. The seek bar's constructor relies on quotePicker being set here before it adds the thumb
 * and the change listener.
 */
package com.elsaren.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class ExpressConstructorSeekBar$$ViewBinder<T extends ExpressConstructorSeekBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.quote_picker, "field 'quotePicker'");
    target.quotePicker = finder.castView(view, R.id.quote_picker, "field 'quotePicker'");
    view = finder.findRequiredView(source, R.id.quote_min, "field 'quoteMin'");
    target.quoteMin = finder.castView(view, R.id.quote_min, "field 'quoteMin'");
    view = finder.findRequiredView(source, R.id.quote_max, "field 'quoteMax'");
    target.quoteMax = finder.castView(view, R.id.quote_max, "field 'quoteMax'");
  }

  @Override public void unbind(T target) {
    target.quotePicker = null;
    target.quoteMin = null;
    target.quoteMax = null;
  }
}

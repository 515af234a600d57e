/*
 * Connects the six view fields of a SingleBetKeyboard to children of the source view, found by
 * resource id, and clears those fields again on unbind. Each field is first fetched as a required
 * view and then cast to the field's declared type. The quoted field name is only used to label
 * lookup or cast errors.
 */
package com.elsaren.ui.view.tablet;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class SingleBetKeyboard$$ViewBinder<T extends SingleBetKeyboard> implements ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife's required lookup fails when an id is absent from the inflated layout, so renaming
   * an id in the layout without updating it here breaks binding.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.event_score, "field 'eventScore'");
    target.eventScore = finder.castView(view, R.id.event_score, "field 'eventScore'");
    view = finder.findRequiredView(source, R.id.event_name, "field 'eventName'");
    target.eventName = finder.castView(view, R.id.event_name, "field 'eventName'");
    view = finder.findRequiredView(source, R.id.quote_value, "field 'quoteValue'");
    target.quoteValue = finder.castView(view, R.id.quote_value, "field 'quoteValue'");
    view = finder.findRequiredView(source, R.id.quote_name, "field 'quoteName'");
    target.quoteName = finder.castView(view, R.id.quote_name, "field 'quoteName'");
    view = finder.findRequiredView(source, R.id.embedded_amount_input, "field 'amountView'");
    target.amountView = finder.castView(view, R.id.embedded_amount_input, "field 'amountView'");
    view = finder.findRequiredView(source, R.id.keyboard, "field 'keyboard'");
    target.keyboard = finder.castView(view, R.id.keyboard, "field 'keyboard'");
  }

  /**
   * Nulling every field lets the target drop its references to the inflated child views; it must
   * cover the same six fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.eventScore = null;
    target.eventName = null;
    target.quoteValue = null;
    target.quoteName = null;
    target.amountView = null;
    target.keyboard = null;
  }
}

/*
 * Connects a CartAdapter.ViewHolder to the views of its inflated row. bind looks up each required
 * view by resource id in the source, casts it where the field has a specific view type, and stores
 * it on the holder. Three views also get click listeners that forward to the holder's
 * onRemoveClick or acceptChanges. unbind clears the same view fields. bind has to run before the
 * holder reads any of these fields, and in CartAdapter it runs from the holder's constructor.
 */
package com.elsaren.ui.adapter.tablet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class CartAdapter$ViewHolder$$ViewBinder<T extends CartAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not in the row, and the quoted text names the field
    // in that error, so every id listed here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = finder.castView(view, R.id.root, "field 'root'");
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    // background, quoteChangeContainer, paramChangeContainer and expirationIndicator are plain
    // View fields, so they are assigned without a cast.
    target.background = view;
    view = finder.findRequiredView(source, R.id.event_name, "field 'eventNameView'");
    target.eventNameView = finder.castView(view, R.id.event_name, "field 'eventNameView'");
    view = finder.findRequiredView(source, R.id.event_score, "field 'eventScoreView'");
    target.eventScoreView = finder.castView(view, R.id.event_score, "field 'eventScoreView'");
    view = finder.findRequiredView(source, R.id.timer_icon, "field 'timerIcon'");
    target.timerIcon = finder.castView(view, R.id.timer_icon, "field 'timerIcon'");
    view = finder.findRequiredView(source, R.id.timer, "field 'timer'");
    target.timer = finder.castView(view, R.id.timer, "field 'timer'");
    view = finder.findRequiredView(source, R.id.bet_info, "field 'changeContainer'");
    target.changeContainer = finder.castView(view, R.id.bet_info, "field 'changeContainer'");
    view = finder.findRequiredView(source, R.id.quote_change_container, "field 'quoteChangeContainer'");
    target.quoteChangeContainer = view;
    view = finder.findRequiredView(source, R.id.param_change_container, "field 'paramChangeContainer'");
    target.paramChangeContainer = view;
    view = finder.findRequiredView(source, R.id.quote_value, "field 'quoteValueView'");
    target.quoteValueView = finder.castView(view, R.id.quote_value, "field 'quoteValueView'");
    view = finder.findRequiredView(source, R.id.quote_value_accepted_wrapped, "field 'quoteValueAcceptedWrappedView'");
    target.quoteValueAcceptedWrappedView = finder.castView(view, R.id.quote_value_accepted_wrapped, "field 'quoteValueAcceptedWrappedView'");
    // This view is both a field and a click target, and tapping it removes the bet just as the
    // remove button does.
    view = finder.findRequiredView(source, R.id.quote_change_indicator, "field 'quoteChangeIndicator' and method 'onRemoveClick'");
    target.quoteChangeIndicator = finder.castView(view, R.id.quote_change_indicator, "field 'quoteChangeIndicator'");
    // DebouncingOnClickListener ignores a click that follows another one too quickly, so a double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRemoveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.quote_text_view, "field 'quoteTextView'");
    target.quoteTextView = finder.castView(view, R.id.quote_text_view, "field 'quoteTextView'");
    view = finder.findRequiredView(source, R.id.param_value, "field 'paramValueView'");
    target.paramValueView = finder.castView(view, R.id.param_value, "field 'paramValueView'");
    view = finder.findRequiredView(source, R.id.param_value_accepted, "field 'paramValueAcceptedView'");
    target.paramValueAcceptedView = finder.castView(view, R.id.param_value_accepted, "field 'paramValueAcceptedView'");
    view = finder.findRequiredView(source, R.id.quote_removed_notif, "field 'expirationIndicator'");
    target.expirationIndicator = view;
    view = finder.findRequiredView(source, R.id.accept_btn, "field 'acceptButton' and method 'acceptChanges'");
    target.acceptButton = finder.castView(view, R.id.accept_btn, "field 'acceptButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.acceptChanges();
      }
    });
    // The remove button is not stored on the holder; only its click listener is attached.
    view = finder.findRequiredView(source, R.id.remove_btn, "method 'onRemoveClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRemoveClick();
      }
    });
  }

  /**
   * unbind nulls only the view fields; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.root = null;
    target.background = null;
    target.eventNameView = null;
    target.eventScoreView = null;
    target.timerIcon = null;
    target.timer = null;
    target.changeContainer = null;
    target.quoteChangeContainer = null;
    target.paramChangeContainer = null;
    target.quoteValueView = null;
    target.quoteValueAcceptedWrappedView = null;
    target.quoteChangeIndicator = null;
    target.quoteTextView = null;
    target.paramValueView = null;
    target.paramValueAcceptedView = null;
    target.expirationIndicator = null;
    target.acceptButton = null;
  }
}

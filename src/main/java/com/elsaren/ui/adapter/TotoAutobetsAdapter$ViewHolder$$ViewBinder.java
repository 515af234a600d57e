/*
 * Butter Knife binder for a toto autobet row holder. bind looks up the progress bar, remove
 * button, title, timer container, time-left and error views as required and fills the holder's
 * fields. unbind nulls all seven fields, the amount input included.
 */
package com.elsaren.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

// Generated code from Butter Knife. Do not modify!
public class TotoAutobetsAdapter$ViewHolder$$ViewBinder<T extends TotoAutobetsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.remove_btn, "field 'removeBtn' and method 'removeCoupon'");
    target.removeBtn = view;
    // Remove-button taps are debounced and forwarded to the holder's removeCoupon.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.removeCoupon();
      }
    });
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.timer_container, "field 'timerContainer'");
    target.timerContainer = view;
    view = finder.findRequiredView(source, R.id.time_left, "field 'timeLeftView'");
    target.timeLeftView = finder.castView(view, R.id.time_left, "field 'timeLeftView'");
    view = finder.findRequiredView(source, R.id.error_text, "field 'errorTextView'");
    target.errorTextView = finder.castView(view, R.id.error_text, "field 'errorTextView'");
    // The amount input is looked up as optional rather than required, which matches the holder's
    // @Nullable field; the adapter checks that field for null before using it.
    view = finder.findOptionalView(source, R.id.embedded_amount_input, null);
    target.amountInput = finder.castView(view, R.id.embedded_amount_input, "field 'amountInput'");
  }

  @Override public void unbind(T target) {
    target.progressBar = null;
    target.removeBtn = null;
    target.titleView = null;
    target.timerContainer = null;
    target.timeLeftView = null;
    target.errorTextView = null;
    target.amountInput = null;
  }
}

/*
 * Binds the filter dialog's views and click handlers for ButterKnife. bind fills the status list
 * and the two date inputs from required views, then attaches the two clear buttons to
 * clearDateFrom and clearDateTo. unbind nulls only the three fields, so the click listeners stay
 * on the views.
 */
package com.elsaren.ui.fragment.tickets;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;
import com.elsaren.ui.view.input.FormInputView;

public class TicketsFragment$FilterView$$ViewBinder<T extends TicketsFragment.FilterView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.statuses, "field 'statusesList'");
    target.statusesList = finder.castView(view, R.id.statuses, "field 'statusesList'");
    view = finder.findRequiredView(source, R.id.date_from_input, "field 'dateFrom'");
    target.dateFrom = finder.castView(view, R.id.date_from_input, "field 'dateFrom'");
    view = finder.findRequiredView(source, R.id.date_to_input, "field 'dateTo'");
    target.dateTo = finder.castView(view, R.id.date_to_input, "field 'dateTo'");
    // ButterKnife's debouncing listener drops clicks that arrive before the next frame, so a fast
    // double tap clears the date once.
    view = finder.findRequiredView(source, R.id.date_from_clear, "method 'clearDateFrom'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clearDateFrom();
      }
    });
    view = finder.findRequiredView(source, R.id.date_to_clear, "method 'clearDateTo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clearDateTo();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.statusesList = null;
    target.dateFrom = null;
    target.dateTo = null;
  }
}

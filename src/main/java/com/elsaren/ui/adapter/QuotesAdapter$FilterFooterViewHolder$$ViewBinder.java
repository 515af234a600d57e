/*
 * Wires the options footer's cancel and save buttons to the holder's cancel() and save() methods,
 * after binding the shared optional views.
 */
package com.elsaren.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class QuotesAdapter$FilterFooterViewHolder$$ViewBinder<T extends QuotesAdapter.FilterFooterViewHolder> extends QuotesAdapter$AbstractChildViewHolder$$ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		super.bind(finder, target, source);
		View view;
		view = finder.findRequiredView(source, R.id.cancel_btn, "method 'cancel'");
		// The debounced listener drops taps that arrive in quick succession, so one tap calls the
		// method once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.cancel();
			}
		});
		view = finder.findRequiredView(source, R.id.save_btn, "method 'save'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.save();
			}
		});
	}

	/**
	 * No fields hold the buttons, so unbind has only the base fields to clear.
	 */
	@Override public void unbind(T target) {
		super.unbind(target);
	}
}

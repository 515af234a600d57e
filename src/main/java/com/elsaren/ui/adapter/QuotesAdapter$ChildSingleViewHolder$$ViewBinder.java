/*
 * Binds the name, parameter and value text of a one-quote row on top of the shared optional views,
 * and clears all three on unbind.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class QuotesAdapter$ChildSingleViewHolder$$ViewBinder<T extends QuotesAdapter.ChildSingleViewHolder> extends QuotesAdapter$AbstractChildViewHolder$$ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		super.bind(finder, target, source);
		View view;
		// R.id.text, R.id.param and R.id.value are all required, so a layout missing any of them
		// fails on bind rather than leaving a null field.
		view = finder.findRequiredView(source, R.id.text, "field 'name'");
		target.name = finder.<TextView>castView(view, R.id.text, "field 'name'");
		view = finder.findRequiredView(source, R.id.param, "field 'param'");
		target.param = finder.<TextView>castView(view, R.id.param, "field 'param'");
		view = finder.findRequiredView(source, R.id.value, "field 'value'");
		target.value = finder.<TextView>castView(view, R.id.value, "field 'value'");
	}

	@Override public void unbind(T target) {
		super.unbind(target);
		target.name = null;
		target.param = null;
		target.value = null;
	}
}

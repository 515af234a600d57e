/*
 * Looks up the eight views of a two-quote row and stores them on the holder, after the shared
 * shadow and separator. Unbind clears them after the base fields.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class QuotesAdapter$ChildDualViewHolder$$ViewBinder<T extends QuotesAdapter.ChildDualViewHolder> extends QuotesAdapter$AbstractChildViewHolder$$ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		super.bind(finder, target, source);
		View view;
		// Each lookup fails on bind if the id is missing, and the error names the field from the
		// description string. castView also checks that the view really is a TextView.
		view = finder.findRequiredView(source, R.id.quote_1, "field 'quote1'");
		target.quote1 = view;
		view = finder.findRequiredView(source, R.id.param_1, "field 'param1'");
		target.param1 = finder.<TextView>castView(view, R.id.param_1, "field 'param1'");
		view = finder.findRequiredView(source, R.id.text_1, "field 'name1'");
		target.name1 = finder.<TextView>castView(view, R.id.text_1, "field 'name1'");
		view = finder.findRequiredView(source, R.id.value_1, "field 'value1'");
		target.value1 = finder.<TextView>castView(view, R.id.value_1, "field 'value1'");
		// The second half mirrors the first using the _2 ids. quote_1 and quote_2 stay plain View
		// containers, because the holder only sets click listeners on them.
		view = finder.findRequiredView(source, R.id.quote_2, "field 'quote2'");
		target.quote2 = view;
		view = finder.findRequiredView(source, R.id.param_2, "field 'param2'");
		target.param2 = finder.<TextView>castView(view, R.id.param_2, "field 'param2'");
		view = finder.findRequiredView(source, R.id.text_2, "field 'name2'");
		target.name2 = finder.<TextView>castView(view, R.id.text_2, "field 'name2'");
		view = finder.findRequiredView(source, R.id.value_2, "field 'value2'");
		target.value2 = finder.<TextView>castView(view, R.id.value_2, "field 'value2'");
	}

	@Override public void unbind(T target) {
		// The base fields are cleared first, in the same order bind filled them.
		super.unbind(target);
		target.quote1 = null;
		target.param1 = null;
		target.name1 = null;
		target.value1 = null;
		target.quote2 = null;
		target.param2 = null;
		target.name2 = null;
		target.value2 = null;
	}
}

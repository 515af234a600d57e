/*
 * Binds a filter row's name, icon and separator after the shared optional views.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class QuotesAdapter$FilterViewHolder$$ViewBinder<T extends QuotesAdapter.FilterViewHolder> extends QuotesAdapter$AbstractChildViewHolder$$ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		super.bind(finder, target, source);
		View view;
		view = finder.findRequiredView(source, R.id.group_name, "field 'name'");
		target.name = finder.<TextView>castView(view, R.id.group_name, "field 'name'");
		view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
		target.icon = finder.<ImageView>castView(view, R.id.icon, "field 'icon'");
		// Here R.id.separator is required and goes to FilterViewHolder's own separator field. That
		// field hides the optional one the base binder just filled from the same id, and unbind
		// clears both.
		view = finder.findRequiredView(source, R.id.separator, "field 'separator'");
		target.separator = view;
	}

	@Override public void unbind(T target) {
		super.unbind(target);
		target.name = null;
		target.icon = null;
		target.separator = null;
	}
}

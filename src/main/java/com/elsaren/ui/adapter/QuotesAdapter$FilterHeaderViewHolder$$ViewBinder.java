/*
 * Binds the options header's count text. It does not extend the child binder because this holder
 * is a group holder without the shared child views.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class QuotesAdapter$FilterHeaderViewHolder$$ViewBinder<T extends QuotesAdapter.FilterHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.subcategories_cnt, "field 'subcategoriesCnt'");
		target.subcategoriesCnt = finder.<TextView>castView(view, R.id.subcategories_cnt, "field 'subcategoriesCnt'");
	}

	@Override public void unbind(T target) {
		target.subcategoriesCnt = null;
	}
}

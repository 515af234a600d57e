/*
 * Attaches the optional header-shadow and separator views of a child row to the holder and clears
 * both on unbind. Each is left null where the layout lacks the id. The other child binders call
 * this first.
 */
package com.elsaren.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class QuotesAdapter$AbstractChildViewHolder$$ViewBinder<T extends QuotesAdapter.AbstractChildViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findOptionalView(source, R.id.header_shadow, null);
		target.headerShadow = view;
		view = finder.findOptionalView(source, R.id.separator, null);
		target.separator = view;
	}

	@Override public void unbind(T target) {
		target.headerShadow = null;
		target.separator = null;
	}
}

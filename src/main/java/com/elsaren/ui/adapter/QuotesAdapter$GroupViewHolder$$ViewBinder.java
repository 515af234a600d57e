/*
 * Binds a subcategory header's title and animated arrow. Bind fails if either id is missing or if
 * the arrow view is not an AnimatedArrowImageView.
 */
package com.elsaren.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.AnimatedArrowImageView;

public class QuotesAdapter$GroupViewHolder$$ViewBinder<T extends QuotesAdapter.GroupViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.text, "field 'name'");
		target.name = finder.<TextView>castView(view, R.id.text, "field 'name'");
		view = finder.findRequiredView(source, R.id.expand_icon, "field 'expandIcon'");
		target.expandIcon = finder.<AnimatedArrowImageView>castView(view, R.id.expand_icon, "field 'expandIcon'");
	}

	/**
	 * Both references are dropped so the holder does not keep views after unbinding.
	 */
	@Override public void unbind(T target) {
		target.name = null;
		target.expandIcon = null;
	}
}

/*
 * Looks up each view of a bet history row by its id in the source and stores it in the matching
 * field of the holder, then clears those same eleven fields on unbind. Every lookup goes through
 * findRequiredView, which is given a field description to report if the id is missing from the
 * layout. Fields typed as TextView are also passed through castView, while the header containers
 * and the separator stay plain View references.
 */
package com.elsaren.ui.adapter.tablet;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class BetHistoryAdapter$ViewHolder$$ViewBinder<T extends BetHistoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Both header containers are assigned as plain View with no cast, because the holder only
		// toggles their visibility.
		view = finder.findRequiredView(source, R.id.coupon_header, "field 'couponHeader'");
		target.couponHeader = view;
		view = finder.findRequiredView(source, R.id.bet_header, "field 'betHeader'");
		target.betHeader = view;
		view = finder.findRequiredView(source, R.id.coupon_id, "field 'couponId'");
		// castView converts the found view to the field's declared TextView type, and the same
		// description string names the field if that conversion fails.
		target.couponId = finder.castView(view, R.id.coupon_id, "field 'couponId'");
		view = finder.findRequiredView(source, R.id.coupon_reg_date, "field 'couponRegDate'");
		target.couponRegDate = finder.castView(view, R.id.coupon_reg_date, "field 'couponRegDate'");
		view = finder.findRequiredView(source, R.id.bet_type, "field 'betType'");
		target.betType = finder.castView(view, R.id.bet_type, "field 'betType'");
		view = finder.findRequiredView(source, R.id.bet_details, "field 'betDetails'");
		target.betDetails = finder.castView(view, R.id.bet_details, "field 'betDetails'");
		view = finder.findRequiredView(source, R.id.event_name, "field 'eventName'");
		target.eventName = finder.castView(view, R.id.event_name, "field 'eventName'");
		view = finder.findRequiredView(source, R.id.event_score, "field 'eventScore'");
		target.eventScore = finder.castView(view, R.id.event_score, "field 'eventScore'");
		view = finder.findRequiredView(source, R.id.quote_value, "field 'quoteValue'");
		target.quoteValue = finder.castView(view, R.id.quote_value, "field 'quoteValue'");
		view = finder.findRequiredView(source, R.id.quote_name, "field 'quoteName'");
		target.quoteName = finder.castView(view, R.id.quote_name, "field 'quoteName'");
		view = finder.findRequiredView(source, R.id.separator, "field 'separator'");
		target.separator = view;
	}

	@Override
	public void unbind(T target) {
		// Nulling every reference bound above leaves the holder holding none of the row's views
		// after unbind.
		target.couponHeader = null;
		target.betHeader = null;
		target.couponId = null;
		target.couponRegDate = null;
		target.betType = null;
		target.betDetails = null;
		target.eventName = null;
		target.eventScore = null;
		target.quoteValue = null;
		target.quoteName = null;
		target.separator = null;
	}
}

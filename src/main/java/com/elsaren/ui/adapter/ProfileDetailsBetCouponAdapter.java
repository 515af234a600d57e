/*
 * Shows a bet coupon as a RecyclerView list: a header row at position 0 summarising the whole
 * BetCouponResponse, followed by one row for each coupon event in its parts list. The header
 * colors itself and the action bar by state: pending while the calculation time is empty, lost
 * when the win sum is zero, and won otherwise. It also shows times, stake, winnings and a
 * type-specific extra value. The BetDetailizer methods derive the ticket type, name and quote from
 * the part count and the system value, and the header reuses retrieveType and retrieveQuote to
 * fill its type fields.
 */
package com.elsaren.ui.adapter;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.profile.CouponEvent;
import com.elsaren.model.response.BetCouponResponse;
import com.elsaren.ui.adapter.helper.BetDetailizer;
import com.elsaren.ui.adapter.tickets.TicketDetailsAdapter;
import com.elsaren.ui.fragment.helper.Detalizable;
import com.elsaren.ui.fragment.helper.Detalizable.EventMeta.Type;
import com.elsaren.ui.fragment.helper.Detalizable.EventResult;
import com.elsaren.ui.view.AutoResizeTextView;
import com.elsaren.util.CurrencyUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileDetailsBetCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BetDetailizer {

	/**
	 * getItemViewType returns the header type only for position 0, so a coupon with three parts
	 * yields positions 0 to 3 with types 0, 1, 1, 1.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	/**
	 * Supplies the layout inflater, resources and color lookups used by both holders.
	 */
	final FragmentActivity context;
	final BetCouponResponse response;
	/**
	 * May be null; setActionBarBackground then does nothing.
	 */
	final ActionBar actionBar;

	public ProfileDetailsBetCouponAdapter(
			FragmentActivity context, BetCouponResponse response, ActionBar actionBar) {
		this.context = context;
		this.response = response;
		this.actionBar = actionBar;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null only for a view type other than the two constants, which getItemViewType
		// never returns.
		RecyclerView.ViewHolder viewHolder = null;
		switch (viewType) {
			case TYPE_HEADER:
				View headerView = context.getLayoutInflater().inflate(R.layout.list_item_profile_coupon_header, parent, false);
				viewHolder = new HeaderViewHolder(headerView);
				break;
			case TYPE_ITEM:
				View rowView = context.getLayoutInflater().inflate(R.layout.list_item_profile_bet_coupon, parent, false);
				viewHolder = new ViewHolder(rowView);
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Dispatches on the holder's class. The header binds from the whole response, while an
		// item binds from its adapter position.
		if (viewHolder instanceof HeaderViewHolder) {
			((HeaderViewHolder) viewHolder).bindItem();
		} else if (viewHolder instanceof ViewHolder){
			((ViewHolder) viewHolder).bindItem(position);
		}
	}

	@Override
	public int getItemCount() {
		// The header always takes position 0, so an empty or null parts list still yields one row.
		return (null == response.getParts() ? 0 : response.getParts().size()) + 1/*header*/;
	}

	/**
	 * Skips the header when mapping a position to a parts index: position 1 reads part 0, and
	 * position 3 reads part 2.
	 */
	private CouponEvent getCouponEvent(int viewPosition) {
		return response.getParts().get(viewPosition - 1/*header*/);
	}

	/**
	 * Resolves the color resource through ContextCompat and wraps it in a ColorDrawable, so the
	 * action bar matches the header background.
	 */
	private void setActionBarBackground(int colorResId) {
		if (null != actionBar) {
			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, colorResId)));
		}
	}

	// Holds the views of one coupon event row.
	public class ViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.event_time)
		TextView eventTime;
		@Bind(R.id.event_score)
		TextView eventScore;
		@Bind(R.id.event_name)
		TextView eventName;
		@Bind(R.id.bet_name)
		TextView betName;
		@Bind(R.id.quote)
		TextView quote;
		@Bind(R.id.result)
		TextView result;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		/**
		 * Map model data to the views
		 */
		public void bindItem(int position) {
			// Dates are parsed with the full day, month, year and time pattern and redisplayed
			// without the year; the formatters are created anew on each bind.
			SimpleDateFormat formatFrom = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			SimpleDateFormat formatTo = new SimpleDateFormat("dd.MM HH:mm");
			CouponEvent couponEvent = getCouponEvent(position);

			// event date
			try {
				Date date = formatFrom.parse(couponEvent.getDate());
				eventTime.setText(formatTo.format(date));
			} catch (ParseException e) {
				Log.e(TicketDetailsAdapter.class.getSimpleName(), Log.getStackTraceString(e));
				// if parse failed use initial value
				eventTime.setText(couponEvent.getDate());
			}

			// score
			eventScore.setText(couponEvent.getScore());

			// event name
			eventName.setText(couponEvent.getEventName());

			// bet name
			betName.setText(couponEvent.getBetName());

			// quote
			quote.setText(couponEvent.getQuote());

			// result
			result.setText(context.getResources().getString(EventResult.valueOf(couponEvent.getResult()).getNameId()));
			// The result string must match the name of an EventResult constant, which supplies
			// both the label and its color. Enum.valueOf throws IllegalArgumentException for a
			// name with no matching constant.
			result.setTextColor(ContextCompat.getColor(context, EventResult.valueOf(couponEvent.getResult()).getColorId()));
		}
	}

	// Holds the views of the coupon header.
	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.root)
		View root;
		@Bind(R.id.time_registered)
		TextView timeRegistered;
		@Bind(R.id.time_calculated_root)
		View timeCalculatedRoot;
		@Bind(R.id.time_calculated)
		TextView timeCalculated;
		@Bind(R.id.bet)
		AutoResizeTextView bet;
		@Bind(R.id.result_root)
		View resultRoot;
		@Bind(R.id.result)
		AutoResizeTextView result;
		@Bind(R.id.type)
		TextView type;
		@Bind(R.id.extra_info_header)
		TextView extraHeader;
		@Bind(R.id.extra_info)
		TextView extra;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		/**
		 * Decides the coupon state first, because it controls which blocks are visible, then fills
		 * the times, amounts and type fields.
		 */
		public void bindItem() {
			final SimpleDateFormat formatFrom = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			final SimpleDateFormat formatTo = new SimpleDateFormat("dd.MM HH:mm");

			// background color for header and action bar
			int background;
			// An empty calculation time marks the coupon as pending and hides the calculated-time
			// and result blocks. Once calculated, a win sum of 0 means lost and any other value
			// means won.
			if (TextUtils.isEmpty(response.getCalcTime())) {
				background = Detalizable.HeaderColor.PENDING.getResId();
				timeCalculatedRoot.setVisibility(View.GONE);
				resultRoot.setVisibility(View.GONE);
			} else if (response.getWinSum() == 0) {
				background = Detalizable.HeaderColor.LOST.getResId();
				timeCalculatedRoot.setVisibility(View.VISIBLE);
				resultRoot.setVisibility(View.VISIBLE);
			} else {
				background = Detalizable.HeaderColor.WON.getResId();
				timeCalculatedRoot.setVisibility(View.VISIBLE);
				resultRoot.setVisibility(View.VISIBLE);
			}
			// The same resource id colors the header root and, through setActionBarBackground, the
			// action bar.
			root.setBackgroundResource(background);
			// setup the same color as background for ActionBar
			setActionBarBackground(background);

			// time registered
			String registrationTime = response.getRegistrationTime();
			// Only a non-empty registration time is reformatted; a null or empty value is passed
			// to setText as it is.
			if (!TextUtils.isEmpty(registrationTime)) {
				try {
					Date date = formatFrom.parse(registrationTime);
					timeRegistered.setText(formatTo.format(date));
				} catch (ParseException e) {
					Log.e(TicketDetailsAdapter.class.getSimpleName(), Log.getStackTraceString(e));
					// if parse failed use initial value
					timeRegistered.setText(registrationTime);
				}
			} else {
				timeRegistered.setText(registrationTime);
			}

			// time calculated
			String calcTime = response.getCalcTime();
			// The calculation time is empty only in the pending case, where its block has already
			// been hidden.
			if (!TextUtils.isEmpty(calcTime)) {
				try {
					Date date = formatFrom.parse(calcTime);
					timeCalculated.setText(formatTo.format(date));
				} catch (ParseException e) {
					Log.e(TicketDetailsAdapter.class.getSimpleName(), Log.getStackTraceString(e));
					// if parse failed use initial value
					timeCalculated.setText(calcTime);
				}
			} else {
				timeCalculated.setText(calcTime);
			}

			// bet
			bet.setText(CurrencyUtils.format(response.getSum(), response.getCurrency()));
			// set autosizing
			bet.setMinTextSize(bet.getTextSize()/2);
			// Stake and winnings may each shrink to half their starting size. Each listener pulls
			// the other view down when it becomes larger, so the two stay equal: if bet shrinks to
			// 20 while result is at 24, result is set to 20.
			bet.setOnTextSizeAdjustListener(new AutoResizeTextView.OnTextSizeAdjustListener() {
				@Override
				public void onAdjust() {
					if (result.getTextSize() > bet.getTextSize()) {
						result.setTextSizeExact(bet.getTextSize());
					}
				}
			});

			// result
			result.setText(CurrencyUtils.format(response.getWinSum(), response.getCurrency()));
			// set autosizing
			result.setMinTextSize(result.getTextSize()/2);
			// Mirror of the bet listener, so whichever view shrinks first drives the other.
			result.setOnTextSizeAdjustListener(new AutoResizeTextView.OnTextSizeAdjustListener() {
				@Override
				public void onAdjust() {
					if (bet.getTextSize() > result.getTextSize()) {
						bet.setTextSizeExact(result.getTextSize());
					}
				}
			});

			// fill "type" field with values
			renderExtra();
		}

		/*
		 * Fills the ticket type and the extra info (coefficient or system type) depending on the ticket type.
		 */
		private void renderExtra() {

			// Single and express tickets show the coefficient with at most two decimals, so quotes
			// 1.5 and 2.0 give 3.0, which displays as 3. System tickets show the system value over
			// the part count, for example 2/3 for system 2 with three parts.
			Type ticketType = retrieveType();

			type.setText(ticketType.getResId());
			if (ticketType == Type.SINGLE_BET || ticketType == Type.EXPRESS) {
				extraHeader.setText(R.string.string_Coef);
				// A null parts list has no quote to show.
				Double quote = retrieveQuote();
				extra.setText(quote == null ? null : new DecimalFormat("#.##").format(quote));
			} else if (ticketType == Type.SYSTEM) {
				extraHeader.setText(R.string.string_SystemType);
				extra.setText(response.getSystem() + "/" + response.getParts().size());
			}
		}
	}

	// BetDetailizer methods implementation
	@Override
	public String retrieveName() {
		// Returns the event name of element 0 only when the list has no more than one element; a
		// longer list or a null list gives null.
		if (null != response.getParts()) {
			return response.getParts().size() <= 1 ? response.getParts().get(0).getEventName() : null;
		} else {
			return null;
		}
	}

	@Override
	public Type retrieveType() {

		// More than one part gives EXPRESS when the system value is null or 0, and SYSTEM
		// otherwise. A list of at most one element, or a null list, gives SINGLE_BET.
		if (null != response.getParts()) {
			return response.getParts().size() > 1 ?
					(null == response.getSystem() || 0 == response.getSystem()) ?
							Type.EXPRESS : Type.SYSTEM
					: Type.SINGLE_BET;
		} else {
			return Type.SINGLE_BET;
		}
	}

	@Override
	public Double retrieveQuote() {
		// Quotes are stored as strings and converted with Double.parseDouble, so a non-numeric
		// quote raises NumberFormatException.
		if (null != response.getParts()) {
			if (response.getParts().size() <= 1) {
				return Double.parseDouble(response.getParts().get(0).getQuote());
			} else if (null == response.getSystem() || 0 == response.getSystem()) {
				// express quote is the product of all event quotes
				double totalQuote = 1.0;
				// For example, parts quoted at 1.5, 2.0 and 1.2 give 1.5 × 2.0 × 1.2 = 3.6.
				for (CouponEvent couponEvent : response.getParts()) {
					totalQuote *= Double.parseDouble(couponEvent.getQuote());
				}
				return totalQuote;
			} else {
				// a system ticket has no single quote
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * These three getters pass the response values through unchanged for BetDetailizer callers.
	 */
	@Override
	public Double retrieveWinSum() {
		return response.getWinSum();
	}

	@Override
	public String retrieveCalcTime() {
		return response.getCalcTime();
	}

	@Override
	public String retrieveRegistrationTime() {
		return response.getRegistrationTime();
	}
}

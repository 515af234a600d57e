/*
 * Shows one coupon's details in a RecyclerView. Position 0 is a header that sums up the coupon,
 * and each later position is one of its bets. The constructor takes the first coupon of the
 * response and its bet list, so the item count is the bet count plus one, and bet rows map to
 * bets[position - 1]. As BetDetailizer the adapter derives a name, bet type, combined quote, win
 * sum and formatted times. As Colored it picks a pending, lost or won color, which the header
 * paints on its root view and on the action bar. The inner holders read the adapter's response,
 * coupon and bets directly.
 */
package com.elsaren.ui.adapter;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorRes;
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

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.response.CouponDetailsResponse;
import com.elsaren.ui.activity.helper.Colored;
import com.elsaren.ui.adapter.helper.BetDetailizer;
import com.elsaren.ui.fragment.helper.Detalizable;
import com.elsaren.ui.view.AutoResizeTextView;
import com.elsaren.util.CurrencyUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CouponDetailsBetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements BetDetailizer, Colored {

	private static final int
			TYPE_HEADER = 0,
			TYPE_ITEM   = 1;
	private List<CouponDetailsResponse.Bet>
			bets;
	private FragmentActivity
			context;
	private CouponDetailsResponse.Coupon
			coupon;
	private CouponDetailsResponse
			response;
	private ActionBar
			actionBar;

	/**
	 * Requires at least one coupon in the response, since get(0) throws on an empty list; only
	 * that first coupon is shown.
	 */
	public CouponDetailsBetAdapter(FragmentActivity context, CouponDetailsResponse response, ActionBar actionBar) {

		this.context = context;
		this.response = response;
		this.actionBar = actionBar;
		this.coupon = response.getCoupons().get(0);
		this.bets = coupon.getBets();
	}

	@Override
	public int getItemViewType(int position) {

		return position == 0 ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Stays null for any view type other than the two that getItemViewType returns.
		RecyclerView.ViewHolder viewHolder = null;
		View view;
		switch (viewType) {
			case TYPE_HEADER:
				view = context.getLayoutInflater().inflate(R.layout.list_item_profile_coupon_header, parent, false);
				viewHolder = new HeaderViewHolder(view);
				break;
			case TYPE_ITEM:
				view = context.getLayoutInflater().inflate(R.layout.list_item_profile_bet_coupon, parent, false);
				viewHolder = new ViewHolder(view);
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		if (viewHolder instanceof HeaderViewHolder) {
			((HeaderViewHolder) viewHolder).bindItem();
		} else if (viewHolder instanceof ViewHolder) {
			((ViewHolder) viewHolder).bindItem();
		}
	}

	@Override
	public int getItemCount() {

		// The extra slot is the header, so an empty bet list still shows one row.
		return bets.size() + 1;
	}

	/**
	 * Takes a color resource id, resolves it with ContextCompat, and does nothing when no action
	 * bar was given.
	 */
	private void setActionBarBackground(int background) {

		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(
					ContextCompat.getColor(context, background)
			));
		}
	}

	@Override
	public String retrieveName() {

		// Gives the event name only for a single bet, and null for zero or several bets.
		return (bets.size() == 1 ? bets.get(0).getEvent() : null);
	}

	@Override
	public Detalizable.EventMeta.Type retrieveType() {

		// More than one bet makes EXPRESS when system is 0 and SYSTEM otherwise; zero or one bet
		// counts as SINGLE_BET.
		return (bets.size() > 1
				? (coupon.getSystem() == 0 ? Detalizable.EventMeta.Type.EXPRESS : Detalizable.EventMeta.Type.SYSTEM)
				: Detalizable.EventMeta.Type.SINGLE_BET
		);
	}

	/**
	 * Multiplies all bet factors, so factors 1.5 and 2.0 give 3.0. A factor that throws in
	 * Double.valueOf is logged and left out of the product. SYSTEM coupons get null, and an empty
	 * bet list gives 1.0.
	 */
	@Override
	public Double retrieveQuote() {

		Double quote = null;
		if (retrieveType() != Detalizable.EventMeta.Type.SYSTEM) {
			quote = 1.0;
			for (CouponDetailsResponse.Bet bet : bets) {
				try {
					quote *= Double.valueOf(bet.getFactor());
				} catch (Exception e) {
					Log.e(CouponDetailsBetAdapter.class.getSimpleName(), Log.getStackTraceString(e));
				}
			}
		}
		return quote;
	}

	@Override
	public Double retrieveWinSum() {

		return coupon.getWin();
	}

	@Override
	public String retrieveCalcTime() {

		// Times are seconds, scaled by 1000 into milliseconds and shown as day.month hour:minute
		// in the default time zone. A zero time means not yet calculated and yields an empty
		// string.
		final DateFormat formatter = new SimpleDateFormat("dd.MM HH:mm");
		return (response.getCalcTime() == 0 ? "" : formatter.format(new Date(response.getCalcTime() * 1000L)));
	}

	@Override
	public String retrieveRegistrationTime() {

		final DateFormat formatter = new SimpleDateFormat("dd.MM HH:mm");
		return (response.getRegTime() == 0 ? "" : formatter.format(new Date(response.getRegTime() * 1000L)));
	}

	@ColorRes
	@Override
	public int getColor() {

		// A zero calc time means PENDING; once calculated, a zero win is LOST and anything else is
		// WON.
		return (response.getCalcTime() == 0
				? Detalizable.HeaderColor.PENDING.getResId()
				: (coupon.getWin() == 0 ? Detalizable.HeaderColor.LOST.getResId() : Detalizable.HeaderColor.WON.getResId())
		);
	}

	private CouponDetailsResponse.Bet getBet(int position) {

		// Shifts past the header, so position 1 maps to bets[0].
		return bets.get(position - 1);
	}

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

		public void bindItem() {

			// Uses the holder's current adapter position, which getBet offsets by one.
			final CouponDetailsResponse.Bet
					bet = getBet(getAdapterPosition());
			final DateFormat formatter = new SimpleDateFormat("dd.MM HH:mm");
			eventTime.setText(formatter.format(new Date(bet.getEventStartTime() * 1000L)));
			eventScore.setText(bet.getScore());
			eventName.setText(bet.getEvent());
			betName.setText(bet.getSelection());
			quote.setText(bet.getFactor());
			// In the "completelySold" state the result is hidden. Otherwise its label and color
			// come from the CouponResult matched to the bet's result, and visibility is reset
			// because holders are recycled.
			if ("completelySold".equals(response.getState())) {
				result.setVisibility(View.GONE);
			} else {
				result.setText(
						context.getResources().getString(
								Detalizable.CouponResult.getByJsonValue(bet.getResult()).getNameId()
						)
				);
				result.setTextColor(
						ContextCompat.getColor(
								context, Detalizable.CouponResult.getByJsonValue(bet.getResult()).getColorId()
						)
				);
				result.setVisibility(View.VISIBLE);
			}
		}
	}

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

		public void bindItem() {

			// A pending coupon hides the calc time and result sections. Once calculated, both
			// sections are shown whether or not anything was won, and only the color tells the
			// outcome.
			if (response.getCalcTime() == 0) {
				timeCalculatedRoot.setVisibility(View.GONE);
				resultRoot.setVisibility(View.GONE);
			} else {
				if (coupon.getWin() == 0) {
					timeCalculatedRoot.setVisibility(View.VISIBLE);
					resultRoot.setVisibility(View.VISIBLE);
				} else {
					timeCalculatedRoot.setVisibility(View.VISIBLE);
					resultRoot.setVisibility(View.VISIBLE);
				}
			}
			// The row root and the action bar get the same color resource.
			final int background = getColor();
			root.setBackgroundResource(background);
			setActionBarBackground(background);
			final DateFormat formatter = new SimpleDateFormat("dd.MM HH:mm");
			final long regTime = response.getRegTime();
			// A zero time is shown as the text "0" rather than as a date.
			if (regTime != 0) {
				timeRegistered.setText(formatter.format(new Date(regTime * 1000)));
			} else {
				timeRegistered.setText(Long.toString(regTime));
			}
			final long calcTime = response.getCalcTime();
			if (calcTime != 0) {
				timeCalculated.setText(formatter.format(new Date(calcTime * 1000)));
			} else {
				timeCalculated.setText(Long.toString(calcTime));
			}
			// Falls back to the auth manager's currency when the response's currency is null or
			// empty.
			final String currency = (TextUtils.isEmpty(response.getCurrency())
					? MeldalorApplication.getAuthManager().getCurrency()
					: response.getCurrency());
			bet.setText(CurrencyUtils.format(response.getSum(), currency));
			// Each field may shrink to half its starting size. The two listeners keep bet and
			// result equal: when one shrinks below the other, the larger is set to match, so if
			// bet drops to 20px while result is 24px, result becomes 20px.
			bet.setMinTextSize(bet.getTextSize() / 2);
			bet.setOnTextSizeAdjustListener(new AutoResizeTextView.OnTextSizeAdjustListener() {

				@Override
				public void onAdjust() {

					if (result.getTextSize() > bet.getTextSize()) {
						result.setTextSizeExact(bet.getTextSize());
					}
				}
			});
			result.setText(CurrencyUtils.format(coupon.getWin(), currency));
			result.setMinTextSize(result.getTextSize() / 2);
			result.setOnTextSizeAdjustListener(new AutoResizeTextView.OnTextSizeAdjustListener() {

				@Override
				public void onAdjust() {

					if (bet.getTextSize() > result.getTextSize()) {
						bet.setTextSizeExact(result.getTextSize());
					}
				}
			});
			renderExtra();
		}

		private void renderExtra() {

			// SINGLE_BET and EXPRESS show the coefficient with two decimals and a dot separator,
			// so 3.0 prints as "3.00". SYSTEM shows system over the bet count, so 2 with 4 bets
			// gives "2/4", and the null quote it would get is never formatted.
			final Detalizable.EventMeta.Type betType = retrieveType();
			type.setText(betType.getResId());
			if (betType == Detalizable.EventMeta.Type.SINGLE_BET || betType == Detalizable.EventMeta.Type.EXPRESS) {
				extraHeader.setText(R.string.string_Coef);
				extra.setText(String.format(Locale.US, "%.2f", retrieveQuote()));
			} else if (betType == Detalizable.EventMeta.Type.SYSTEM) {
				extraHeader.setText(R.string.string_SystemType);
				extra.setText(coupon.getSystem() + "/" + bets.size());
			}
		}
	}
}

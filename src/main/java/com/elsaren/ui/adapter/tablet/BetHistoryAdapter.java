/*
 * Shows the bet history for a single line type as a RecyclerView list, newest first, with rows of
 * the same coupon grouped under one header. The constructor filters the manager's items into a
 * local list, and update prepends newly placed bets that match the line type. updateEvent and
 * finishEvents change items through the manager and then redraw only rows that are currently
 * bound. They find those rows through a bimap that redrawItem refreshes on every bind. Binding a
 * row reads its neighbours to decide whether it gets a header and a separator.
 */
package com.elsaren.ui.adapter.tablet;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.fragment.helper.commons.CartHelper.BetPlacedEvent;
import com.elsaren.util.BetHistoryManager;
import com.elsaren.util.BetHistoryManager.HistoryItem;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.UiUtil;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BetHistoryAdapter extends RecyclerView.Adapter<BetHistoryAdapter.ViewHolder> {

	private final FragmentActivity context;
	private final List<HistoryItem> items;
	private final BetHistoryManager manager;
	private final String lineType;
	/**
	 * Each holder maps to the item it last displayed. The inverse view lets event updates find the
	 * on-screen row for an item.
	 */
	private BiMap<ViewHolder, HistoryItem> eventByContainer;
	private final Handler handler;

	public BetHistoryAdapter(FragmentActivity context, BetHistoryManager manager, String lineType) {
		super();
		this.context = context;
		this.manager = manager;
		this.lineType = lineType;
		this.eventByContainer = HashBiMap.create();
		this.handler = new Handler();

		items = new ArrayList<>();
		// Lists.reverse walks the manager's list from its end, so the last stored item lands at
		// position 0. Only items whose line type equals this adapter's are kept, which requires
		// lineType to be non-null.
		for (HistoryItem item : Lists.reverse(manager.getItems())) {
			if (lineType.equals(item.getLineType())) {
				items.add(item);
			}
		}
	}

	public List<HistoryItem> getItems() {
		return items;
	}

	public Handler getHandler() {
		return handler;
	}

	public void update(BetPlacedEvent event) {
		// Bets of another line type are ignored. A matching bet goes to the top, the same place
		// the constructor puts the newest item.
		if (lineType.equals(event.getWrapper().getLineType())) {
			items.add(0, event.getWrapper());
			notifyItemInserted(0);
		}
	}

	public void updateEvent(Event event) {
		Map<HistoryItem, ViewHolder> containerByEvent = eventByContainer.inverse();
		// This looks items up across the manager, not just this adapter's list. A null result
		// means no items for the event, and items without a bound row only show the change when
		// they are next bound.
		List<HistoryItem> items = manager.getItemsByEvent(event);
		if (items != null) {
			for (HistoryItem item : items) {
				item.setFinished(false);
				manager.update(item, event);
				if (containerByEvent.containsKey(item)) {
					redrawItem(containerByEvent.get(item), item);
				}
			}
		}
	}

	public void finishEvents(Collection<Event> events) {
		Map<HistoryItem, ViewHolder> containerByEvent = eventByContainer.inverse();
		for (Event event : events) {
			List<HistoryItem> items = manager.getItemsByEvent(event);
			if (items != null) {
				for (HistoryItem item : items) {
					item.setFinished(true);
					if (containerByEvent.containsKey(item)) {
						redrawItem(containerByEvent.get(item), item);
					}
				}
				// Saving happens once per event that has items, after all of that event's items
				// are marked finished.
				manager.save();
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView attaches the row itself. The parent is
		// passed only for layout params.
		return new ViewHolder(context.getLayoutInflater().inflate(R.layout.list_item_bet_history, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.bind(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	private void redrawItem(ViewHolder holder, HistoryItem item) {
		Event event = item.getEvent();
		// TextUtils.isEmpty treats null and "" alike, so an event without a score shows its
		// formatted date instead.
		if (TextUtils.isEmpty(event.getScore())) {
			holder.eventScore.setText(UiUtil.formatEventDate(context, event.getDate()));
		} else {
			holder.eventScore.setText(event.getScore());
		}

		// forcePut replaces any existing pair for this holder or this item, so a recycled holder
		// never stays linked to its previous item.
		eventByContainer.forcePut(holder, item);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.coupon_header) View couponHeader;
		@Bind(R.id.bet_header) View betHeader;
		@Bind(R.id.coupon_id) TextView couponId;
		@Bind(R.id.coupon_reg_date) TextView couponRegDate;
		@Bind(R.id.bet_type) TextView betType;
		@Bind(R.id.bet_details) TextView betDetails;

		@Bind(R.id.event_name) TextView eventName;
		@Bind(R.id.event_score) TextView eventScore;
		@Bind(R.id.quote_value) TextView quoteValue;
		@Bind(R.id.quote_name) TextView quoteName;

		@Bind(R.id.separator) View separator;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void resetHeader(boolean isHeader, HistoryItem item) {
			couponHeader.setVisibility(isHeader ? View.VISIBLE : View.GONE);
			betHeader.setVisibility(isHeader ? View.VISIBLE : View.GONE);

			if (isHeader) {
				couponId.setText(String.format("№%s", item.getCouponRegId()));
				// The registration time is in seconds, and multiplying by 1000L gives milliseconds
				// as a long, for example 1700000000 becomes 1700000000000. The date pattern uses
				// the default locale.
				couponRegDate.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(item.getCouponRegTime() * 1000L));
				betType.setText(item.getBetType().getNameId());
				CharSequence betAmount = CurrencyUtils.format(item.getCouponAmount(), MeldalorApplication.getAuthManager().getCurrency());
				// A system bet shows the amount followed by the extra. Any other bet shows amount
				// x extra = amount times quote, so an amount of 10 with quote 2.5 ends in the
				// formatted 25.
				if (item.getBetType() == CartHelper.BetType.SYSTEM) {
					betDetails.setText(String.format("%s %s", betAmount, item.getBetTypeExtra()));
				} else {
					betDetails.setText(String.format("%s x %s = %s", betAmount, item.getBetTypeExtra(), CurrencyUtils.format(item.getCouponAmount() * item.getCouponQuote(),
							MeldalorApplication.getAuthManager().getCurrency())));
				}
			}
		}

		public void bind(int position) {
			HistoryItem item = items.get(position);
			HistoryItem prevItem = position == 0 ? null : items.get(position - 1);
			HistoryItem nextItem = position == getItemCount() - 1 ? null : items.get(position + 1);

			// With coupon ids 5, 5, 7 at positions 0 to 2, headers appear at 0 and 2. A separator
			// appears only at 0, because a separator needs the next row to share the coupon.
			boolean isHeader = prevItem == null || prevItem.getCouponRegId() != item.getCouponRegId();

			eventName.setText(item.getEventName());
			quoteName.setText(item.getBetName());
			// Locale.US fixes the decimal point, so 1.5 always renders as "1.50".
			quoteValue.setText(String.format(Locale.US, "%.2f", item.getWrapper().getValue()));

			separator.setVisibility(nextItem == null || nextItem.getCouponRegId() != item.getCouponRegId() ? View.GONE : View.VISIBLE);

			resetHeader(isHeader, item);

			// Redrawing here also registers this holder for the item, which is what lets later
			// event updates reach this row.
			redrawItem(this, item);
		}
	}
}

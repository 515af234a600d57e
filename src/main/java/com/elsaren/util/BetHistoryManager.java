/*
 * Keeps the history of placed bets as a list serialized with Gson into one SharedPreferences
 * string, plus an in-memory index from event id to the same item objects. Loading parses the list,
 * drops items registered before the user's lifespan cutoff, indexes the rest and writes the pruned
 * list back. addBet appends, indexes, saves and posts a BetPlacedEvent. A separate unsaved buffer
 * of items and event ids waits until checkAndReturnTempHistoryItems either returns those items
 * stamped with a coupon's registration data or discards them.
 */
package com.elsaren.util;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.line.Event;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BetHistoryManager {

	private final SharedPreferences prefs;
	private final Gson gson;
	private List<HistoryItem> items;
	/**
	 * Built lazily by bind. Each key holds the same HistoryItem objects found in items.
	 */
	private transient Map<Integer, List<HistoryItem>> itemsByEventId;
	/**
	 * Buffer that is never saved; it lives only until the next checkAndReturnTempHistoryItems
	 * call.
	 */
	private List<HistoryItem> tempHistoryItems = new ArrayList<>();
	private List<Integer> tempEventIds = new ArrayList<>();

	public BetHistoryManager(SharedPreferences prefs) {
		this.prefs = prefs;
		gson = new Gson();
		load();
	}

	public void addBet(HistoryItem item) {
		// The item is indexed and saved before the event is posted, so subscribers see the stored
		// state.
		items.add(item);
		bind(item.getEvent(), item);
		save();
		EventBus.getDefault().post(new CartHelper.BetPlacedEvent(item));
	}

	public void addTempHistoryItems(List<Integer> eventIds, List<HistoryItem> items) {
		// Repeated calls accumulate ids and items until the next check empties the buffer.
		tempEventIds.addAll(eventIds);
		tempHistoryItems.addAll(items);
	}

	@Nullable
	public List<HistoryItem> checkAndReturnTempHistoryItems(List<Integer> eventIds, Coupon coupon) {
		List<HistoryItem> items;
		// Every requested id must be buffered, though extra ids may be present. Example: with
		// buffer [5,7], request [5] returns the items, while [5,9] returns null. Either branch
		// empties the buffer, so it is used at most once.
		if (tempEventIds.containsAll(eventIds)) {
			// The items are copied before clearing, so the returned list survives the clear.
			items = new ArrayList<>();
			items.addAll(tempHistoryItems);
			tempHistoryItems.clear();
			tempEventIds.clear();
			for (HistoryItem item : items) {
				item.couponRegId = coupon.getRegId();
				item.couponRegTime = coupon.getRegTime();
			}
		} else {
			tempEventIds.clear();
			tempHistoryItems.clear();
			items = null;
		}
		return items;
	}

	private void bind(Event event, HistoryItem item) {
		if (itemsByEventId == null) {
			itemsByEventId = new HashMap<>();
		}
		if (!itemsByEventId.containsKey(event.getId())) {
			itemsByEventId.put(event.getId(), new ArrayList<HistoryItem>());
		}
		itemsByEventId.get(event.getId()).add(item);
	}

	private void unbind(Event event, HistoryItem item) {
		if (itemsByEventId != null && itemsByEventId.containsKey(event.getId())) {
			itemsByEventId.get(event.getId()).remove(item);
			// The key is dropped once its list empties, so getItemsByEvent returns null rather
			// than an empty list.
			if (itemsByEventId.get(event.getId()).isEmpty()) {
				itemsByEventId.remove(event.getId());
			}
		}
	}

	public List<HistoryItem> getItems() {
		// Returns the live list; changes to it persist only after save().
		return items;
	}

	public List<HistoryItem> getItemsByEvent(Event event) {
		// Null both before any item is indexed and for an event with no items.
		return itemsByEventId == null ? null : itemsByEventId.get(event.getId());
	}

	public void update(HistoryItem item, Event newEvent) {
		item.setEvent(newEvent);
		save();
	}

	public void save() {
		// The whole list is re-serialized on every save; apply writes asynchronously.
		prefs.edit().putString("MeldalorBetsHistoryItems", gson.toJson(items)).apply();
	}

	public void clear() {
		// Clearing also empties itemsByEventId, so getItemsByEvent no longer returns the
		// removed items.
		if (items != null) {
			items.clear();
		}
		if (itemsByEventId != null) {
			itemsByEventId.clear();
		}
		save();
	}

	public void load() {
		try {
			Type historyItemsType = new TypeToken<List<HistoryItem>>() {}.getType();
			// The "[]" default makes a first run parse to an empty list.
			String json = prefs.getString("MeldalorBetsHistoryItems", "[]");

			items = gson.fromJson(json, historyItemsType);
			Iterator<HistoryItem> iterator = items.iterator();

			// Cutoff in milliseconds. Example: now 1000000000000 and a lifespan of 86400000 give a
			// cutoff of 999913600000.
			long lifespan = System.currentTimeMillis() - MeldalorApplication.getAuthManager().getUserSettings().getHistoryItemLifespan();
			while (iterator.hasNext()) {
				HistoryItem item = iterator.next();
				// Registration time is in seconds, hence the ×1000. Example: 999900000 s becomes
				// 999900000000 ms, which is below the cutoff above, so the item is removed.
				if ((item.getCouponRegTime() * 1000) < lifespan) {
					iterator.remove();
				} else {
					bind(item.getEvent(), item);
				}
			}

			// Writes back the pruned list, so expired items also leave storage.
			save();
		} catch (Exception e) {
			// If parsing throws, items keeps its earlier value and nothing is pruned or indexed.
			Log.e("Meldalor-Log", "Error loading bets history", e);
		}
	}

	public static class HistoryItem implements Serializable {
		private Coupon.BetWrapper wrapper;
		private Event event;
		private CartHelper.BetType betType;
		private double couponAmount;
		private long couponRegId;
		private long couponRegTime;
		private double couponQuote;
		private String lineType;
		private String betTypeExtra;
		private String eventName;
		private String betName;
		private boolean finished;

		public HistoryItem(Coupon.BetWrapper wrapper, Event event, String eventName, String betName, Coupon coupon, String lineType) {
			this.wrapper = wrapper;
			this.event = event;
			this.eventName = eventName;
			this.betName = betName;
			this.lineType = lineType;
			this.betType = coupon.getBetType();
			this.couponAmount = coupon.getAmount();
			this.couponRegId = coupon.getRegId();
			this.couponRegTime = coupon.getRegTime();
			// Starts at 1 so the express branch can multiply the bet values into it.
			this.couponQuote = 1;

			switch (betType) {
				case SINGLE:
					// Single: the first bet's value, e.g. 1.85 gives "1.85".
					couponQuote = coupon.getBets().get(0).getValue();
					betTypeExtra = String.format(Locale.US, "%.2f", couponQuote);
					break;
				case EXPRESS:
					for(Coupon.BetWrapper wrp : coupon.getBets()) {
						// Express: the product of all values, e.g. 1.5 × 2.0 gives 3.0, shown as
						// "3.00".
						couponQuote *= wrp.getValue();
					}
					betTypeExtra = String.format(Locale.US, "%.2f", couponQuote);
					break;
				case SYSTEM:
					// System: the quote stays 1 and the extra reads system/size, e.g. "2/3".
					betTypeExtra = String.format(Locale.US, "%d/%d", coupon.getSystem(), coupon.getBets().size());
					break;
			}
		}

		public Coupon.BetWrapper getWrapper() {
			return wrapper;
		}

		public Event getEvent() {
			return event;
		}

		public void setEvent(Event event) {
			this.event = event;
		}

		public CartHelper.BetType getBetType() {
			return betType;
		}

		public double getCouponAmount() {
			return couponAmount;
		}

		public double getCouponQuote() {
			return couponQuote;
		}

		public long getCouponRegId() {
			return couponRegId;
		}

		public String getBetTypeExtra() {
			return betTypeExtra;
		}

		public long getCouponRegTime() {
			return couponRegTime;
		}

		public String getLineType() {
			return lineType;
		}

		public String getEventName() {
			// Falls back to the event's trimmed full name when the stored name is null or empty.
			return TextUtils.isEmpty(eventName) ? event.getFullName().trim() : eventName;
		}

		public String getBetName() {
			return betName;
		}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}
}

/*
 * Shows a list of sport events split by sport headers in a RecyclerView, with stickyHeadersManager
 * mapping each list position to either a header or an event. The constructor, update and the two
 * filters feed event lists into that manager, and every bind reads from it; onBindViewHolder also
 * hands each event row the shared selection map, quote offsets, stored quotes and timestamps. In
 * subscriptions mode, swiping an event removes it at once and parks it in eventsToRestore; the
 * host then calls either onDismissedItemsRestore to resubscribe or onDismissedItemsFinalize to
 * unsubscribe. Filtering works on a copy of the events taken at construction or at the last
 * update.
 */
package com.elsaren.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.badoo.mobile.util.WeakHandler;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.ui.adapter.helper.EventsCatalog;
import com.elsaren.ui.adapter.helper.SwipeableAdapter;
import com.elsaren.ui.adapter.viewHolders.EventViewHolder;
import com.elsaren.ui.fragment.SubscriptionFragment;
import com.elsaren.ui.fragment.helper.commons.LineHelper;
import com.elsaren.ui.view.LineCategoryView;
import com.elsaren.ui.view.helper.RecyclerViewOffset;
import com.elsaren.util.StickyHeadersManager;
import com.elsaren.util.SubscriptionManager;
import com.elsaren.util.bet_placer.EventBetPlacerUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsAdapter
        extends LineAdapter<RecyclerView.ViewHolder>
        implements SwipeableAdapter, Filterable, EventsCatalog {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private EventsTimeFilter timeFilter;
    private EventsTranslationFilter translationFilter;
    /**
     * Time of construction or of the last update, passed to every event row on bind.
     */
    private long lastUpdate;
    private boolean showQuotes;
    /**
     * Holds the joined list of headers and events; the RecyclerView's positions are indexes in
     * this joined list.
     */
    private StickyHeadersManager<Event, LineCategoryView.Content> stickyHeadersManager;
    /**
     * Events removed by a swipe or by clearCheckedEvents or clearAllEvents, each mapped to a
     * position, waiting for onDismissedItemsRestore or onDismissedItemsFinalize; both of those
     * clear it.
     */
    private Map<Event, Integer> eventsToRestore;

    private long firstBindingTimestamp;

    private Type type;
    /**
     * Saved scroll offset of each event's quotes list, keyed by event; setQuoteOffsets can replace
     * the map or set it to null.
     */
    private Map<Event, RecyclerViewOffset> quoteOffsets;
    /**
     * Selected events mapped to their index in the events-only list, shared with every event row
     * on bind.
     */
    private Map<Event, Integer> selectedEvents;
    @Nullable
    private EventBetPlacerUI betPlacer;

    @Nullable
    private EventsQuotesAdapter.StoredQuotes storedQuotes;

    private final WeakHandler handler;

    private boolean checkableState = false;

    /**
     * storedQuotes and betPlacer may be null; type selects the subscriptions behaviour that swipe
     * handling checks.
     */
    public EventsAdapter(FragmentActivity context, String lineType, List<Event> allEvents, @Nullable EventsQuotesAdapter.StoredQuotes storedQuotes, @Nullable EventBetPlacerUI betPlacer, Type type) {
        super(context, lineType);
        // The manager must exist before timeFilter and translationFilter are built, because
        // AbstractFilter copies its items in its constructor.
        stickyHeadersManager = new StickyHeadersManager<Event, LineCategoryView.Content>(allEvents) {
            @Override
            protected LineCategoryView.Content composeHeader(Event event) {
                return new LineCategoryView.Content(event.getSportKind(), event.getShortSportName());
            }

            @Override
            protected boolean areHeadersEqual(LineCategoryView.Content header1, LineCategoryView.Content header2) {
                // Two headers count as equal when their text matches, whatever their sport kind
                // id.
                return header1.getText().equals(header2.getText());
            }
        };
        selectedEvents = new HashMap<>();
        timeFilter = new EventsTimeFilter();
        this.storedQuotes = storedQuotes;
        this.betPlacer = betPlacer;
        quoteOffsets = new HashMap<>();
        // Only the live_line type gets a translation filter; getFilter makes the same test, so
        // other types never read this null field.
        if ("live_line".equals(lineType))
            translationFilter = new EventsTranslationFilter();
        this.type = type;
        showQuotes = false;
        handler = new WeakHandler();
        lastUpdate = System.currentTimeMillis();
    }

    public EventsAdapter(FragmentActivity context, String lineType, List<Event> allEvents, Type type) {
        this(context, lineType, allEvents, null, null, type);
    }

    /**
     * Replaces the shown list and also refreshes the filters' snapshots, so a later filter pass
     * starts from newEvents rather than the earlier list; stored quotes are rebuilt from the same
     * list.
     */
    public void update(List<Event> newEvents) {
        stickyHeadersManager.update(newEvents);
        storedQuotes = new EventsQuotesAdapter.StoredQuotes(newEvents);
        timeFilter.setAllEvents(newEvents);
        if (translationFilter != null)
            translationFilter.setAllEvents(newEvents);
        lastUpdate = System.currentTimeMillis();
        notifyDataSetChanged();
    }

    public void setCheckableState(boolean checkableState) {
        this.checkableState = checkableState;
        notifyDataSetChanged();
    }

    public boolean isCheckableState() {
        return checkableState;
    }

    /**
     * Returns a new list, so the caller can change it without touching the selection; its order is
     * that of the HashMap keys, not of the shown list.
     */
    public List<Event> getCheckedEvents() {
        return new ArrayList<>(selectedEvents.keySet());
    }

    public void clearCheckedEvents() {
        // Moves the selection into eventsToRestore, replacing anything already pending there; no
        // notify is issued here.
        eventsToRestore = new HashMap<>(selectedEvents);
        selectedEvents.clear();
    }

    /**
     * Selects every shown event as selectAll does, then moves that whole selection into
     * eventsToRestore and empties it, so a later restore or finalize covers every event.
     */
    public void clearAllEvents() {
        selectedEvents.clear();
        for (int i = 0; i < getEvents().size(); i++) {
            Event event = getEvents().get(i);
            selectedEvents.put(event, i);
        }

        eventsToRestore = new HashMap<>(selectedEvents);
        selectedEvents.clear();
    }

    public void showQuotes(boolean show) {
        showQuotes = show;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than the two constants; getItemViewType returns only
        // those.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM:
                View eventItemView = context.getLayoutInflater().inflate(R.layout.list_item_event, parent, false);
                holder = new EventViewHolder(eventItemView);
                break;
            case TYPE_HEADER:
                View headerView = context.getLayoutInflater().inflate(R.layout.list_item_event_header, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
        }
        return holder;
    }

    /**
     * Positions the manager marks as headers get TYPE_HEADER, and all others get TYPE_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_ITEM;
        if (stickyHeadersManager.isHeader(position))
            viewType = TYPE_HEADER;
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EventViewHolder) {
            EventViewHolder viewHolder = ((EventViewHolder) holder);
            viewHolder.bindItem(context, stickyHeadersManager.getItem(position), type, lineType,
                    selectedEvents, stickyHeadersManager, quoteOffsets, storedQuotes, betPlacer,
                    handler, firstBindingTimestamp, lastUpdate, showQuotes, checkableState);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = ((HeaderViewHolder) holder);
            viewHolder.bindItem(position);
        }
        // Runs for both holder kinds, after their own binding.
        stickyHeadersManager.bind(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return stickyHeadersManager.getItemCount();
    }

    /**
     * Each event maps to its index in getEvents(), which skips headers: for a joined list of a
     * header, event A and event B, A maps to 0 and B to 1.
     */
    @Override
    public void selectAll() {
        selectedEvents.clear();
        for (int i = 0; i < getEvents().size(); i++) {
            Event event = getEvents().get(i);
            selectedEvents.put(event, i);
        }
        notifyDataSetChanged();
    }

    @Override
    public void confirmChoice() {
    }

    public Map<Event, RecyclerViewOffset> getQuoteOffsets() {
        return quoteOffsets;
    }

    public void setQuoteOffsets(Map<Event, RecyclerViewOffset> quoteOffsets) {
        this.quoteOffsets = quoteOffsets;
    }

    public RecyclerViewOffset getQuoteOffset(Event event) {
        return quoteOffsets == null ? null : quoteOffsets.get(event);
    }

    /**
     * Builds the map on demand, because setQuoteOffsets can leave it null; any existing offset for
     * the event is overwritten.
     */
    public void setQuoteOffset(Event event, LinearLayoutManager quotesLayoutManager) {
        if (quoteOffsets == null)
            quoteOffsets = new HashMap<>();
        quoteOffsets.put(event, RecyclerViewOffset.instantiate(quotesLayoutManager));
    }

    /**
     * Only subscriptions mode acts here; getSwipeDirections gives no swipe direction in other
     * modes.
     */
    @Override
    public void onItemDismiss(int position) {
        if (type == Type.SUBSCRIPTIONS) {
            Event event = stickyHeadersManager.getItem(position);
            MeldalorApplication.getSubscriptionManager().removeEventSilently(event);
            // Removes the event from the manager's own list, then update recomputes the headers
            // from that same list.
            stickyHeadersManager.getItems().remove(event);
            stickyHeadersManager.update(stickyHeadersManager.getItems());
            if (eventsToRestore == null)
                eventsToRestore = new HashMap<>();
            // Remembers the joined-list position the event had; notifyItemRemoved then removes
            // that single row.
            eventsToRestore.put(event, position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Resubscribes every pending event and rebuilds the list from the subscription manager's
     * composed list instead of reinserting at the stored positions, then empties the pending map.
     */
    @Override
    public void onDismissedItemsRestore() {
        if (eventsToRestore != null && !eventsToRestore.isEmpty()) {
            for (Event event : eventsToRestore.keySet()) {
                MeldalorApplication.getSubscriptionManager().addItem(new SubscriptionManager.Item(event));
            }
            stickyHeadersManager.update(MeldalorApplication.getSubscriptionManager().composeEventsList());
            eventsToRestore.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Unsubscribes the pending events only when the given object is an UnsubscribeCallback; the
     * pending map is cleared either way, so with any other object the events are simply dropped.
     */
    @Override
    public void onDismissedItemsFinalize(Object unsubscriber) {
        if (eventsToRestore != null && !eventsToRestore.isEmpty()) {
            if (unsubscriber instanceof SubscriptionFragment.UnsubscribeCallback) {
                SubscriptionFragment.UnsubscribeCallback callback = (SubscriptionFragment.UnsubscribeCallback) unsubscriber;
                for (Event event : eventsToRestore.keySet()) {
                    callback.unsubscribe(event);
                }
            }
            eventsToRestore.clear();
        }
    }

    /**
     * Allows left swipes only, and only in subscriptions mode; 0 disables swiping.
     */
    @Override
    public int getSwipeDirections(int position) {
        return type == Type.SUBSCRIPTIONS ? ItemTouchHelper.LEFT : 0;
    }

    /**
     * The same threshold applies to every position.
     */
    @Override
    public float getSwipeThreshold(int position) {
        return 0.75f;
    }

    /**
     * live_line lists filter by translation kind, and all other lists filter by time.
     */
    @Override
    public Filter getFilter() {
        if ("live_line".equals(lineType))
            return translationFilter;
        else
            return timeFilter;
    }

    /**
     * Events only, headers excluded
     */
    @Override
    public List<Event> getEvents() {
        return stickyHeadersManager.getItems();
    }

    /**
     * Works for header and event positions alike: an event gives its sport kind, a header gives
     * its sport kind id, and anything else gives 0.
     */
    @Override
    public int getSportKindId(int position) {
        Object listItem = stickyHeadersManager.getItemOrHeader(position);
        return listItem instanceof Event
                ? ((Event) listItem).getSportKind()
                : listItem instanceof LineCategoryView.Content
                ? ((LineCategoryView.Content) listItem).getSportKindId() : 0;
    }

    /**
     * Converts an index in the events-only list to the matching position in the joined list with
     * headers; if the manager is null, the index is returned unchanged.
     */
    @Override
    public int getEventIndexInList(int eventListPosition) {
        return stickyHeadersManager != null
                ? stickyHeadersManager.getItemPositionInJoinedList(eventListPosition) : eventListPosition;
    }

    /**
     * Row for a sport header; ButterKnife binds its title view in the constructor.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.category)
        LineCategoryView title;

        View itemView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
        }

        /**
         * Shows the header that the manager holds for this joined-list position.
         */
        public void bindItem(int position) {
            title.setContent(stickyHeadersManager.getHeader(position));
        }
    }

    /**
     * The snapshot in allEvents is taken when the filter is built in the constructor and is
     * replaced with a fresh copy on every update().
     */
    private abstract class AbstractFilter extends Filter {
        /**
         * Copy of the items list taken when the filter is created or the adapter is updated
         */
        protected volatile List<Event> allEvents;

        private AbstractFilter() {
            allEvents = new ArrayList<>(stickyHeadersManager.getItems());
        }

        /**
         * Copies the list, so later changes to the caller's list don't affect filtering.
         */
        void setAllEvents(List<Event> events) {
            allEvents = new ArrayList<>(events);
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // The filtered events replace the manager's list, which recomputes the headers; the
            // allEvents snapshot is kept, so a later constraint filters the full list again.
            stickyHeadersManager.update((List<Event>) results.values);
            notifyDataSetChanged();
        }
    }

    private class EventsTranslationFilter extends AbstractFilter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Reads the constraint as the JSON value of a translation filter; a null lookup result
            // or ALL keeps every event.
            LineHelper.TranslationFilter translationFilter = LineHelper.TranslationFilter.getFilterByJsonValue(constraint.toString());
            List<Event> filteredList = new ArrayList<>();
            for (Event event : allEvents) {
                if (translationFilter == null || translationFilter == LineHelper.TranslationFilter.ALL) {
                    filteredList.add(event);
                    continue;
                }
                // An event passes when its translation info has the kind the filter asks for:
                // video, radio or match centre.
                boolean eventFitsFilter =
                        (translationFilter == LineHelper.TranslationFilter.TRANSLATION_VIDEO && event.getTranslationInfo().isVideo())
                                || (translationFilter == LineHelper.TranslationFilter.TRANSLATION_RADIO && event.getTranslationInfo().isRadio())
                                || (translationFilter == LineHelper.TranslationFilter.TRANSLATION_MATCH_CENTER && event.getTranslationInfo().isMatchCenter());
                if (eventFitsFilter)
                    filteredList.add(event);
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }
    }

    private class EventsTimeFilter extends AbstractFilter {

        /**
         * Latest event time allowed by the last filter pass.
         */
        long minTime;

        private EventsTimeFilter() {
            super();
            minTime = Long.MAX_VALUE;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Event> filteredList = new ArrayList<>();
            // Reads the constraint as a time in the same units as Event.getTime(); for "1500",
            // events with time 1500 or earlier are kept.
            try {
                minTime = Long.parseLong(constraint.toString());
            } catch (Exception e) {
                // An unparsable constraint sets no limit, so every event passes, because no time
                // exceeds Long.MAX_VALUE.
                minTime = Long.MAX_VALUE;
            }
            for (Event event : allEvents) {
                if (event.getTime() <= minTime)
                    filteredList.add(event);
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }
    }
}

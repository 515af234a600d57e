/*
 * Feeds a RecyclerView with sport events for a tablet line screen, keeping one flat, sorted list
 * of shown events inside an inner Filter. update walks sport kinds, sports and events, records
 * each event in allEvents, then adds or removes rows in filteredEvents. Which rows stay is set by
 * the live-translation or time constraint plus optional sport-kind and favorites filters, and the
 * RecyclerView is told item by item or through a posted full refresh. Each bound holder redraws
 * its row from its event and the LineManager. A BiMap from holder to event lets cart callbacks and
 * updates reach the row that currently shows a given event, and two sets record which events are
 * expanded and which just toggled.
 */
package com.elsaren.ui.adapter.tablet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.badoo.mobile.util.WeakHandler;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Sport;
import com.elsaren.model.line.SportKind;
import com.elsaren.ui.adapter.helper.EventsCatalog;
import com.elsaren.ui.fragment.ReadyBetFragment;
import com.elsaren.ui.fragment.helper.CartCallback;
import com.elsaren.ui.fragment.helper.QuotesOnClickListener;
import com.elsaren.ui.fragment.helper.TimerCallback;
import com.elsaren.ui.fragment.helper.commons.LineHelper;
import com.elsaren.ui.view.AutoResizeTextView;
import com.elsaren.ui.view.FavoriteButton;
import com.elsaren.ui.view.LineCategoryView;
import com.elsaren.ui.view.tablet.TablesContainer;
import com.elsaren.util.Cart;
import com.elsaren.util.LineManager;
import com.elsaren.util.TimeFilterMessage;
import com.elsaren.util.UiUtil;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LineAdapter extends RecyclerView.Adapter<LineAdapter.EventViewHolder> implements Filterable, EventsCatalog,
    CartCallback {
    private final Activity context;
    private final LineManager lineManager;
    private final QuotesOnClickListener clickListener;
    private final LineHelper.FavoritesCallback favoritesCallback;

    private Map<Integer, SportKind> sportKindsById;
    /**
     * Filled by update and read by getTitle; entries are overwritten by id and never removed here.
     */
    private Map<Integer, Sport> sportsById;
    /**
     * Maps each holder to the event it last drew. forcePut in redrawItem keeps it one-to-one, so
     * inverse() gives the holder that shows an event, or null when no row shows it.
     */
    private BiMap<EventViewHolder, Event> eventByContainer;
    /**
     * Events whose rows show all quote tables instead of only the main quotes.
     */
    private Set<Event> expandedEvents;
    /**
     * Events whose expanded state changed since their row was last drawn. redrawItem passes this
     * flag to the table container and then removes the event, so each flag is used once.
     */
    private Set<Event> changedStateEvents;

    /**
     * Rebuilt by finalizeFiltering from the sorted allEvents, so its insertion order follows event
     * order.
     */
    private Set<Integer> sportKindIds;

    private final WeakHandler handler;
    private final LineFilter filter;

    private View headerBackground;

    public LineAdapter(@NonNull Activity context, @NonNull LineManager lineManager,
                       @NonNull LineHelper.FavoritesCallback favoritesCallback,
                       QuotesOnClickListener clickListener, List<SportKind> sportKinds) {
        this.context = context;
        this.lineManager = lineManager;
        this.clickListener = clickListener;
        this.favoritesCallback = favoritesCallback;
        sportKindsById = new HashMap<>();
        sportsById = new HashMap<>();
        eventByContainer = HashBiMap.create();
        expandedEvents = new HashSet<>();
        changedStateEvents = new HashSet<>();
        sportKindIds = new LinkedHashSet<>();
        handler = new WeakHandler();
        // Live lines filter by translation type, and every other line type filters by time.
        filter = "live".equals(lineManager.getLineType()) ? new TranslationsFilter()
            : new TimeFilter();
        // The first load runs with shouldNotifyDataSetChanged false, so initial events are
        // announced one by one with notifyItemInserted.
        update(sportKinds);
    }

    public void update() {
        // Re-applies the filters to the sport kinds of the previous update, which redraws rows
        // that still qualify and adds or removes the others.
        if (filter.sportKinds != null) {
            filter.update(filter.sportKinds);
        }
    }

    public void update(List<SportKind> sportKinds) {
        filter.update(sportKinds);
    }

    /**
     * Removes events from list of adapter's events.
     *
     * @param events list of events to remove
     */
    public void removeEvents(Collection<Event> events) {
        // Unlike removals made during update, this also drops the events from allEvents, so later
        // filtering no longer sees them.
        filter.remove(events);
    }

    /**
     * Removes all favorite events that are not among the adapter's top-level events.
     */
    public void removeOutdatedFavorites() {
        // Keeps only favorites that are top-level events present in allEvents. For example, if
        // favorites hold ids 10 and 11 and only 10 is loaded, 11 is removed; favorites of child
        // events never enter the set and are removed too.
        if (filter.allEvents != null) {
            Set<Integer> idsToRetain = new HashSet<>();
            for (Event event : filter.allEvents) {
                //Filtering all events in the adapter for favorite, and storing their ids the Set
                if (event.getParentId() == 0 && favoritesCallback.getFavorites()
                    .contains(event, lineManager.getLineType())) {
                    idsToRetain.add(event.getId());
                }
            }
            //Removing all favorites that are not in the 'idsToRetain'
            favoritesCallback.getFavorites().retainAll(idsToRetain, lineManager.getLineType());
        }
    }

    public Set<Integer> getSportKindIds() {
        return sportKindIds;
    }

    @Override
    public List<Event> getEvents() {
        return filter.getFilteredEvents();
    }

    @Override
    public int getSportKindId(int position) {
        // position indexes the filtered list, so a position outside it throws from List.get.
        return filter.getFilteredEvents().get(position).getSportKind();
    }

    @Override
    public int getEventIndexInList(int eventIndex) {
        // Rows map one-to-one to events here, so the index is returned unchanged.
        return eventIndex;
    }

    public void setFilterBySportKind(int filteredSportKindId, boolean updateImmediately) {
        // The sport-kind and favorites filters exclude each other. The other filter is turned off
        // first without a refresh, so only the second call can trigger the update.
        filter.setFavoritesFilter(false, false);
        filter.setFilteredSportKindId(filteredSportKindId, updateImmediately);
    }

    public void setFilterByFavorites(boolean updateImmediately) {
        filter.setFilteredSportKindId(-1, false);
        filter.setFavoritesFilter(true, updateImmediately);
    }

    /**
     * Both filters are cleared, and at most one refresh runs, through the last call.
     */
    public void unsetFilters(boolean updateImmediately) {
        filter.setFavoritesFilter(false, false);
        filter.setFilteredSportKindId(-1, updateImmediately);
    }

    public int getFilterBySportKind() {
        // -1 means no sport-kind filter is active.
        return filter.getFilteredSportKindId();
    }

    public boolean hasFilterByFavorites() {
        return filter.hasFavoritesFilter();
    }

    //RecyclerView part:

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because the RecyclerView attaches it itself.
        View view = context.getLayoutInflater().inflate(R.layout.list_item_event_tablet, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public int getItemCount() {
        return filter.getFilteredEvents().size();
    }

    public View getHeaderBackground() {
        return headerBackground;
    }

    private Event getEvent(int position) {
        // Returns null instead of throwing for positions outside the filtered list.
        return (0 <= position && position < getItemCount()) ? filter.getFilteredEvents().get(position) : null;
    }

    private String formatDate(Event event) {
        Date date;
        // When there is no start timestamp, the date string is parsed as day.month hour:minute; a
        // string that does not parse is returned as it is.
        if (event.getStartTimestamp() == null) {
            try {
                date = new SimpleDateFormat("dd.MM HH:mm").parse(event.getDate());
            } catch (ParseException e) {
                return event.getDate();
            }
        } else {
            date = new Date(event.getStartTimestamp());
        }
        Calendar today = Calendar.getInstance();
        Calendar eventDate = Calendar.getInstance();
        eventDate.setTime(date);
        // Only day of month and month are compared, so the year does not matter, including for
        // dates parsed without one. An event at 14:05 today gives the Today and At strings
        // followed by 14:05. An event on another day gives something like 5 March, the At string
        // and 14:05.
        return (today.get(Calendar.DATE) == eventDate.get(Calendar.DATE)
            && today.get(Calendar.MONTH) == eventDate.get(Calendar.MONTH))
            ? (context.getString(R.string.general_Today) + " " + context.getString(R.string.general_At) + " "
            + new SimpleDateFormat("HH:mm").format(date))
            : (new SimpleDateFormat("d MMMM").format(date) + " " + context.getString(R.string.general_At)
            + " " + new SimpleDateFormat("HH:mm").format(date));
    }

    private LineCategoryView.Content getTitle(int position) {
        Event event = filter.getFilteredEvents().get(position);
        Sport sport;
        // An unknown sport id falls back to an empty Sport, so the title holds only that sport's
        // default name and no bold kind prefix.
        if (sportsById.containsKey(event.getSportId())) {
            sport = sportsById.get(event.getSportId());
        } else {
            sport = new Sport();
        }
        // The sport kind name is bold and upper case, and two non-breaking spaces follow it, for
        // example "<b>FOOTBALL</b>&nbsp;&nbsp;Premier".
        return new LineCategoryView.Content(event.getSportKind(), (sport.getSportKind() == null ? ""
            : ("<b>" + sport.getSportKind().toUpperCase() + "</b>&nbsp;&nbsp;")) + sport.getName());
    }

    /**
     * The position form draws the row and also decides whether it shows the category header.
     */
    private void redrawItem(EventViewHolder holder, int position) {
        Event event = getEvent(position);

        redrawItem(holder, event);

        // The category title is shown only for the first event of each sport
        if (position != 0 && (event.getSportId() == getEvent(position - 1).getSportId())) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setContent(getTitle(position));
            holder.title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws one row from an event. It runs both on bind and from the filter's update for rows
     * already on screen, so each view it touches is set in every branch to clear state left by a
     * recycled row.
     */
    private void redrawItem(EventViewHolder holder, final Event event) {
        // A child event is drawn as main when the LineManager says it is independent. Other child
        // rows get the item background, an indent and smaller text, and their event container is
        // hidden.
        boolean mainEvent = event.getParentId() == 0 || lineManager.isEventIndependent(event);

        holder.root.setBackgroundResource(mainEvent ? android.R.color.white : R.color.item_background);

        holder.eventContainer.setVisibility(mainEvent ? View.VISIBLE : View.GONE);

        // The same indent goes on the name, details and live container so that child rows line up.
        int parentTitleMargin = mainEvent ? 0 : (int) context.getResources().getDimension(R.dimen.list_item_margin);
        ((LinearLayout.LayoutParams) holder.name.getLayoutParams()).leftMargin = parentTitleMargin;
        ((LinearLayout.LayoutParams) holder.details.getLayoutParams()).leftMargin = parentTitleMargin;
        ((LinearLayout.LayoutParams) holder.liveEventContainer.getLayoutParams()).leftMargin = parentTitleMargin;

        if (mainEvent) {
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) context.getResources().getDimension(R.dimen.list_primary_font_size));
            holder.name.setText(event.getFullName());
        } else {
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) context.getResources().getDimension(R.dimen.list_secondary_font_size));
            // Child rows add the score after the name; for example, name Set 1 and score 2:1 give
            // Set 1 2:1.
            holder.name.setText(
                TextUtils.isEmpty(event.getScore()) ? event.getFullName() :
                    String.format("%s %s", event.getFullName(), event.getScore()));
        }

        // When the name text is empty, it falls back to the team names: one team when the other is
        // null, otherwise both through the VS format string.
        if (TextUtils.isEmpty(holder.name.getText().toString())) {
            if (event.getTeam1() == null) {
                holder.name.setText(event.getTeam2());
            } else
            if (event.getTeam2() == null) {
                holder.name.setText(event.getTeam1());
            } else {
                holder.name.setText(String.format(context.getString(R.string.string_VS),
                    event.getTeam1(), event.getTeam2()));
            }
        }

        if (!TextUtils.isEmpty(event.getScore()) && mainEvent) {
            holder.score.setText(event.getScore());
            holder.score.setVisibility(View.VISIBLE);
        } else {
            holder.score.setVisibility(View.GONE);
        }

        // The start-date line is shown only for main rows of events that are not live and have a
        // date, and it is tinted with the sport kind's color.
        if (mainEvent && !event.isLive() && !TextUtils.isEmpty(event.getDate())) {
            int timerColor = ContextCompat.getColor(context, UiUtil.getColorResId(event.getSportKind()));

            holder.timerLine.setTextColor(timerColor);
            holder.timerLine.setVisibility(View.VISIBLE);
            holder.timerLine.setText(event.getDate());
            holder.timerIconLine.setColorFilter(timerColor, PorterDuff.Mode.MULTIPLY);
            holder.timerIconLine.setVisibility(View.VISIBLE);
            holder.lineEventContainer.setVisibility(View.VISIBLE);
        } else {
            holder.lineEventContainer.setVisibility(View.GONE);
        }

        // Details use INVISIBLE rather than GONE when empty, so the row keeps the space for them.
        String comment = lineManager.getFullComment(event, event.getTranslationInfo().isOn());
        if (comment != null && !comment.trim().equals("")) {
            holder.details.setText(comment);
            holder.details.setVisibility(View.VISIBLE);
        } else {
            holder.details.setVisibility(View.INVISIBLE);
        }

        String timerValue = event.getTimer();
        // The running ticker is stopped when the holder's stored event is not the event being
        // drawn.
        if (holder.event != event && holder.timerUpdater != null) {
            holder.timerUpdater.stop();
        }
        // Only timer strings starting with U, D or S start the ticker. It gets the milliseconds
        // since the event's timer was last updated; any other value hides the timer and its icon.
        if (!TextUtils.isEmpty(timerValue) &&
            (timerValue.charAt(0) == 'U' || timerValue.charAt(0) == 'D' || timerValue.charAt(0) == 'S')) {
            int timerColor = ContextCompat.getColor(context, UiUtil.getColorResId(event.getSportKind()));
            holder.timer.setTextColor(timerColor);
            holder.timer.setVisibility(View.VISIBLE);
            holder.timerIcon.setColorFilter(timerColor, PorterDuff.Mode.MULTIPLY);
            holder.timerIcon.setVisibility(View.VISIBLE);
            holder.getTimerUpdater().start(timerValue, System.currentTimeMillis() - event.getTimerLastUpdate());
        } else {
            holder.timer.setVisibility(View.GONE);
            holder.timerIcon.setVisibility(View.GONE);
        }

        // The video or radio icon shows only while a translation is on, and video takes priority
        // when both flags are set.
        if (event.getTranslationInfo().isOn()) {
            if (event.getTranslationInfo().isVideo()) {
                holder.iconVideo.setVisibility(View.VISIBLE);
                holder.iconRadio.setVisibility(View.GONE);
            } else if (event.getTranslationInfo().isRadio()) {
                holder.iconVideo.setVisibility(View.GONE);
                holder.iconRadio.setVisibility(View.VISIBLE);
            } else {
                holder.iconVideo.setVisibility(View.GONE);
                holder.iconRadio.setVisibility(View.GONE);
            }
        } else {
            holder.iconVideo.setVisibility(View.GONE);
            holder.iconRadio.setVisibility(View.GONE);
        }

        holder.iconMatchCenter.setVisibility(event.getTranslationInfo().isMatchCenter() ? View.VISIBLE : View.GONE);

        if (!event.isBlocked()) {
            holder.name.setTextColor(Color.BLACK);
            holder.iconLock.setVisibility(View.GONE);
        } else {
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.locked_event_text));
            holder.iconLock.setVisibility(View.VISIBLE);
        }

        // Child rows never show the lock, even when blocked, although their name still takes the
        // locked color set above.
        if (!mainEvent) {
            holder.iconLock.setVisibility(View.GONE);
        }

        // The listener is replaced on each redraw, so a recycled row reports the event it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSportEventClick(event);
                }
            }
        });

        //Hiding the live container when none of its children is visible
        boolean isLiveContainerVisible = false;
        for (int i = 0; i < holder.liveEventContainer.getChildCount(); i++) {
            if (holder.liveEventContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                isLiveContainerVisible = true;
                break;
            }
        }
        holder.liveEventContainer.setVisibility(isLiveContainerVisible ? View.VISIBLE : View.GONE);

        TablesContainer container = holder.getTableContainer();
        container.setQuotesClickListener(clickListener);
        container.setMainContainerClickListener(holder);

        // Expanded rows show every table the LineManager has for the event, and the others show
        // only main quotes. The changed-state flag tells the container that the expansion has just
        // toggled.
        if (expandedEvents.contains(event)) {
            container.showAllQuotes(event, lineManager.getTables(event.getId()), lineManager,
                changedStateEvents.contains(event));
        } else {
            container.showMainQuotes(event, lineManager, changedStateEvents.contains(event));
        }
        changedStateEvents.remove(event);
        holder.addToFavoritesButton
            .setFavorite(favoritesCallback.getFavorites().contains(holder.event, lineManager.getLineType()), false);

        // The icon strip is hidden only when all four icons are hidden, so this must come after
        // each icon's visibility is set above.
        holder.iconRoot.setVisibility(holder.iconVideo.getVisibility() == View.VISIBLE
            || holder.iconRadio.getVisibility() == View.VISIBLE
            || holder.iconLock.getVisibility() == View.VISIBLE
            || holder.iconMatchCenter.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        //Remembering which event this view holder displays
        eventByContainer.forcePut(holder, event);
    }

    /**
     * If the event is not in the filtered list, the state is still recorded and applies when its
     * row is drawn later.
     */
    public void expandEvent(Event event) {
        expandedEvents.add(event);
        changedStateEvents.add(event);
        notifyItemChanged(getEvents().indexOf(event));
    }

    public void collapseEvent(Event event) {
        expandedEvents.remove(event);
        changedStateEvents.add(event);
        notifyItemChanged(getEvents().indexOf(event));
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
    //CartCallback

    @Override
    public void cartBetAdded(Cart cart, Bet bet) {
        Event event = bet.getEvent();
        // Finds the row that currently shows the bet's event; when none does, no pick state is set
        // here.
        EventViewHolder holder = eventByContainer.inverse().get(event);

        // The pick reflects both the main cart and the tracker cart, so a quote can be shown as
        // picked, tracked, or both.
        boolean isCartBet = MeldalorApplication.getCart().containsBet(bet);
        boolean isTrackedBet = MeldalorApplication.getTrackerCart().containsBet(bet);
        if (holder != null) {
            // Variant quotes are identified by quote id plus their parameter value read as an
            // integer, so a non-numeric parameter makes Integer.valueOf throw.
            if (bet.getQuote().isVariant()) {
                holder.getTableContainer()
                    .setPickState(bet.getQuote().getId(), Integer.valueOf(bet.getQuote().getParamValue()), isCartBet,
                        isTrackedBet);
            } else {
                holder.getTableContainer().setPickState(bet.getQuote().getId(), isCartBet, isTrackedBet);
            }
        }
    }

    @Override
    public void cartBetRemoved(Cart cart, Bet bet) {
        Event event = bet.getEvent();
        EventViewHolder holder = eventByContainer.inverse().get(event);
        boolean isTrackedBet = MeldalorApplication.getTrackerCart().containsBet(bet);
        if (holder != null) {
            // A removed bet is no longer marked as in the cart, but it can still show as tracked.
            holder.getTableContainer().setPickState(bet.getQuote().getId(), false, isTrackedBet);
        }
    }

    @Override
    public void cartBetReplaced(Cart cart, Bet oldBet, Bet newBet) {
        // Removing before adding leaves the new bet's pick in place when both bets share a quote
        // id.
        cartBetRemoved(cart, oldBet);
        cartBetAdded(cart, newBet);
    }

    /**
     * Holds one row's views and answers callbacks from its table container, favorite button and
     * timer. Its event field is set by bindItem before every redraw.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder
        implements TablesContainer.OnMainContainerClickListener, FavoriteButton.OnFavoriteChangeListener,
        TimerCallback.TimerUpdatable {

        @Bind(R.id.event_container)
        View eventContainer;
        @Bind(R.id.category)
        LineCategoryView title;
        @Bind(R.id.root)
        View root;
        @Bind(R.id.text)
        TextView name;
        @Bind(R.id.live_event_container)
        LinearLayout liveEventContainer;
        @Bind(R.id.line_event_container)
        LinearLayout lineEventContainer;
        @Bind(R.id.event_score)
        TextView score;
        @Bind(R.id.timer)
        TextView timer;
        @Bind(R.id.timer_icon)
        ImageView timerIcon;
        @Bind(R.id.timer_line)
        TextView timerLine;
        @Bind(R.id.timer_icon_line)
        ImageView timerIconLine;
        @Bind(R.id.icon_root)
        View iconRoot;
        @Bind(R.id.icon_match_center)
        ImageView iconMatchCenter;
        @Bind(R.id.icon_lock)
        ImageView iconLock;
        @Bind(R.id.icon_video)
        ImageView iconVideo;
        @Bind(R.id.icon_radio)
        ImageView iconRadio;
        @Bind(R.id.details)
        AutoResizeTextView details;
        @Bind(R.id.table)
        TablesContainer tableContainer;
        @Bind(R.id.add_to_favorites_btn)
        FavoriteButton addToFavoritesButton;

        private Event event;
        private TimerCallback.Updater timerUpdater;
        /**
         * Shadows the inherited itemView with the same view passed to the constructor.
         */
        private View itemView;

        public EventViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills all @Bind fields here, before the table container and details view
            // below are set up.
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;

            tableContainer.setCart(MeldalorApplication.getCart());
            tableContainer.setTrackerCart(MeldalorApplication.getTrackerCart());

            // Converts 9 dp to pixels as the lower bound for auto-resizing the details text.
            details.setMinTextSize(UiUtil.dpToPx(9.0F, context));
        }

        @Override
        public void onEventScreenRequested(Event event) {
            if (clickListener != null) {
                clickListener.onSportEventClick(event);
            }
        }

        @Override
        public void onExpanded(Event event) {
            // Toggles expansion. Collapsing always works, but expanding works only when the
            // LineManager has tables for the event; either way the event is marked changed and
            // this row is redrawn.
            if (expandedEvents.contains(event)) {
                changedStateEvents.add(event);
                expandedEvents.remove(event);
                notifyItemChanged(getAdapterPosition());
            } else if (lineManager.hasTables(event.getId())) {
                changedStateEvents.add(event);
                expandedEvents.add(event);
                notifyItemChanged(getAdapterPosition());
            }
        }

        @Override
        public void onFavoriteChanged(FavoriteButton buttonView, boolean favorite) {
            // Only top-level events reach the favorites callback; on a child row, toggling only
            // changes the button.
            if (event.getParentId() == 0) {
                if (favorite) {
                    favoritesCallback.onFavoriteAdded(event);
                } else {
                    favoritesCallback.onFavoriteRemoved(event);
                }
            }
        }

        @OnClick(R.id.add_to_favorites_btn_container)
        public void changeFavorite() {
            addToFavoritesButton.setFavorite(!addToFavoritesButton.isFavorite());
        }


        public void bindItem(int position) {
            // The event is stored before the redraw, because redrawItem reads holder.event for the
            // favorite state and for the timer check.
            event = getEvent(position);
            addToFavoritesButton.setOnFavoriteChangeListener(EventViewHolder.this);
            redrawItem(this, position);
        }

        public TablesContainer getTableContainer() {
            return tableContainer;
        }

        public TimerCallback.Updater getTimerUpdater() {
            // The updater is created on first use and kept for the life of the holder, using the
            // adapter's handler.
            if (timerUpdater == null) {
                timerUpdater = TimerCallback.get(handler).create(this);
                timerUpdater.forceUpdates(true);
            }
            return timerUpdater;
        }

        @Override
        public void onTimerUpdate(long newCheckpoint) {
            // newCheckpoint is in milliseconds; for example, 125000 gives 125 seconds, shown as
            // 2:05. Locale.US keeps the digits ASCII.
            long seconds = newCheckpoint / 1000;
            timer.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        }

        @Override
        public void onTimerError(Exception e) {
            // INVISIBLE rather than GONE keeps the row layout from shifting when the timer fails.
            timer.setVisibility(View.INVISIBLE);
            timerIcon.setVisibility(View.INVISIBLE);
        }
    }


    //Filter part

    private abstract class LineFilter extends Filter {
        /**
         * Sport kinds from the last update, stored at its end. The setters re-filter only when
         * this is not null.
         */
        protected List<SportKind> sportKinds;
        /**
         * Every event seen across updates, until remove(events) drops it. filteredEvents is the
         * subset the RecyclerView shows.
         */
        protected List<Event> allEvents = new ArrayList<>();
        protected List<Event> filteredEvents = new ArrayList<>();
        /**
         * Read only while shouldFilterBySportKindId is true; turning the filter off leaves the old
         * id here.
         */
        protected int filteredSportKindId = -1;
        protected boolean shouldFilterFavorites = false;
        protected boolean shouldFilterBySportKindId;
        /**
         * Switches update from item-by-item notices to one posted full refresh. Only the setters
         * turn it on, and only around their own update call.
         */
        protected boolean shouldNotifyDataSetChanged = false;

        /**
         * Posted through the handler, so sorting, the sport kind id rebuild and
         * notifyDataSetChanged run later on the handler's thread.
         */
        protected Runnable dataSetChangedNotifier = new Runnable() {
            @Override
            public void run() {
                finalizeFiltering();
                notifyDataSetChanged();
            }
        };

        public List<Event> getFilteredEvents() {
            return filteredEvents;
        }

        public synchronized void setFavoritesFilter(boolean shouldFilterFavorites, boolean updateImmediately) {
            this.shouldFilterFavorites = shouldFilterFavorites;
            if (sportKinds != null && updateImmediately) {
                shouldNotifyDataSetChanged = true;
                update(sportKinds);
                shouldNotifyDataSetChanged = false;
            }
        }

        public synchronized void setFilteredSportKindId(int filteredSportKindId, boolean updateImmediately) {
            // -1 turns the sport-kind filter off and keeps the previous id stored.
            if (filteredSportKindId == -1) {
                shouldFilterBySportKindId = false;
            } else {
                shouldFilterBySportKindId = true;
                this.filteredSportKindId = filteredSportKindId;
            }
            if (sportKinds != null && updateImmediately) {
                shouldNotifyDataSetChanged = true;
                update(sportKinds);
                shouldNotifyDataSetChanged = false;
            }
        }

        public boolean hasFavoritesFilter() {
            return shouldFilterFavorites;
        }

        public int getFilteredSportKindId() {
            return shouldFilterBySportKindId ? filteredSportKindId : -1;
        }

        /**
         * Compares the incoming tree with filteredEvents. Events that now qualify and were missing
         * are added, shown events that no longer qualify are removed, and shown rows that still
         * qualify are redrawn in place.
         */
        public synchronized void update(List<SportKind> sportKinds) {
            EventBus.getDefault().post(new ReadyBetFragment.OnTabletAdapterUpdateEvent());

            Map<Event, EventViewHolder> containerByEvent = eventByContainer.inverse();
            List<Event> addedEvents = new ArrayList<>();
            List<Event> removedEvents = new ArrayList<>();
            for (SportKind sportKind : sportKinds) {
                //Filling the structure, that mapping unique sportKindIds
                sportKindsById.put(sportKind.getId(), sportKind);
                for (Sport sport : sportKind.getSports().values()) {
                    //Filling the structure, that mapping unique sportIds
                    sportsById.put(sport.getId(), sport);
                    for (Event event : sport.getEvents().values()) {
                        //Skipping child line events that have neither main quotes nor tables to show
                        if ("line".equals(lineManager.getLineType()) && event.getMainQuotes()
                            .isEmpty() && !event.hasTables() && event.getParentId() != 0) {
                            continue;
                        }

                        // contains relies on Event equality and scans the list, so an event seen
                        // in an earlier update is not added twice.
                        if (!allEvents.contains(event)) {
                            allEvents.add(event);
                        }

                        if (satisfiesConstraint(event)) {
                            // The sport-kind filter tests the id of the enclosing SportKind, not a
                            // field of the event.
                            boolean satisfiesSportIdFilter = !shouldFilterBySportKindId || (sportKind.getId() ==
                                filteredSportKindId);
                            boolean satisfiesFavsFilter = !shouldFilterFavorites ||
                                favoritesCallback.getFavorites().contains(event, lineManager.getLineType());
                            boolean satisfiesFilters = satisfiesSportIdFilter && satisfiesFavsFilter;
                            if (filteredEvents.contains(event)) {
                                if (satisfiesFilters) {
                                    if (containerByEvent.containsKey(event)) {
                                        // A row is redrawn only if some holder is currently mapped
                                        // to the event.
                                        redrawItem(containerByEvent.get(event), event);
                                    }
                                } else {
                                    removedEvents.add(event);
                                }
                            } else {
                                if (satisfiesFilters) {
                                    addedEvents.add(event);
                                }
                            }
                        } else {
                            if (filteredEvents.contains(event)) {
                                removedEvents.add(event);
                            }
                        }
                    }
                }
            }

            // In full-refresh mode the lists are only edited in place, and sorting and
            // notifyDataSetChanged follow when the handler runs the notifier.
            if (shouldNotifyDataSetChanged) {
                for (Event event : addedEvents) {
                    filteredEvents.add(event);
                }
                for (Event event : removedEvents) {
                    filteredEvents.remove(event);
                }
                handler.post(dataSetChangedNotifier);
            } else {
                // Incremental mode merges and sorts, then announces each insert at its final index
                // and also refreshes the row after it, whose header may now be hidden. For
                // example, an insert landing at index 3 of 11 rows notifies insert 3 and change 4.
                filteredEvents.addAll(addedEvents);
                Collections.sort(filteredEvents, lineManager.getEventComparator());
                for (Event event : addedEvents) {
                    int index = filteredEvents.indexOf(event);
                    notifyItemInserted(index);
                    if (index < filteredEvents.size() - 1) {
                        notifyItemChanged(index + 1);
                    }
                }
                // Removals here keep the events in allEvents, so they can qualify again in a later
                // update.
                remove(removedEvents, false);
                // An empty list posts the current time filter value on the EventBus.
                if (filteredEvents.size() == 0) {
                    EventBus.getDefault().post(new TimeFilterMessage(MeldalorApplication.getTimeFilterValue()));
                }
            }
            // Stored last, so re-filtering from the setters reuses these sport kinds.
            this.sportKinds = sportKinds;
        }

        public synchronized void remove(Collection<Event> events) {
            remove(events, true);
        }

        /**
         * For each event that is still shown, decides before removing it whether the row that
         * moves into its index needs a redraw. When the removed row's title differs from the row
         * above, it carried the header, which may have to appear on the next row; index 0 always
         * triggers the redraw.
         */
        private synchronized void remove(Collection<Event> events, boolean fromAllEvents) {
            for (Event event : events) {
                if (fromAllEvents) {
                    allEvents.remove(event);
                }
                int index = filteredEvents.indexOf(event);
                if (index >= 0) {
                    boolean shouldChangeNextItem;
                    if (index > 0) {
                        LineCategoryView.Content betTitle = getTitle(index);
                        LineCategoryView.Content prevBetTitle = getTitle(index - 1);
                        shouldChangeNextItem = !betTitle.getText().equals(prevBetTitle.getText());
                    } else {
                        shouldChangeNextItem = true;
                    }
                    filteredEvents.remove(index);
                    notifyItemRemoved(index);
                    if (shouldChangeNextItem) {
                        // After the removal, index points at the row that took the removed row's
                        // place.
                        notifyItemChanged(index);
                    }
                }
            }
            finalizeFiltering();
        }

        /**
         * Sorts both lists with the LineManager comparator and rebuilds sportKindIds from all
         * events passing the time or translation constraint, without regard to the sport-kind and
         * favorites filters.
         */
        private synchronized void finalizeFiltering() {
            Collections.sort(allEvents, lineManager.getEventComparator());
            Collections.sort(filteredEvents, lineManager.getEventComparator());
            sportKindIds.clear();
            for (Event event : allEvents) {
                if (satisfiesConstraint(event)) {
                    //-2 stands for the favorites entry
                    if (favoritesCallback.getFavorites().contains(event, lineManager.getLineType())) {
                        sportKindIds.add(-2);
                    }
                    sportKindIds.add(event.getSportKind());
                }
            }
        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence constraint) {
            applyConstraint(constraint);
            List<Event> filteredEvents = composeFilteredEvents();
            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredEvents;
            filterResults.count = filteredEvents.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            finalizeFiltering();
            // The new list comes from composeFilteredEvents, which checks only the time or
            // translation constraint, not the sport-kind or favorites filters.
            filteredEvents = (List<Event>) results.values;
            handler.post(dataSetChangedNotifier);
        }

        /**
         * Keeps the comparator order of allEvents as left by the latest finalizeFiltering.
         */
        protected List<Event> composeFilteredEvents() {
            List<Event> filteredEvents = new ArrayList<>();
            for (Event event : allEvents) {
                if (satisfiesConstraint(event)) {
                    filteredEvents.add(event);
                }
            }
            return filteredEvents;
        }

        protected abstract void applyConstraint(CharSequence constraint);

        protected abstract boolean satisfiesConstraint(Event event);
    }

    private class TimeFilter extends LineFilter {

        // Default value is MAX_VALUE because MAX_VALUE has special meaning:
        // it indicates that no time restriction should be applied
        private long timeDiffMinutes = Long.MAX_VALUE;

        @Override
        protected void applyConstraint(CharSequence constraint) {
            // A null, non-numeric or Integer.MAX_VALUE constraint removes the time limit. Any
            // other number is the limit, so 60 admits events whose getTime is from 0 to 60, and
            // events with a negative time are left out.
            if (constraint == null) {
                timeDiffMinutes = Long.MAX_VALUE;
            } else {
                int filterValue;
                try {
                    filterValue = Integer.parseInt(constraint.toString());
                } catch (NumberFormatException e) {
                    timeDiffMinutes = Long.MAX_VALUE;
                    return;
                }
                if (filterValue == Integer.MAX_VALUE) {
                    timeDiffMinutes = Long.MAX_VALUE;
                } else {
                    timeDiffMinutes = filterValue;
                }
            }
        }

        @Override
        protected boolean satisfiesConstraint(Event event) {
            return timeDiffMinutes == Long.MAX_VALUE ||
                ((0 <= event.getTime()) && (event.getTime() <= timeDiffMinutes));
        }
    }

    private class TranslationsFilter extends LineFilter {

        private final int SHOW_ALL = 0;
        private final int SHOW_VIDEO = 1;
        private final int SHOW_AUDIO = 2;
        private final int SHOW_MATCH_CENTER = 3;

        private int filterValue;

        @Override
        protected void applyConstraint(CharSequence constraint) {
            // The constraint is compared with each translation filter's JSON value, and anything
            // else, including null, shows all events.
            if (LineHelper.TranslationFilter.TRANSLATION_VIDEO.getJsonValue().equals(constraint)) {
                filterValue = SHOW_VIDEO;
            } else if (LineHelper.TranslationFilter.TRANSLATION_RADIO.getJsonValue().equals(constraint)) {
                filterValue = SHOW_AUDIO;
            } else if (LineHelper.TranslationFilter.TRANSLATION_MATCH_CENTER.getJsonValue().equals(constraint)) {
                filterValue = SHOW_MATCH_CENTER;
            } else {
                filterValue = SHOW_ALL;
            }
        }

        @Override
        protected boolean satisfiesConstraint(Event event) {
            if (filterValue == SHOW_ALL) {
                return true;
            }
            if (filterValue == SHOW_MATCH_CENTER) {
                return event.getTranslationInfo().isMatchCenter();
            }
            // An active translation counts as video unless its provider id is 5, in which case it
            // counts as radio; an inactive one matches neither.
            boolean videoPresents = event.getTranslationInfo().isOn() &&
                (event.getTranslationInfo().getProviderId() != 5);
            boolean radioPresents = event.getTranslationInfo().isOn() &&
                (event.getTranslationInfo().getProviderId() == 5);
            // Each filter value admits only its own kind, so an event with video does not pass the
            // audio filter.
            return (filterValue == SHOW_AUDIO && radioPresents) || (filterValue == SHOW_VIDEO && videoPresents);
        }
    }
}

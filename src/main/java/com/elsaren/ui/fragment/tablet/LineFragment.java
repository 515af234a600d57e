/*
 * Shows a tablet list of sport events for one line type and keeps it in step with a LineManager,
 * which pushes loads, updates, errors and removed events through the LineListener callbacks. The
 * first load builds a LineAdapter, and later updates feed that same adapter. A tab pane filters
 * the list, by time for the "line" type and by broadcast kind otherwise. A side navigator of
 * sport-kind icons, where id -2 stands for favorites, narrows it further. The tab listeners, the
 * navigator and target-event handling all share highlightedSportKindId, with -1 meaning nothing is
 * highlighted. Taps on quotes build a Bet for the basket or the tracker, and cart callbacks are
 * passed on to the adapter.
 */
package com.elsaren.ui.fragment.tablet;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.PopupMenu;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.core.UserSettings;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Quote;
import com.elsaren.model.line.SportKind;
import com.elsaren.model.line.TableEntry;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.tablet.LineAdapter;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.CartCallback;
import com.elsaren.ui.fragment.helper.NavigatorOnClickListener;
import com.elsaren.ui.fragment.helper.QuotesOnClickListener;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.fragment.helper.commons.LineHelper;
import com.elsaren.ui.view.BetProgressDialog;
import com.elsaren.ui.view.ExtendedTabLayout;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.ui.view.ProgressVisualizer;
import com.elsaren.ui.view.tablet.CollapsedNavigatorView;
import com.elsaren.util.Cart;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.LineManager;
import com.elsaren.util.UiUtil;
import com.elsaren.util.listeners.LineListener;
import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.math.NumberUtils;

public class LineFragment extends BaseSpiceFragment implements LineListener, CartCallback, QuotesOnClickListener,
        NavigatorOnClickListener, LineHelper.FavoritesCallback {

    /**
     * Time filter used for the "line" type; the tab position indexes LineHelper.timeFilterValues,
     * so tabs must be added in the same order as LineHelper.timeFilterTextValues.
     */
    private class TimeFilterTabSelectedListener extends AbstractTabListener {
        @Override
        protected String getNoEventsNotification() {
            return getString(R.string.error_FilterEmptyTime);
        }

        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            super.onTabSelected(tab);

            LineAdapter adapter = ((LineAdapter) recyclerView.getAdapter());
            if (adapter != null) {
                // A value of Integer.MAX_VALUE means no time limit and is logged as "(all)"; other
                // values are divided by 60 for the hours label, so 180 logs "3".
                final long timeFilterValue = LineHelper.timeFilterValues.get(tab.getPosition());
                FlurryAgent.logEvent("Line Time filter",
                        new HashMap<String, String>() {{
                            put("Value (hours)", timeFilterValue == (long) Integer.MAX_VALUE ? "(all)" : Long.toString(timeFilterValue / 60));
                        }});
                DeviceInfoUtils.amplitudeLog("Line_Events filter", "Type", timeFilterValue == (long) Integer.MAX_VALUE ? "(all)" : Long.toString(timeFilterValue / 60));

                // Stored application-wide as well as applied to the adapter below.
                MeldalorApplication.setTimeFilterValue(timeFilterValue);

                // The adapter filter receives the value as a decimal string and completes
                // asynchronously, so navigator and overlay refresh happen only in the completion
                // callback.
                adapter.getFilter().filter(Long.toString(timeFilterValue), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        TimeFilterTabSelectedListener.this.onFilterComplete(count);
                    }
                });
            }
        }

    }

    /**
     * Broadcast-kind filter used for every line type except "line"; tab positions match
     * TranslationFilter.values() order because onCreateView adds the tabs in that order.
     */
    private class TranslationFilterTabListener extends AbstractTabListener {

        private boolean selected = false;

        /**
         * Kept so the empty-list message matches the filter last applied.
         */
        private LineHelper.TranslationFilter pickedFilter = LineHelper.TranslationFilter.ALL;

        @Override
        protected String getNoEventsNotification() {
            return getString(pickedFilter.getNoEventsResId());
        }

        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            super.onTabSelected(tab);

            if (!selected) {
                String flurryEvent;
                final LineHelper.TranslationFilter translationFilter = LineHelper.TranslationFilter.values()[tab.getPosition()];
                switch (translationFilter) {
                    case TRANSLATION_VIDEO:
                        flurryEvent = "Live Video Broadcast filter";
                        break;
                    case TRANSLATION_RADIO:
                        flurryEvent = "Live Audio Broadcast filter";
                        break;
                    case TRANSLATION_MATCH_CENTER:
                        flurryEvent = "Live Match Center Broadcast filter";
                        break;
                    case ALL:
                    default:
                        flurryEvent = "Live All filter";
                        break;
                }
                FlurryAgent.logEvent(flurryEvent);
                DeviceInfoUtils.amplitudeLog("Live_Events filter", "Type", translationFilter.getJsonValue());
            }

            LineAdapter adapter = ((LineAdapter) recyclerView.getAdapter());
            if (adapter != null) {
                // The filter is recorded only when an adapter exists, so the empty-list text keeps
                // the previous filter until data has loaded.
                pickedFilter = LineHelper.TranslationFilter.values()[tab.getPosition()];
                adapter.getFilter().filter(pickedFilter.getJsonValue(), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        TranslationFilterTabListener.this.onFilterComplete(count);
                    }
                });
            }

            selected = true;
        }

    }

    /**
     * Receives the LineManager once the fragment has created it; see setLineManagerListener for
     * the timing.
     */
    public interface LineManagerListener {

        void onReady(LineManager lineManager);

    }

    /**
     * Shared tab behaviour: any tab change drops the sport-kind or favorites selection from the
     * navigator before the subclass applies its own filter.
     */
    private abstract class AbstractTabListener implements TabLayout.OnTabSelectedListener {

        protected abstract String getNoEventsNotification();

        /**
         * Subclasses must call this first, because it clears the highlight and adapter filters
         * that their new filter would otherwise stack on.
         */
        @CallSuper
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            LineAdapter adapter = ((LineAdapter) recyclerView.getAdapter());
            unhighlight(highlightedSportKindId);
            adapter.unsetFilters(false);
            // After this, -1 means no navigator item is highlighted, so the next navigator tap is
            // treated as a new selection.
            highlightedSportKindId = -1;
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting the same tab clears filters with true instead of false and leaves
            // highlightedSportKindId unchanged.
            LineAdapter adapter = ((LineAdapter) recyclerView.getAdapter());
            unhighlight(highlightedSportKindId);
            adapter.unsetFilters(true);
        }

        /**
         * Called after an asynchronous filter pass: rebuilds the navigator from the sport kinds
         * still in the list, then updates the overlay. If showTargetEvent switched tabs because
         * the target was hidden, the search is retried now that tab 0 is applied.
         */
        public void onFilterComplete(int count) {
            LineAdapter adapter = ((LineAdapter) recyclerView.getAdapter());
            setNavigatorItems(adapter.getSportKindIds());
            updateOverlay();

            if (shouldOpenTarget) {
                showTargetEvent(targetEvent);
            }
        }

    }

    @Bind(R.id.tab_pane_container)
    View tabPaneContainer;

    @Bind(R.id.refresh_indicator)
    View refreshIndicator;

    @Bind(R.id.tab_pane)
    ExtendedTabLayout filterPane;

    @Bind(R.id.list)
    RecyclerView recyclerView;

    @Bind(R.id.overlay)
    OverlayView overlay;

    /**
     * Passed to CartHelper so basket requests can show progress.
     */
    private ProgressDialog progressDialog;

    private TabletBaseActivity activity;
    private LineManager lineManager;
    /**
     * Pending listener waiting for lineManager; it is cleared after one delivery.
     */
    private LineManagerListener lineManagerListener;

    private UserSettings.FavoriteEvents favorites;

    /**
     * Insertion-ordered copy of the ids shown in the navigator; used to skip rebuilding when the
     * adapter reports the same set.
     */
    private Set<Integer> sportKindsAvailable;
    /**
     * Navigator icon for each sport-kind id, including -2 for favorites; highlight and unhighlight
     * do nothing for ids that have no entry.
     */
    private Map<Integer, ImageView> sportKindIcons;
    private CollapsedNavigatorView navigatorView;
    private int highlightedSportKindId;

    private String lineType;
    /**
     * Event to scroll to and expand; shouldOpenTarget is set while a tab switch is in progress so
     * onFilterComplete can retry.
     */
    private Event targetEvent;
    private boolean shouldOpenTarget;

    private ProgressVisualizer progressVisualizer;
    private AbstractTabListener tabListener;

    public static LineFragment instantiate(String lineType) {
        return instantiate(lineType, null);
    }

    /**
     * Arguments are read back under "LineType" in onCreateView and "Event" in onLineLoaded;
     * targetEvent may be null, in which case no event is opened.
     */
    public static LineFragment instantiate(String lineType, Event targetEvent) {
        Bundle args = new Bundle();
        args.putString("LineType", lineType);
        args.putSerializable("Event", targetEvent);
        LineFragment fragment = new LineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is cast to TabletBaseActivity below for the navigator and panes, so a wrong
        // host fails early with a clear message.
        if (!(getActivity() instanceof TabletBaseActivity)) {
            throw new IllegalStateException("Parent activity must be " + TabletBaseActivity.class.getSimpleName());
        }

        View inflate = inflater.inflate(R.layout.fragment_line_list_tablet, null);
        // Fields annotated with @Bind are null until this call, so every view access in the rest
        // of this method must come after it.
        ButterKnife.bind(this, inflate);

        activity = ((TabletBaseActivity) getActivity());

        progressDialog = new BetProgressDialog(getActivity());

        lineType = getArguments().getString("LineType");
        // The manager must exist before the pending LineManagerListener is served at the end of
        // this method.
        lineManager = LineManager.getDefault(activity, lineType);

        sportKindsAvailable = new LinkedHashSet<>();
        sportKindIcons = new HashMap<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        favorites = MeldalorApplication.getAuthManager().getUserSettings().getFavoriteEvents();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Only "line" gets time tabs; every other value gets the broadcast-kind tabs and the
        // matching listener.
        if ("line".equals(lineType)) {
            for (int timeValue : LineHelper.timeFilterTextValues) {
                TabLayout.Tab tab = filterPane.newTab().setText(timeValue);
                filterPane.addTab(tab);
            }
            tabListener = new TimeFilterTabSelectedListener();
        } else {
            for (LineHelper.TranslationFilter filter : LineHelper.TranslationFilter.values()) {
                TabLayout.Tab tab = filterPane.newTab().setText(filter.getTitleResId());
                filterPane.addTab(tab);
            }
            tabListener = new TranslationFilterTabListener();
        }
        filterPane.addOnTabSelectedListener(tabListener);

        navigatorView = activity.getCollapsedNavigatorView();
        // The navigator view belongs to the activity and may still hold icons from another screen,
        // so it is cleared and rebound to this fragment.
        navigatorView.clear();
        navigatorView.setItemsGravity(Gravity.TOP);
        navigatorView.setListener(this);

        progressVisualizer = new ProgressVisualizer(refreshIndicator);

        // Serves a listener set through setLineManagerListener before lineManager existed, then
        // drops it so it runs once.
        if (lineManagerListener != null) {
            this.lineManagerListener.onReady(lineManager);
            this.lineManagerListener = null;
        }

        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Updates start on every onStart and stop in onStop, so the manager does not call back
        // while the fragment is hidden.
        startUpdating();

        // No adapter means nothing has loaded yet, so a progress indicator is shown; an empty
        // adapter shows the current filter's no-events message.
        if (recyclerView.getAdapter() == null) {
            overlay.showProgress();
        } else if (recyclerView.getAdapter().getItemCount() == 0) {
            overlay.showResult(tabListener.getNoEventsNotification(), R.drawable.no_events);
        } else {
            overlay.hideAll();
        }

        if (cartFragment != null) {
            cartFragment.attachFloatingButtonToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onStop() {
        if (cartFragment != null) {
            cartFragment.detachFloatingButtonFromRecyclerView(recyclerView);
        }

        stopUpdating();

        super.onStop();
    }

    public void startUpdating() {
        lineManager.addLineListener(this);
        lineManager.start();
        lineManager.updatePeriodically(progressVisualizer);
    }

    public void stopUpdating() {
        // Guarded so that an onStop without a started manager does not call shouldStop or remove a
        // listener that was never added.
        if (lineManager.isStarted()) {
            lineManager.shouldStop();
            lineManager.removeLineListener(this);
        }
    }

    @Override
    public void onLineLoaded(List<SportKind> sportKinds) {
        // The previous sport-kind filter is read before the adapter is replaced, so the user's
        // navigator choice can be applied again afterwards.
        int previousFilter = recyclerView.getAdapter() == null ? -1 : ((LineAdapter) recyclerView.getAdapter()).getFilterBySportKind();
        LineAdapter adapter = new LineAdapter(getActivity(), lineManager, this, this, new ArrayList<>());
        adapter.update(sportKinds);
        // The new adapter is filled and its outdated favorites are pruned before it is attached to
        // the list.
        adapter.removeOutdatedFavorites();

        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        tabPaneContainer.setVisibility(View.VISIBLE);

        overlay.hideAll();

        setNavigatorItems(adapter.getSportKindIds());

        Event targetEvent = (Event) getArguments().getSerializable("Event");
        showTargetEvent(targetEvent);

        // onNavigatorItemPicked compares against highlightedSportKindId, so the value is synced to
        // the fresh adapter first. If previousFilter equals it, the call acts as a second tap and
        // clears the filter; otherwise the old sport-kind or favorites filter is applied again.
        highlightedSportKindId = adapter.getFilterBySportKind();
        onNavigatorItemPicked(previousFilter);
    }

    @Override
    public void onLineUpdated(List<SportKind> sportKinds) {
        // An update can arrive before any load was handled, so it is then treated as the first
        // load.
        if (recyclerView.getAdapter() == null) {
            onLineLoaded(sportKinds);
        } else {
            LineAdapter adapter = (LineAdapter) recyclerView.getAdapter();
            adapter.update(sportKinds);
            setNavigatorItems(adapter.getSportKindIds());
        }

        updateOverlay();
    }

    @Override
    public void onLineError(SpiceException e) {
        if (recyclerView.getAdapter() == null) {
            // Only show the error overlay if no data is available yet
            if (e != null && e instanceof NoNetworkException) {
                // A lost connection gets its own message and is not logged; any other failure is
                // logged and shown as a server error.
                overlay.showResult(R.string.error_NoInternetConnection, R.drawable.connection_lost);
            } else {
                DeviceInfoUtils.logException(e);
                overlay.showResult(R.string.error_ServerError, R.drawable.connection_lost);
            }
        }
    }

    @Override
    public void onRemovedEvents(Collection<Event> removedEvents) {
        LineAdapter adapter = (LineAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.removeEvents(removedEvents);

            for (Event event : removedEvents) {
                // Favorites are pruned per line type, so the same event can stay a favorite under
                // another type.
                favorites.remove(event, lineType);
            }

            // Once no favorites remain, an active favorites filter is cleared. Picking -2 while it
            // is highlighted acts as a second tap. The navigator is then rebuilt by force so the
            // favorites entry matches the new state.
            if (favorites.isEmpty(lineType)) {
                if (adapter.hasFilterByFavorites()) {
                    onNavigatorItemPicked(-2);
                }

                setNavigatorItems(adapter.getSportKindIds(), true, true);
            } else {
                setNavigatorItems(adapter.getSportKindIds());
            }
        }

        updateOverlay();
    }

    /**
     * Each coupon bet that the cart can match is reported to the adapter as removed, so its quote
     * loses the in-basket mark; bets the cart cannot match are skipped.
     */
    public void onCouponRetrieved(Cart cart, Coupon coupon) {
        LineAdapter adapter = (LineAdapter) recyclerView.getAdapter();
        for (Coupon.BetWrapper wrapper : coupon.getBets()) {
            Bet bet = cart.getBetByWrapper(wrapper);
            if (bet != null) {
                adapter.cartBetRemoved(cart, bet);
            }
        }
    }

    /**
     * Builds a Bet from a tapped table cell.
     */
    private Bet composeBet(Event event, TableEntry entry) {
        Quote quote = new Quote();

        quote.setId(entry.getFactorId());
        quote.setName(entry.getName());
        quote.setQuote(Double.toString(entry.getValue()));
        quote.setCartEventName(entry.getCartEventName());
        quote.setCartQuoteName(entry.getCartQuoteName());
        quote.setValue(entry.getValue());
        quote.setParam(entry.getParam());
        quote.setVariant(entry.isVariant());
        // A numeric parameter is scaled by 100 and truncated to int, so "1.5" becomes 150 and
        // "-2.25" becomes -225; a non-numeric parameter falls back to the entry's own paramValue,
        // and otherwise paramValue is not set.
        if (NumberUtils.isNumber(entry.getParam())) {
            quote.setParamValue((int) (100 * Double.parseDouble(entry.getParam())));
        } else if (entry.getParamValue() != null) {
            quote.setParamValue(entry.getParamValue());
        }

        Bet bet = new Bet();
        bet.setEvent(event);
        bet.setQuote(quote);
        // "live" maps to "live_line", and every other line type maps to "full_line".
        bet.setLineType("live".equals(lineType) ? "live_line" : "full_line");
        bet.setTrackerOptions(new Bet.TrackerOptions(entry.getValue(), quote.getParamValue()));
        bet.setAccepted(true);

        return bet;
    }

    private void addToCart(Bet bet, boolean fastBetIfSingleBet) {
        CartHelper.addToCart(getActivity(), jsSpiceManager, meldalorSpiceManager, getAuthSpiceManager(),
                progressDialog, lineManager, bet, fastBetIfSingleBet, "Events");
    }

    private void track(Bet bet) {
        // The tracker cart's update result is broadcast over EventBus so other screens can react
        // to the change.
        Cart.UpdateResult result = MeldalorApplication.getTrackerCart().updateBet(bet, lineManager, false);
        EventBus.getDefault().post(new CartHelper.BetsChangedEvent(MeldalorApplication.getTrackerCart(), result));
    }

    @Override
    public void onSportEventClick(Event event) {
        // Signed-out users are sent to sign-in; the same check guards the quote taps below.
        if (MeldalorApplication.getAuthManager().getAuth() == null) {
            activity.showSignInForm();
        } else {
            cartFragment.hide();
            activity.showRightPane(event);
        }
    }

    @Override
    public void onQuoteClick(Event event, TableEntry entry) {
        if (MeldalorApplication.getAuthManager().getAuth() == null) {
            activity.showSignInForm();
        } else {
            Bet bet = composeBet(event, entry);
            // true allows a fast bet when it is the only bet.
            addToCart(bet, true);

            DeviceInfoUtils.amplitudeLog("Bet_Add to Basket", "From", "Tablet Basket");
        }
    }

    @Override
    public void onQuoteLongClick(View quoteView, final Event event, TableEntry entry) {
        if (MeldalorApplication.getAuthManager().getAuth() == null) {
            activity.showSignInForm();
        } else {
            final Bet bet = composeBet(event, entry);
            PopupMenu popupMenu = new PopupMenu(activity, quoteView);

            // Menu titles depend on whether the bet is already tracked or already in the basket.
            // The click handler below tells the items apart only by their localized titles, so the
            // four strings must all differ.
            if (MeldalorApplication.getTrackerCart().containsBet(bet)) {
                popupMenu.getMenu().add(activity.getString(R.string.string_DoNotFollow));
            } else {
                popupMenu.getMenu().add(activity.getString(R.string.string_Follow));
            }

            if (MeldalorApplication.getCart().containsBet(bet)) {
                popupMenu.getMenu().add(activity.getString(R.string.string_RemoveFromBasket));
            } else {
                popupMenu.getMenu().add(activity.getString(R.string.string_ToBasket));
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getTitle().equals(activity.getString(R.string.string_Follow))) {
                        track(bet);
                        DeviceInfoUtils.amplitudeLog("Bet_Follow", "From", "Long Tap");
                    } else if (item.getTitle().equals(activity.getString(R.string.string_DoNotFollow))) {
                        // Follow and DoNotFollow both go through track, and ToBasket and
                        // RemoveFromBasket both go through addToCart; only the analytics call
                        // differs.
                        track(bet);
                    } else if (item.getTitle().equals(activity.getString(R.string.string_ToBasket))) {
                        addToCart(bet, false);
                        DeviceInfoUtils.amplitudeLog("Bet_Add to Basket", "From", "Long Tap");
                    } else if (item.getTitle().equals(activity.getString(R.string.string_RemoveFromBasket))) {
                        addToCart(bet, false);
                    }

                    return true;
                }
            });
            popupMenu.show();
        }
    }

    @Override
    public void onNavigatorItemPicked(int itemId) {
        LineAdapter adapter = (LineAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            // Tapping the highlighted item again clears its filter, with -1 marking no selection.
            // For example, tapping sport 3 twice applies and then removes the sport-3 filter.
            if (itemId == highlightedSportKindId) {
                adapter.unsetFilters(true);

                unhighlight(itemId);
                highlightedSportKindId = -1;
            } else {
                adapter.unsetFilters(false);

                unhighlight(highlightedSportKindId);

                // -2 is the favorites entry, and every other id is a sport kind.
                if (itemId == -2) {
                    adapter.setFilterByFavorites(true);
                } else {
                    adapter.setFilterBySportKind(itemId, true);
                }

                highlight(itemId);

                // Posted so the scroll runs after the list has taken the new filter instead of
                // using the old positions.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                });

                highlightedSportKindId = itemId;
            }
        }
    }

    @Override
    public UserSettings.FavoriteEvents getFavorites() {
        return favorites;
    }

    @Override
    public void onFavoriteAdded(Event event) {
        LineAdapter adapter = ((LineAdapter) recyclerView.getAdapter());
        // Checked before adding: only the change from no favorites to one favorite forces a
        // navigator rebuild.
        final boolean requiresNavigatorUpdate = favorites.isEmpty(lineType);
        favorites.add(event, lineType);
        adapter.update();
        if (requiresNavigatorUpdate) {
            setNavigatorItems(adapter.getSportKindIds(), true, true);
        }
    }

    @Override
    public void onFavoriteRemoved(Event event) {
        LineAdapter adapter = ((LineAdapter) recyclerView.getAdapter());
        favorites.remove(event, lineType);
        adapter.update();
        if (favorites.isEmpty(lineType)) {
            if (adapter.hasFilterByFavorites()) {
                onNavigatorItemPicked(-2);
            }

            setNavigatorItems(adapter.getSportKindIds(), true, true);
        }
    }

    private void setNavigatorItems(Set<Integer> sportKindIds) {
        setNavigatorItems(sportKindIds, false, false);
    }

    /**
     * Rebuilds the navigator only when forced or when the id set differs. With retainHighlight,
     * the current highlighted icon keeps its look, and it is highlighted again if it is still
     * present. Without it, every rebuilt icon starts unhighlighted.
     */
    private void setNavigatorItems(Set<Integer> sportKindIds, boolean force, boolean retainHighlight) {
        if (force || !this.sportKindsAvailable.equals(sportKindIds)) {
            this.sportKindsAvailable.clear();
            this.sportKindsAvailable.addAll(sportKindIds);
            this.navigatorView.clear();
            this.sportKindIcons.clear();

            for (Integer sportKind : this.sportKindsAvailable) {
                ImageView iconView;

                // -2 gets the favorites icon and a 0 as the third argument, while sport kinds use
                // their own icon.
                if (sportKind == -2) {
                    iconView = this.navigatorView.addItem(R.drawable.ic_fav, -2, 0);
                } else {
                    iconView = this.navigatorView.addItem(SportKind.getIcon(sportKind), sportKind);
                }

                sportKindIcons.put(sportKind, iconView);

                if (!retainHighlight || sportKind != highlightedSportKindId) {
                    unhighlight(sportKind);
                }
            }

            if (retainHighlight && sportKindIcons.containsKey(highlightedSportKindId)) {
                highlight(highlightedSportKindId);
            }
        }
    }

    private void highlight(int sportKindId) {
        if (sportKindIcons.containsKey(sportKindId)) {
            ImageView icon = sportKindIcons.get(sportKindId);
            icon.setBackgroundResource(android.R.color.white);
            // The selected icon gets a white background and is tinted with its sport's colour.
            icon.setColorFilter(ContextCompat.getColor(getActivity(), UiUtil.getColorResId(sportKindId)), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void unhighlight(int sportKindId) {
        if (sportKindIcons.containsKey(sportKindId)) {
            ImageView icon = sportKindIcons.get(sportKindId);
            icon.setBackgroundResource(R.drawable.background_ripple);
            // Unselected icons get a ripple background and a fixed opaque grey tint.
            icon.setColorFilter(0xFF888888, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public String getLineType() {
        return lineType;
    }

    public LineManager getLineManager() {
        return lineManager;
    }

    /**
     * If the manager already exists, the listener is called at once and dropped; otherwise
     * onCreateView calls it later.
     */
    public void setLineManagerListener(LineManagerListener lineManagerListener) {
        this.lineManagerListener = lineManagerListener;
        if (lineManagerListener != null && lineManager != null) {
            lineManagerListener.onReady(lineManager);
            this.lineManagerListener = null;
        }
    }

    public void showTargetEvent(Event targetEvent) {
        showTargetEvent(targetEvent, true);
    }

    /**
     * Looks for the event in the adapter's current list and scrolls to it. The offset is the
     * header height so the row is not hidden under the table header. If it is absent and
     * allowTabChange permits, tab 0 is selected and shouldOpenTarget makes onFilterComplete retry.
     * That retry runs on tab 0, so a second miss ends with shouldOpenTarget false instead of
     * looping.
     */
    public void showTargetEvent(Event targetEvent, boolean allowTabChange) {
        if (targetEvent != null) {
            this.targetEvent = targetEvent;

            LineAdapter adapter = ((LineAdapter) recyclerView.getAdapter());
            List<Event> events = adapter.getEvents();
            boolean targetFound = false;

            outer: for (int i = 0; i < events.size(); i++) {
                Event event = events.get(i);

                if (targetEvent.equals(event)) {
                    recyclerView.stopScroll();
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, (int) getResources().getDimension(R.dimen.tablet_tables_container_header_height));
                    targetFound = true;
                    // Only the first matching event is used.
                    break outer;
                }
            }

            if (targetFound) {
                this.shouldOpenTarget = false;
                adapter.expandEvent(targetEvent);
            } else if (allowTabChange && filterPane.getSelectedTabPosition() != 0) {
                this.shouldOpenTarget = true;
                filterPane.selectTabAt(0);
            } else {
                this.shouldOpenTarget = false;
            }
        }
    }

    /**
     * Does nothing until both the list and an adapter exist; the empty message follows whichever
     * tab listener is active.
     */
    private void updateOverlay() {
        if (recyclerView != null) {
            LineAdapter adapter = ((LineAdapter) recyclerView.getAdapter());
            if (adapter != null) {
                if (adapter.getEvents().isEmpty()) {
                    overlay.showResult(tabListener.getNoEventsNotification(), R.drawable.no_events);
                } else {
                    overlay.hideAll();
                }
            }
        }
    }

    /**
     * Cart callbacks are ignored until the list has an adapter; each one is passed on unchanged so
     * the adapter can refresh its in-basket state.
     */
    @Override
    public void cartBetAdded(Cart cart, Bet bet) {
        if (recyclerView != null) {
            LineAdapter adapter = (LineAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.cartBetAdded(cart, bet);
            }
        }
    }

    @Override
    public void cartBetRemoved(Cart cart, Bet bet) {
        if (recyclerView != null) {
            LineAdapter adapter = (LineAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.cartBetRemoved(cart, bet);
            }
        }
    }

    @Override
    public void cartBetReplaced(Cart cart, Bet oldBet, Bet newBet) {
        if (recyclerView != null) {
            LineAdapter adapter = (LineAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.cartBetReplaced(cart, oldBet, newBet);
            }
        }
    }

}

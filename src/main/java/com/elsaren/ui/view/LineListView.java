/*
 * Shows one betting line, live or full, as a list that switches between sport-kind, sport and
 * event adapters as server responses arrive. An overlay shows progress, empty results or errors in
 * place of the list. The update methods turn each response into the matching adapter and may
 * filter it by the live translation filter or the full-line time value. onUpdated then attaches
 * it, carrying over the selected ids, the mode and the scroll position from the adapter it
 * replaces. Each adapter gets the pick listener and bet placer held when it is built, so later
 * setter calls take effect on the next update.
 */
package com.elsaren.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.response.EventsJsResponse;
import com.elsaren.model.response.SportKindsResponse;
import com.elsaren.model.response.SportsResponse;
import com.elsaren.ui.adapter.EventsAdapter;
import com.elsaren.ui.adapter.EventsQuotesAdapter;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.adapter.SportKindsAdapter;
import com.elsaren.ui.adapter.SportsAdapter;
import com.elsaren.ui.fragment.helper.commons.LineHelper;
import com.elsaren.util.ActionBarManager;
import com.elsaren.util.UiUtil;
import com.elsaren.util.bet_placer.EventBetPlacerUI;
import com.elsaren.util.listeners.LinePickListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.tonicartos.superslim.LayoutManager;

import java.util.Set;

public class LineListView extends FrameLayout {

    /**
     * The constructing context, which must be a FragmentActivity or the cast in the private
     * constructor throws.
     */
    private FragmentActivity activity;
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.line_overlay)
    OverlayView overlayView;
    private EventBetPlacerUI betPlacer;
    private LinePickListener pickListener;
    private UpdateListener updateListener;
    /**
     * The quote snapshot from the last events response, handed to the next EventsAdapter; it stays
     * null until an events response has been handled.
     */
    private EventsQuotesAdapter.StoredQuotes storedQuotes;
    /**
     * Either "live_line" or "full_line", set by whichever public constructor is used; it picks the
     * filter constraint and the empty-result message.
     */
    private String lineType;
    private LineHelper.Type entityType;
    /**
     * Set only for live lines, just as timeFilterValue is set only for full lines.
     */
    private LineHelper.TranslationFilter translationFilter;
    private long timeFilterValue;

    private LineListView(Context context) {
        super(context);
        this.activity = (FragmentActivity) context;
        // Inflates straight into this FrameLayout; binding must follow so that recyclerView and
        // overlayView are non-null for the steps below.
        View view = LayoutInflater.from(context).inflate(R.layout.view_line_list, this, true);
        ButterKnife.bind(this, view);

        setLayoutTransition(UiUtil.createDefaultLayoutTransition());

        recyclerView.addItemDecoration(new DividerItemDecoration(activity,
                1, R.id.icon_root, R.id.text));
        recyclerView.setLayoutManager(new LayoutManager(activity));
        recyclerView.setHasFixedSize(true);

        // Starts in the loading state until the first update replaces it.
        overlayView.showProgress();
        overlayView.setTranslationY(-new ActionBarManager(((Activity) context)).getHeight());
    }

    //live line
    public LineListView(Context context, LineHelper.Type entityType, LineHelper.TranslationFilter translationFilter) {
        this(context);
        this.lineType = "live_line";
        this.entityType = entityType;
        this.translationFilter = translationFilter;

    }

    //full line
    public LineListView(Context context, LineHelper.Type entityType, long timeFilterValue) {
        this(context);
        this.lineType = "full_line";
        this.entityType = entityType;
        this.timeFilterValue = timeFilterValue;

    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    public void setMode(LineAdapter.Mode mode) {
        if (recyclerView != null) {
            setMode(recyclerView.getAdapter(), mode);
        }
    }

    /**
     * Only sport-kind and sport adapters take a mode; event adapters and a null adapter are left
     * as they are.
     */
    private void setMode(RecyclerView.Adapter adapter, LineAdapter.Mode mode) {
        if (adapter == null) {
            return;
        }

        if (adapter instanceof SportKindsAdapter)
            ((SportKindsAdapter) adapter).setMode(mode);
        else if (adapter instanceof SportsAdapter)
            ((SportsAdapter) adapter).setMode(mode);
    }

    public void confirmChoice() {
        if (recyclerView != null && recyclerView.getAdapter() instanceof LineAdapter) {
            ((LineAdapter) recyclerView.getAdapter()).confirmChoice();
        }
    }

    /**
     * Only an attached EventsAdapter reacts; a new events adapter built in update reads this
     * setting from the user settings instead.
     */
    public void extendQuotes(boolean extend) {
        if (recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter() instanceof EventsAdapter) {
                ((EventsAdapter) recyclerView.getAdapter()).showQuotes(extend);
            }
        }
    }

    public void setBetPlacer(EventBetPlacerUI betPlacer) {
        this.betPlacer = betPlacer;
    }

    public void setPickListener(LinePickListener pickListener) {
        this.pickListener = pickListener;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Keeps the adapter but hides the list, so the next swap in setAdapterAndScroll finds the list
     * not visible and does not restore the scroll position.
     */
    public void disconnect() {
        recyclerView.setVisibility(INVISIBLE);
        overlayView.showProgress();
    }

    /**
     * Shows progress only on the first load; while an adapter exists, the old content stays on
     * screen during the refresh.
     */
    public void startUpdate() {
        if (recyclerView.getAdapter() == null) {
            recyclerView.setVisibility(INVISIBLE);
            overlayView.showProgress();
        }
    }

    /**
     * Live lines show the message supplied by the translation filter, and full lines a fixed
     * empty-time message. INVISIBLE keeps the list's layout space, unlike the GONE used by the
     * error handlers.
     */
    public void showNoEvents() {
        overlayView.showResult("live_line".equals(lineType)? translationFilter.getNoEventsResId()
                : R.string.error_FilterEmptyTime, R.drawable.no_events);
        recyclerView.setVisibility(INVISIBLE);
    }

    /**
     * Picks an adapter by the response's concrete type; any other type leaves the current adapter
     * in place and notifies no one.
     */
    public void update(LineAdapter.Mode mode, BaseJsAgentResponse rawResponse) {
        // Read before the swap so its selection can be carried over to the new adapter.
        LineAdapter currentAdapter = (LineAdapter) recyclerView.getAdapter();
        LineAdapter newAdapter = null;

        if (rawResponse instanceof SportKindsResponse) {
            SportKindsResponse response = (SportKindsResponse) rawResponse;
            newAdapter = new SportKindsAdapter(activity, lineType, response.getSportKinds(), LineAdapter.Type.LINE_LIVE,
                    pickListener);
        } else if (rawResponse instanceof SportsResponse) {
            SportsResponse response = (SportsResponse) rawResponse;
            newAdapter = new SportsAdapter(activity, lineType, response.getSports(), pickListener);
        } else if (rawResponse instanceof EventsJsResponse) {
            EventsJsResponse response = (EventsJsResponse) rawResponse;
            // The new adapter gets the snapshot from the previous events response, which is null
            // the first time; the snapshot is then replaced with this response's events for the
            // next update.
            newAdapter = new EventsAdapter(activity, lineType, response.getEvents(), storedQuotes, betPlacer,
                    LineAdapter.Type.LINE_LIVE);
            ((EventsAdapter) newAdapter).showQuotes(MeldalorApplication.getAuthManager().getUserSettings().extendedQuotesShown());
            storedQuotes = new EventsQuotesAdapter.StoredQuotes(response.getEvents());
        }

        if (newAdapter != null) {
            final LineAdapter adapter = newAdapter;
            // Keeps the user's selection across refreshes; on the first load, the new adapter's
            // own selection is passed back to it.
            update(adapter, mode, currentAdapter == null ? adapter.getSelectedIds() : currentAdapter.getSelectedIds());
        }
    }

    /**
     * Does nothing for a null adapter. Filterable adapters are filtered first and attached only
     * from the filter callback, so the empty check in onUpdated sees the filtered count; other
     * adapters are attached at once.
     */
    public void update(final LineAdapter adapter, final LineAdapter.Mode mode, final Set<Integer> prevSelIds) {

        String constraint = null;
        if (adapter != null) {
            if (adapter instanceof Filterable) {
                if ("live_line".equals(lineType)) {
                    constraint = translationFilter.getJsonValue();

                } else if ("full_line".equals(lineType)) {
                    // Full lines filter by the time value as decimal text, so 3600 becomes "3600".
                    constraint = Long.toString(timeFilterValue);
                }
                if (constraint != null) {
                    ((Filterable) adapter).getFilter().filter(constraint, new Filter.FilterListener() {
                        public void onFilterComplete(int count) {
                            onUpdated(adapter, mode, prevSelIds);
                        }
                    });
                } else {
                    onUpdated(adapter, mode, prevSelIds);

                }
            } else {
                onUpdated(adapter, mode, prevSelIds);
            }
        }
    }

    /**
     * The mode is applied before attaching and the selection restored after, then the item count
     * picks the overlay state; the listener fires for empty and non-empty results alike.
     */
    private void onUpdated(LineAdapter adapter, LineAdapter.Mode mode, Set<Integer> prevSelIds) {

        setMode(adapter, mode);
        setAdapterAndScroll(adapter);

        adapter.setSelectedIds(prevSelIds);
        if (adapter.getItemCount() == 0) {
            showNoEvents();
        } else {
            overlayView.hideAll();
            recyclerView.setVisibility(VISIBLE);
        }

        if (updateListener != null)
            updateListener.onLineUpdated();

    }

    public void handleNoConnection() {
        overlayView.showResult(R.string.error_NoInternetConnection, R.drawable.connection_lost);
        recyclerView.setVisibility(GONE);
    }

    public void handleNetworkException(SpiceException spiceException) {
        overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
        recyclerView.setVisibility(GONE);
    }


    /**
     * Always reports the error as handled, without reading the response.
     */
    public boolean handleError(BaseJsAgentResponse response) {
        overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
        recyclerView.setVisibility(GONE);
        return true;
    }

    /**
     * The first attach just sets the adapter. Later swaps record the first visible position and
     * its top offset, replace the adapter, and scroll back to that spot; a null newAdapter keeps
     * the current one.
     */
    private void setAdapterAndScroll(LineAdapter newAdapter) {
        LayoutManager layoutManager = (LayoutManager) recyclerView.getLayoutManager();
        if (recyclerView.getAdapter() == null) {
            if (newAdapter instanceof EventsAdapter && recyclerView.getAdapter() != null) {
                ((EventsAdapter) newAdapter).setQuoteOffsets(((EventsAdapter) recyclerView.getAdapter()).getQuoteOffsets());
            }
            recyclerView.setAdapter(newAdapter);
            recyclerView.setVisibility(VISIBLE);
        } else {

            View firstChild = null;
            int pos = 0;
            // The position is read only from a visible list; otherwise, or if the layout manager
            // throws, pos stays 0 and firstChild stays null, so no scroll is restored.
            if (recyclerView.getVisibility() == VISIBLE) {
                try {
                    pos = layoutManager.findFirstVisibleItemPosition();
                    firstChild = layoutManager.findViewByPosition(pos);
                } catch (Exception ignore) {}
            }
            int offset = 0;
            if (firstChild != null) {
                offset = firstChild.getTop();
            }


            LineAdapter adapter = newAdapter;
            if (adapter != null) {
                if (newAdapter instanceof EventsAdapter && recyclerView.getAdapter() != null) {
                    ((EventsAdapter) newAdapter).setQuoteOffsets(((EventsAdapter) recyclerView.getAdapter()).getQuoteOffsets());
                }
                recyclerView.setAdapter(newAdapter);
            } else {
                adapter = (LineAdapter) recyclerView.getAdapter();
            }
            // An empty result hides the list entirely.
            if (adapter == null || adapter.getItemCount() == 0) {
                recyclerView.setVisibility(GONE);
            } else {
                recyclerView.setVisibility(VISIBLE);
                if (firstChild != null) {
                    // Clamps to the new item count: with pos 12 and 10 items, it scrolls to
                    // position 9 and drops the old offset.
                    if (pos <= layoutManager.getItemCount() - 1) {
                        layoutManager.scrollToPositionWithOffset(pos, offset);
                    } else {
                        layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
                    }
                }
            }
        }
    }

    /**
     * Notified after every completed adapter swap, including empty ones.
     */
    public interface UpdateListener {

        public void onLineUpdated();
    }
}

/*
 * Shows the user's bet history as a list on a tablet and keeps it in step with the betting line.
 * onCreateView takes the shared history manager, builds a line manager for the line type from the
 * arguments, and wires the adapter and the dimming overlay. The line callbacks compare the events
 * in the loaded line with those in the history and post the finished ones to the adapter's
 * handler. Placed bets arrive through update. The isDimmed flag is kept apart from the Dimmer, so
 * dim and undim can be called before the view exists and are applied when it is built.
 */
package com.elsaren.ui.fragment.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Sport;
import com.elsaren.model.line.SportKind;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.tablet.BetHistoryAdapter;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.view.helper.Dimmer;
import com.elsaren.util.BetHistoryManager;
import com.elsaren.util.LineManager;
import com.elsaren.util.listeners.EventMiscsListener;
import com.elsaren.util.listeners.LineListener;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BetHistoryFragment extends Fragment implements LineListener, EventMiscsListener {
    @Bind(R.id.list) RecyclerView recyclerView;
    @Bind(R.id.overlay) FrameLayout overlay;
    private TabletBaseActivity activity;
    private BetHistoryManager historyManager;
    private LineManager lineManager;
    private BetHistoryAdapter adapter;
    private String lineType;
    private Dimmer dimmer;
    private boolean isDimmed;

    /**
     * Stores the line type under "LineType" in the arguments, which the framework keeps across
     * recreation; onCreateView reads it back.
     */
    public static BetHistoryFragment instantiate(String lineType) {
        Bundle args = new Bundle();
        args.putString("LineType", lineType);

        BetHistoryFragment fragment = new BetHistoryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fails early under any other activity, because the activity field is cast to
        // TabletBaseActivity below.
        if(!(getActivity() instanceof TabletBaseActivity))
            throw new IllegalStateException("Parent activity must be " + TabletBaseActivity.class.getSimpleName());

        View view = inflater.inflate(R.layout.fragment_bet_history, null);
        ButterKnife.bind(this, view);

        activity = (TabletBaseActivity) getActivity();
        historyManager = MeldalorApplication.getBetHistoryManager();
        lineType = getArguments().getString("LineType");
        lineManager = LineManager.getDefault(getActivity(), lineType);

        adapter = new BetHistoryAdapter(getActivity(), historyManager, lineType);
        // Any insertion scrolls the list back to position 0, wherever the new rows were placed.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                recyclerView.smoothScrollToPosition(0);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        dimmer = new Dimmer(0.6f, 0f, overlay);
        // Reapplies a dim state that was set while no view existed; before this point dim and
        // undim only recorded the flag because the Dimmer was still null.
        if (isDimmed) {
            dim();
        } else {
            undim();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * After the adapter update, dim is run again when dimmed. dim skips the Dimmer while the
     * history is empty, so the first bet placed into an empty history is what makes the overlay
     * appear.
     */
    public void update(CartHelper.BetPlacedEvent event) {
        adapter.update(event);
        if (isDimmed) {
            dim();
        }
    }

    /**
     * The flag is set even when the Dimmer is skipped (no view yet, or no history items), so
     * update or onCreateView can apply it later.
     */
    public void dim() {
        if (dimmer != null && !historyManager.getItems().isEmpty())
            dimmer.dim(true);
        isDimmed = true;
    }

    public void undim() {
        if (dimmer != null)
            dimmer.undim(true);
        isDimmed = false;
    }

    /**
     * The adapter change is posted to the adapter's handler rather than applied on the calling
     * thread.
     */
    @Override
    public void onEventMiscsChanged(final Event event) {
        adapter.getHandler().post(new Runnable() {
            @Override
            public void run() {
                adapter.updateEvent(event);
            }
        });
    }

    /**
     * Gathers every event of the loaded line, then marks each history item's event that is missing
     * from it as finished. For example, with bets on events A and B and a line holding only A, B
     * goes to onRemovedEvents. The lookup uses HashSet, so it depends on Event's equals and
     * hashCode.
     */
    @Override
    public void onLineLoaded(List<SportKind> sportKinds) {
        Set<Event> ongoingEvents = new HashSet<>();
        Set<Event> finishedEvents = new HashSet<>();
        for(SportKind sportKind : sportKinds) {
            for(Sport sport : sportKind.getSports().values()) {
                for(Event event : sport.getEvents().values()) {
                    ongoingEvents.add(event);
                }
            }
        }
        for(BetHistoryManager.HistoryItem item : adapter.getItems()) {
            if(!ongoingEvents.contains(item.getEvent())) {
                finishedEvents.add(item.getEvent());
            }
        }
        onRemovedEvents(finishedEvents);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLineUpdated(List<SportKind> sportKinds) {

    }

    /**
     * Also reached from onLineLoaded; finishEvents is posted to the adapter's handler, so it runs
     * after the current call returns.
     */
    @Override
    public void onRemovedEvents(final Collection<Event> events) {
        adapter.getHandler().post(new Runnable() {
            @Override
            public void run() {
                adapter.finishEvents(events);
            }
        });

    }

    @Override
    public void onLineError(SpiceException spiceException) {

    }
}

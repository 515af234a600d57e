/*
 * Tab listing the bets in the application-wide tracker cart and keeping their quotes current.
 * onCreateView builds the list adapter and a CartHelper.Subscriber, giving it this fragment as its
 * four listeners and the parent's line spice manager; onStart and onStop start and stop that
 * subscriber. Cart callbacks for other carts are ignored. Callbacks for the tracker cart keep the
 * subscriber's bet set and the notice and list visibility in step. Factor, event, removal and
 * coupon-state updates go straight to the adapter.
 */
package com.elsaren.ui.fragment.tablet.cart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.CouponQuoteState;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.SportKind;
import com.elsaren.model.line.TableEntry;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.tablet.cart.TrackerTabAdapter;
import com.elsaren.ui.fragment.helper.CartCallback;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.view.SimpleDividerItemDecoration;
import com.elsaren.util.Cart;
import com.elsaren.util.LineManager;
import com.elsaren.util.listeners.CouponCheckListener;
import com.elsaren.util.listeners.EventMiscsListener;
import com.elsaren.util.listeners.FactorListener;
import com.elsaren.util.listeners.LineListener;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Collection;
import java.util.List;

public class TrackerTabFragment extends AbstractTabFragment
        implements CartCallback, FactorListener, LineListener, EventMiscsListener, CouponCheckListener {
    @Bind(R.id.no_items_notif) TextView noItemsNotif;
    @Bind(R.id.list) RecyclerView recyclerView;

    private TabletBaseActivity activity;
    private TrackerTabAdapter adapter;
    /**
     * Created in onCreateView, so setLineManager, onStart and the cart callbacks can run only
     * after the view exists.
     */
    private CartHelper.Subscriber subscriber;

    @Override
    int getIconResId() {
        return R.drawable.tab_tracker;
    }

    @Override
    boolean requiresKeyboard() {
        return false;
    }

    @Override
    void onSelected() {}

    @Override
    void onUnselected() {}

    @Override
    void submit() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if ( !(getActivity() instanceof TabletBaseActivity) )
            throw new IllegalStateException("Parent activity must be " + TabletBaseActivity.class.getSimpleName());

        View view = inflater.inflate(R.layout.fragment_tracker_tablet, null);
        ButterKnife.bind(this, view);
        activity = (TabletBaseActivity) getActivity();
        adapter = new TrackerTabAdapter(activity, activity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A zero change duration makes quote updates redraw at once, without the default change
        // animation.
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public long getChangeDuration() {
                return 0;
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), R.drawable.divider_cart));
        recyclerView.setAdapter(adapter);

        // The same fragment serves as all four listeners; the subscriber sends line data through
        // the parent's line spice manager.
        subscriber = new CartHelper.Subscriber(this, this, this, this, mainCartFragment.getLineSpiceManager());
        return view;
    }

    public void setLineManager(@Nullable LineManager lineManager) {
        // Passes the manager, which may be null, to the subscriber's restart.
        subscriber.restart(lineManager);
    }

    @Override
    public void onStart() {
        super.onStart();
        subscriber.start();
    }

    @Override
    public void onStop() {
        subscriber.stop();
        super.onStop();
    }

    public void update(CartHelper.BetsChangedEvent event) {
        // Passes the event to the adapter with the boolean argument set to true.
        adapter.update(event, true);
    }

    @Override
    public void cartBetAdded(Cart cart, Bet bet) {
        // The cart is compared by reference with the tracker cart. Adding any bet hides the notice
        // and shows the list, even if it was already showing.
        if ( cart == MeldalorApplication.getTrackerCart() ) {
            subscriber.addBet(bet);
            noItemsNotif.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void cartBetRemoved(Cart cart, Bet bet) {
        if ( cart == MeldalorApplication.getTrackerCart() ) {
            subscriber.removeBet(bet);
            // The notice returns only when the subscriber holds no bets after removal. For
            // example, removing the only tracked bet leaves an empty set, so the notice shows and
            // the list hides.
            if ( subscriber.getBets().isEmpty() ) {
                noItemsNotif.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void cartBetReplaced(Cart cart, Bet oldBet, Bet newBet) {
        // A replacement keeps the bet count, so visibility is left unchanged.
        if ( cart == MeldalorApplication.getTrackerCart() )
            subscriber.replaceBet(oldBet, newBet);
    }

    @Override
    public void onEventMiscsChanged(Event event) {
        adapter.update(event);
    }

    @Override
    public void onFactorChanged(int eventId, TableEntry entry) {
        // Factor changes are located in the adapter by event id together with the changed table
        // entry.
        adapter.update(eventId, entry);
    }

    @Override
    public void onLineLoaded(List<SportKind> sportKinds) {}

    @Override
    public void onLineUpdated(List<SportKind> sportKinds) {
    }

    @Override
    public void onRemovedEvents(Collection<Event> events) {
        // Each removed event is passed to the adapter's expire by its id.
        for ( Event event : events )
            adapter.expire(event.getId());
    }

    @Override
    public void onLineError(SpiceException spiceException) {}

    @Override
    public void onCouponStateRetrieved(List<Event> events) {
        // Each event in the coupon-state result is split into its quote states, and each quote
        // state is applied to the adapter separately.
        for ( Event event : events )
            for ( CouponQuoteState quoteState : CouponQuoteState.fromEvent(event) )
                adapter.update(quoteState);
    }
}

/*
 * Shows the user's subscribed events and polls the server for their scores. onStart shows an empty
 * or progress overlay and calls updateData, which sends one CheckScoreRequest for every
 * subscription event. The listener merges each response item into the shared SubscriptionManager,
 * drops items whose result is 2, rebuilds the list through updateUi and starts a 5-second
 * countdown whose finish calls updateData again, so polling repeats until onStop cancels the timer
 * or an error stops it. Events are removed by swipe or by edit-mode multi-select delete; both show
 * a snackbar whose action restores dismissed items and whose dismissal finalizes them through
 * UnsubscribeCallback, which starts SubscriptionService with an unsubscribe intent.
 */
package com.elsaren.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.SubscriptionEvent;
import com.elsaren.model.response.SubscriptionResponse;
import com.elsaren.network.request.CheckScoreRequest;
import com.elsaren.ui.adapter.EventsAdapter;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.adapter.helper.SwipeToDismissCallback;
import com.elsaren.ui.adapter.helper.SwipeableAdapter;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.ui.view.DividerItemDecoration;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.NonfatalException;
import com.elsaren.util.SubscriptionManager;
import com.elsaren.util.push.SubscriptionService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionFragment extends BaseSpiceFragment {

    /**
     * Filled by the generated view binder when onCreateView calls ButterKnife.bind, and nulled
     * again on unbind.
     */
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.overlay)
    OverlayView overlayView;

    /**
     * Captured in onCreateOptionsMenu so refreshMenu can toggle items later; it stays null until
     * the menu is first created.
     */
    private Menu menu;

    /**
     * The single pending poll countdown; startUpdateCountDown replaces it and onStop cancels it.
     */
    private CountDownTimer updateTimer;
    private EventsAdapter adapter;
    /**
     * Taken from the host activity in onCreateView; updateData and the timer drive its refresh
     * progress, so they need onCreateView to have run first.
     */
    private CountdownToolbar countdownToolbar;

    /**
     * Keeps only one restore snackbar on screen; further swipes or deletes while it is visible
     * show no new one, and onDismissed clears the flag.
     */
    private boolean snackbarShown;

    @Override
    public int getToolbarColor() {
        return R.color.toolbar_subscriptions;
    }

    @Override
    public String getFlurryEvent() {
        return "Subscription";
    }

    @Override
    public boolean requiresToolbarIndicators() {
        return true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_line_list, container, false);
        // Binding must happen before the recyclerView and overlayView uses below, or those fields
        // are still null.
        ButterKnife.bind(this, result);

        setHasOptionsMenu(true);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.id.icon_root, R.id.text));
        // On any item change this layout manager toggles between the list and the
        // empty-subscriptions message, based on the SubscriptionManager's count rather than the
        // adapter's.
        recyclerView.setLayoutManager(new LayoutManager(getActivity()) {
            @Override
            public void onItemsChanged(RecyclerView recyclerView) {
                super.onItemsChanged(recyclerView);
                refresh();
            }

            @Override
            public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
                super.onItemsUpdated(recyclerView, positionStart, itemCount);
                refresh();
            }

            private void refresh() {
                if (MeldalorApplication.getSubscriptionManager().size() == 0) {
                    SubscriptionFragment.this.recyclerView.setVisibility(View.INVISIBLE);
                    overlayView.showResult(R.string.error_EmptySubscriptions);
                } else {
                    SubscriptionFragment.this.recyclerView.setVisibility(View.VISIBLE);
                    overlayView.hideResult();
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        // The adapter starts empty and is not attached here; updateUi fills it and
        // setAdapterAndScroll attaches it after the first successful response.
        adapter = new EventsAdapter(getActivity(), "live_line", new ArrayList(), LineAdapter.Type.SUBSCRIPTIONS);

        // Lets the default swipe-to-dismiss handling run, then offers the restore snackbar.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDismissCallback(getActivity(), adapter, R.id.category) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                super.onSwiped(viewHolder, direction);
                showRestoreSnackbar();
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);

        countdownToolbar = getBaseActivity().getCountdownToolbar();
        setHasOptionsMenu(true);

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list stays hidden until the first response arrives: with no subscriptions the empty
        // message shows, otherwise a progress indicator.
        recyclerView.setVisibility(View.INVISIBLE);
        if (MeldalorApplication.getSubscriptionManager().size() == 0) {
            overlayView.showResult(R.string.error_EmptySubscriptions);
        } else {
            overlayView.showProgress();
        }

        // With no subscription events, updateData sends nothing, so no countdown starts and the
        // empty message stays.
        updateData();

        DeviceInfoUtils.amplitudeLog("Subscription");
    }

    @Override
    public void onStop() {
        // Cancelling the countdown ends the polling loop; the next onStart restarts it through
        // updateData.
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.title_Subscriptions);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        this.menu = menu;

        inflater.inflate(R.menu.menu_editable, menu);
        refreshMenu();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before onCreateView has built the adapter, every item falls through to default handling.
        if (adapter == null) {
            return super.onOptionsItemSelected(item);
        } else {
            switch (item.getItemId()) {
                case R.id.item_edit: {
                    adapter.setCheckableState(true);
                    break;
                }

                case R.id.item_select_all: {
                    adapter.selectAll();
                    break;
                }

                // Removes the checked events from the manager, rebuilds the list and offers a
                // restore; checkable mode is left even when nothing was checked.
                case R.id.item_delete: {
                    if (adapter.getCheckedEvents().size() > 0) {
                        for (Event event : adapter.getCheckedEvents()) {
                            MeldalorApplication.getSubscriptionManager().removeEvent(event);
                        }
                        adapter.clearCheckedEvents();
                        updateUi();

                        showRestoreSnackbar();
                    }
                    adapter.setCheckableState(false);
                    break;
                }

                default:
                    break;
            }
            // Rebuilding the menu runs onCreateOptionsMenu again, whose refreshMenu call makes
            // item visibility follow the new checkable state.
            getActivity().invalidateOptionsMenu();
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With events present, edit shows outside checkable mode and delete and select-all show inside
     * it; with no events all three are hidden. For example, 3 events and checkable false leave
     * only edit visible.
     */
    private void refreshMenu() {
        if (menu != null && adapter != null) {
            menu.findItem(R.id.item_delete).setVisible(adapter.isCheckableState() && adapter.getEvents().size() > 0);
            menu.findItem(R.id.item_select_all).setVisible(adapter.isCheckableState() && adapter.getEvents().size() > 0);
            menu.findItem(R.id.item_edit).setVisible(!adapter.isCheckableState() && adapter.getEvents().size() > 0);
        }
    }

    private void updateUi() {
        SubscriptionManager manager = MeldalorApplication.getSubscriptionManager();
        // With an empty manager the list is hidden, the empty message shows and the menu is not
        // refreshed.
        if (manager.getItems().size() > 0) {
            List<Event> subscriptions = manager.composeEventsList();

            adapter.update(subscriptions);
            adapter.setMode(LineAdapter.Mode.SINGLE);
            setAdapterAndScroll(adapter);

            refreshMenu();

        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            overlayView.showResult(R.string.error_EmptySubscriptions);
        }
    }

    /**
     * Attaches the adapter only the first time; later calls do nothing, because updateUi has
     * already pushed the new data into the same attached adapter.
     */
    private void setAdapterAndScroll(LineAdapter adapter) {
        if (recyclerView.getAdapter() == null) {
            if (adapter instanceof EventsAdapter && recyclerView.getAdapter() != null) {
                ((EventsAdapter) adapter).setQuoteOffsets(((EventsAdapter) recyclerView.getAdapter()).getQuoteOffsets());
            }
            recyclerView.setAdapter(adapter);

            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showRestoreSnackbar() {
        if (!snackbarShown) {
            snackbarShown = true;
            // getView must be non-null here; the method is reached only from swipe and delete
            // handling after the view exists.
            Snackbar.make(getView(), R.string.string_SubscriptionRemoved, Snackbar.LENGTH_LONG)
                    .setAction(R.string.general_Cancel, new View.OnClickListener() {
                        // The attached adapter must implement SwipeableAdapter for these casts;
                        // the action asks it to restore the dismissed items.
                        @Override
                        public void onClick(View v) {
                            ((SwipeableAdapter) recyclerView.getAdapter()).onDismissedItemsRestore();
                        }
                    })
                    .setCallback(new Snackbar.Callback() {
                        // Runs on every dismissal, including after the action is clicked, so the
                        // flag is always reset and the adapter is always asked to finalize with an
                        // UnsubscribeCallback.
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            snackbarShown = false;
                            ((SwipeableAdapter) recyclerView.getAdapter()).onDismissedItemsFinalize(new UnsubscribeCallback());
                        }
                    })
                    .show();
        }
    }

    public class UnsubscribeCallback {
        /**
         * Uses the application context, so the unsubscribe intent can be sent even when this
         * fragment is no longer attached.
         */
        public void unsubscribe(Event event) {
            final Context context = MeldalorApplication.getContext();
            Intent unsubsciber = new Intent(context, SubscriptionService.class);
            unsubsciber.setAction("com.elsaren.util.push.SubscriptionService.UNSUBSCRIBE");
            unsubsciber.putExtra("Event", event);
            context.startService(unsubsciber);
        }
    }

    //**** REQUESTS *********************************************************************************************************************************************************************************

    public void updateData() {
        // Each poll restarts the toolbar's refresh progress from zero.
        countdownToolbar.resetRefreshProgress();

        List<SubscriptionEvent> events = MeldalorApplication.getSubscriptionManager().composeSubscriptionEvents();
        if(!events.isEmpty()) {
            meldalorSpiceManager.execute(new CheckScoreRequest(events), null, -1L, new CheckScoreRequestListener());
        }
    }

    private class CheckScoreRequestListener extends BaseRequestListener<SubscriptionResponse> {

        @Override
        public void success(SubscriptionResponse modelResponse) {
            // Both branches reschedule the poll and rebuild the UI; an empty or null response only
            // skips the merge.
            if (modelResponse != null && modelResponse.getItems() != null && !modelResponse.getItems().isEmpty()) {
                final SubscriptionManager manager = MeldalorApplication.getSubscriptionManager();
                for (SubscriptionResponse.ResponseItem responseItem : modelResponse.getItems()) {
                    // Response items are matched by event id; ids the manager doesn't know, or
                    // items without an event, are ignored.
                    SubscriptionManager.Item item = manager.getItem(responseItem.getEventId());
                    if (item != null && item.getEvent() != null) {
                        if (responseItem.getResult() == 2) {
                            manager.removeItem(item);
                        } else {
                            // Name and score are overwritten only when the response gives a
                            // non-empty value, while the timer is always overwritten.
                            if (!TextUtils.isEmpty(responseItem.getEventName())) {
                                item.getEvent().setName(responseItem.getEventName());
                            }
                            if (!TextUtils.isEmpty(responseItem.getScore())) {
                                item.getEvent().setScore(responseItem.getScore());
                            }
                            item.getEvent().setTimer(responseItem.getTimer());

                            manager.updateItem(item);
                        }
                    }
                }

                startUpdateCountDown(5000);

                // If the merge dropped every item, updateUi hides the list again and shows the
                // empty message.
                recyclerView.setVisibility(View.VISIBLE);
                overlayView.hideAll();

                updateUi();
            } else {
                startUpdateCountDown(5000);

                recyclerView.setVisibility(View.VISIBLE);
                overlayView.hideAll();

                updateUi();
            }
        }

        @Override
        public boolean retry() {
            // Retrying reissues the whole request and reports that a retry happened.
            updateData();
            return true;
        }
        @Override
        public void handleServerError(SubscriptionResponse serverError) {
            DeviceInfoUtils.logException(new NonfatalException(serverError));

            // Errors show a message and hide the list with GONE, and no countdown is started, so
            // polling stops until a retry or the next onStart.
            overlayView.showResult(serverError.getServerError(), R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        public void handleNoConnection() {
            overlayView.showResult(R.string.error_NoInternetConnection, R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            DeviceInfoUtils.logException(spiceException);

            overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
        }
    }

    //**** COUNT DOWN TIMER *********************************************************************************************************************************************************************************

    public void startUpdateCountDown(long delay) {
        // Cancelling first keeps at most one countdown running.
        if (updateTimer != null) {
            updateTimer.cancel();
        }

        // A zero delay becomes the default 5000 ms.
        if (delay == 0) {
            delay = 5000;
        }

        updateTimer = new UpdateCountDownTimer(delay);
        updateTimer.start();
    }

    /**
     * Ticks every 25 ms and shows elapsed time as progress: with a 5000 ms max and 3000 ms
     * remaining, progress is 2000. On finish it calls updateData, which closes the polling loop.
     */
    public final class UpdateCountDownTimer extends CountDownTimer {

        private static final int COUNT_DOWN_INTERVAL = 25;

        public UpdateCountDownTimer(long millisInFuture) {
            super(millisInFuture, COUNT_DOWN_INTERVAL);

            // The progress maximum is the full delay, so the bar fills exactly when onFinish
            // fires.
            countdownToolbar.setRefreshProgressMax(millisInFuture);
            countdownToolbar.resetRefreshProgress();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countdownToolbar.setRefreshProgress(countdownToolbar.getRefreshProgressMax() - millisUntilFinished);
        }

        @Override
        public void onFinish() {
            updateData();
        }
    }
}

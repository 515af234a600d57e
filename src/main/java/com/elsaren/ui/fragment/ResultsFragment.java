/*
 * Shows sport results in a list, in one of two modes. OVERVIEW fetches results over the network,
 * optionally filtered by the sport-kind ids passed in the arguments. SELECTION shows a sport-kind
 * picker built entirely from its arguments. An EventManager holds the events and the filter, and
 * the list is rebuilt whenever an EventManager.OnUpdateEvent arrives on the EventBus, which the
 * fragment listens to between onStart and onStop. Phones show the navigation buttons as menu items
 * and tablets as layout views with the same ids, so both end in onOptionsItemSelected(int).
 * Changing mode usually replaces this fragment with a new instance carrying fresh arguments.
 */
package com.elsaren.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.R;
import com.elsaren.model.line.SportKind;
import com.elsaren.model.response.EventsResponse;
import com.elsaren.network.request.ResultsRequest;
import com.elsaren.ui.activity.NavigationDrawerActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.EventsAdapter;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.adapter.SportKindsAdapter;
import com.elsaren.ui.view.DividerItemDecoration;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.EventManager;
import com.elsaren.util.NonfatalException;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.SortType;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.tonicartos.superslim.LayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResultsFragment extends BaseSpiceFragment implements RequestMaker {
    /**
     * Holds the loaded events, the known sport kinds and the sport-kind filter; a new fragment
     * only sees the filter when it is passed through arguments.
     */
    private EventManager manager = new EventManager(SortType.NONE);

    /**
     * Stays null on tablets, because only phones call setHasOptionsMenu, and on phones until
     * onCreateOptionsMenu runs.
     */
    private Menu menu;

    @Bind(R.id.list)
    RecyclerView recyclerView;

    /**
     * On tablets onCreateView replaces this with the activity's main overlay.
     */
    @Nullable
    @Bind(R.id.overlay)
    OverlayView overlayView;

    /**
     * Overwritten in onCreateView by a "FragmentType" argument; nothing in this class ever sets
     * SINGLE.
     */
    private LineAdapter.Mode mode = LineAdapter.Mode.OVERVIEW;

    @Override
    public int getToolbarColor() {
        return R.color.toolbar_results;
    }

    @Override
    public String getFlurryEvent() {
        return "Results";
    }

    /**
     * With no "FragmentType" argument the new fragment opens in OVERVIEW, and onStart applies
     * these ids as the filter when the set is non-empty.
     */
    public static ResultsFragment forSportKindIds(HashSet<Integer> ids) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("RequestIds", ids);
        ResultsFragment fragment = new ResultsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_results, null);
        ButterKnife.bind(this, parentView);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.id.icon_root, R.id.text));
        // updateEvents casts the layout manager back to this type to read and restore the scroll
        // position.
        recyclerView.setLayoutManager(new LayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // The instanceof check also rejects a missing value, so any other content keeps OVERVIEW.
        if (getArguments() != null && getArguments().containsKey("FragmentType") && getArguments().getSerializable("FragmentType") instanceof LineAdapter.Mode) {
            mode = (LineAdapter.Mode) getArguments().getSerializable("FragmentType");
        }

        // The cast requires every tablet host activity to be a TabletBaseActivity.
        if ( DeviceInfoUtils.isTablet(getActivity()) )
            overlayView = ((TabletBaseActivity)this.getActivity()).getMainOverlay();

        // Tablets use the buttons in the layout, bound via @OnClick, so they skip the options
        // menu.
        if (! DeviceInfoUtils.isTablet(getActivity()))
            setHasOptionsMenu(true);

        return parentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Dereferences overlayView, so an overlay must be set by this point.
        updateMode();

        // Events posted while the fragment is stopped are not received.
        EventBus.getDefault().register(this);

        switch (mode) {
            case OVERVIEW:
                if (getArguments() != null) {
                    // A missing or empty set leaves the manager's filter as it is.
                    HashSet<Integer> ids = (HashSet<Integer>) getArguments().getSerializable("RequestIds");
                    if (ids != null && ids.size() > 0)
                        manager.setFilterBySportKindIds(ids);
                }
                // makeRequest hides the list and shows progress until the listener finishes.
                makeRequest(new ResultsRequest());
                break;

            case SELECTION:
                // SELECTION requires the "AllEvents" and "PickedEvents" arguments that
                // filterBySportKind supplies; the adapter gets its own copy of the picked set.
                List<SportKind> allSportKinds = (ArrayList<SportKind>) getArguments().getSerializable("AllEvents");
                Set<Integer> pickedSportKindIds = (HashSet<Integer>) getArguments().getSerializable("PickedEvents");
                SportKindsAdapter adapter = new SportKindsAdapter(getActivity(), "live_line", allSportKinds, LineAdapter.Type.RESULTS, null);
                adapter.setMode(mode);
                adapter.setSelectedIds(new HashSet<>(pickedSportKindIds));
                this.recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                // No request runs in this mode, so the progress shown by default is hidden
                // directly.
                overlayView.hideProgress();
                break;
        }

        DeviceInfoUtils.amplitudeLog("Results");
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_Results);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means that, after inflation, the menu holds only this fragment's line
        // items.
        menu.clear();
        inflater.inflate(R.menu.line, menu);
        this.menu = menu;

        updateMode();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Does nothing on a tablet before the view exists, or on a phone before the menu exists.
     */
    private void updateMode(boolean isSelectionVisible, boolean isOverviewVisible, boolean isConfirmVisible) {

        if ( DeviceInfoUtils.isTablet(getActivity()) && getView() != null) {
            ButterKnife.findById(getView(), R.id.item_goto_selection).setVisibility(isSelectionVisible ? View.VISIBLE : View.GONE);
            ButterKnife.findById(getView(), R.id.item_goto_overview).setVisibility(isOverviewVisible ? View.VISIBLE : View.GONE);
            ButterKnife.findById(getView(), R.id.item_confirm).setVisibility(isConfirmVisible ? View.VISIBLE : View.GONE);

        } else if (menu != null) {
            menu.findItem(R.id.item_goto_selection).setVisible(isSelectionVisible);
            menu.findItem(R.id.item_goto_overview).setVisible(isOverviewVisible);
            menu.findItem(R.id.item_confirm).setVisible(isConfirmVisible);
        }
    }

    public void updateMode() {
        // All buttons stay hidden while loading. Otherwise OVERVIEW shows only "go to selection",
        // SELECTION shows "go to overview" and "confirm", and SINGLE shows none.
        if (overlayView.progressShown()) {
            updateMode(false, false, false);
        } else {
            switch (mode) {
                case OVERVIEW:
                    updateMode(true, false, false);
                    break;

                case SELECTION:
                    updateMode(false, true, true);
                    break;

                case SINGLE:
                    updateMode(false, false, false);
                    break;

                default:
                    throw new IllegalStateException("Unknown mode: " + mode);
            }
        }

        // Keeps a LineAdapter's mode in step with the fragment after each change.
        if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof LineAdapter)
            ((LineAdapter) recyclerView.getAdapter()).setMode(mode);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for ids not handled here, so other handlers still get the item.
        return onOptionsItemSelected(item.getItemId());
    }


    @Nullable
    @OnClick({R.id.item_goto_selection, R.id.item_goto_overview, R.id.item_confirm})
    public void onOptionsItemSelected(View view) {
        onOptionsItemSelected(view.getId());
    }

    /**
     * Handles both phone menu items and tablet buttons through their shared ids. Any other id is
     * left to others.
     */
    public boolean onOptionsItemSelected(int id) {
        switch (id) {

            // A list that already shows sport kinds switches to SELECTION in place; from the
            // results list a separate selection fragment is opened instead.
            case R.id.item_goto_selection:
                if (recyclerView.getAdapter() instanceof SportKindsAdapter) {
                    this.mode = LineAdapter.Mode.SELECTION;
                    updateMode();

                } else {
                    filterBySportKind();
                }
                break;

            case R.id.item_goto_overview:

                // On a tablet a fresh overview fragment replaces this one with the current filter
                // ids and no back-stack entry. The cast requires the manager to return a HashSet.
                if ( DeviceInfoUtils.isTablet(getActivity()) ) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, ResultsFragment.forSportKindIds((HashSet<Integer>)manager.getFilterBySportKindIds()))
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .commit();
                }
                else {

                    // On phones the selection fragment was added to the back stack, so popping
                    // returns to the results screen unless the drawer activity handles navigation
                    // itself.
                    if (getActivity() instanceof NavigationDrawerActivity) {
                        ((NavigationDrawerActivity) getActivity()).onSideMenuItemClick(R.id.results);
                    } else {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }
                break;


            // Nothing happens unless the list holds a LineAdapter.
            case R.id.item_confirm:
                if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof LineAdapter) {
                    ((LineAdapter) recyclerView.getAdapter()).confirmChoice();
                }

                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Builds a SELECTION fragment from the current filter and the manager's sport kinds. The casts
     * require the manager to return a HashSet and an ArrayList. Tablets replace without history,
     * while phones add to the back stack so "go to overview" can pop back.
     */
    public void filterBySportKind() {
        ResultsFragment fragment = new ResultsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("FragmentType", LineAdapter.Mode.SELECTION);
        bundle.putSerializable("PickedEvents", (HashSet<Integer>) manager.getFilterBySportKindIds());
        bundle.putSerializable("AllEvents", (ArrayList<SportKind>) manager.getSportKinds());
        fragment.setArguments(bundle);

        if ( DeviceInfoUtils.isTablet(getActivity()) ) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();

        } else {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void makeRequest(SpiceRequest spiceRequest) {
        // Any other request type is ignored. updateMode runs after showProgress, so it hides every
        // button while loading.
        if (spiceRequest instanceof ResultsRequest) {
            recyclerView.setVisibility(View.GONE);
            overlayView.showProgress();
            updateMode();

            // A fresh listener per request keeps the request, so retry can reissue it.
            meldalorSpiceManager.execute(spiceRequest, null, DurationInMillis.ALWAYS_RETURNED, new ResultsRequestListener(spiceRequest));
        }
    }

    /**
     * A posted Set<Integer> becomes the new sport-kind filter; this does not reload the list.
     */
    public void onEvent(Set<Integer> ids) {
        manager.setFilterBySportKindIds(ids);
    }

    public void onEvent(EventManager.OnUpdateEvent event) {
        updateEvents(event.isPreservePosition());
    }

    /**
     * Records the first visible item and its pixel top before swapping in a new adapter, then
     * restores them. Example: position 12 with top -30 gives scrollToPositionWithOffset(12, -30).
     * If the new list has only 8 items, it scrolls to 7 instead.
     */
    public void updateEvents(boolean preservePosition) {
        LayoutManager recyclerViewLayoutManager = (LayoutManager) recyclerView.getLayoutManager();

        int firstVisiblePosition = 0;
        int top = 0;
        View firstVisibleView = null;

        // A hidden list leaves position 0 and no view, so the list ends up scrolled to the top.
        if (recyclerView.getVisibility() == View.VISIBLE) {

            try {
                firstVisiblePosition = recyclerViewLayoutManager.findFirstVisibleItemPosition();

                firstVisibleView = recyclerViewLayoutManager.findViewByPosition(firstVisiblePosition);
            } catch (Exception e) {
                firstVisiblePosition = 0;
            }
        }

        if ( firstVisibleView != null ) {
            top = firstVisibleView.getTop();
        }

        EventsAdapter adapter = new EventsAdapter(getActivity(), "full_line", manager.getEvents(), LineAdapter.Type.RESULTS);

        recyclerView.setAdapter(adapter);

        if (preservePosition && firstVisibleView != null) {
            // Clamps to the last item when the new list is shorter than the old position.
            if (firstVisiblePosition <= recyclerViewLayoutManager.getItemCount() - 1) {
                recyclerViewLayoutManager.scrollToPositionWithOffset(firstVisiblePosition, top);
            } else {
                recyclerViewLayoutManager.scrollToPosition(recyclerViewLayoutManager.getItemCount() - 1);
            }
        } else {
            recyclerViewLayoutManager.scrollToPosition(0);
        }
    }

    public class ResultsRequestListener extends BaseRequestListener<EventsResponse> {
        private SpiceRequest request;

        public ResultsRequestListener(SpiceRequest request) {
            this.request = request;
        }

        /**
         * Loads the events into the manager and updates it before the list is revealed.
         */
        @Override
        public void success(EventsResponse eventsResponse) {
            manager.setEvents(eventsResponse.getEvents());
            manager.update(true, true);
            onUpdateEnded(true);
        }

        @Override
        public boolean retry() {
            // Goes back through makeRequest, so progress shows again and the buttons hide.
            makeRequest(request);
            return true;
        }

        @Override
        public void onRequestSuccess(EventsResponse r) {
            // A response without events counts as a failure. It is logged as nonfatal, and the
            // "filter empty" message replaces the list.
            if (r.getEvents() == null) {
                DeviceInfoUtils.logException(new NonfatalException(r));
                onUpdateEnded(false);
            } else {
                super.onRequestSuccess(r);
            }
        }

        /**
         * Progress is always hidden first. Success reveals the list and calls updateMode again now
         * that progress is gone.
         */
        private void onUpdateEnded(boolean success) {
            overlayView.hideProgress();
            if (success) {
                recyclerView.setVisibility(View.VISIBLE);
                overlayView.hideResult();
                updateMode();
            } else {
                overlayView.showResult(R.string.error_FilterEmpty);
                recyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void handleNoConnection() {
            // updateMode is not called here, so the buttons keep the state set while loading.
            overlayView.showResult(R.string.error_NoInternetConnection, R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        public void handleNetworkException(SpiceException e) {
            DeviceInfoUtils.logException(e);
            overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
        }
    }
}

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
import com.elsaren.model.response.EventsJsResponse;
import com.elsaren.network.request.AnnouncementRequest;
import com.elsaren.ui.activity.NavigationDrawerActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.EventsAdapter;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.adapter.SportKindsAdapter;
import com.elsaren.ui.view.DividerItemDecoration;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.EventManager;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.SortType;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.tonicartos.superslim.LayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Live announcements: the live events still to come, as a list of events (OVERVIEW) or as a
 * sport-kind picker that narrows the list (SELECTION). The mode is taken from the "FragmentType"
 * argument and defaults to OVERVIEW.
 */
public class AnnouncementFragment extends BaseSpiceFragment implements RequestMaker {
    private EventManager manager = new EventManager(SortType.NONE);

    private Menu menu;

    @Bind(R.id.list)
    RecyclerView recyclerView;

    @Nullable
    @Bind(R.id.overlay)
    OverlayView overlayView;

    private LineAdapter.Mode mode = LineAdapter.Mode.OVERVIEW;

    @Override
    public int getToolbarColor() {
        return R.color.toolbar_live;
    }

    /**
     * Builds an OVERVIEW fragment showing only the announcements of these sport kinds; null or
     * empty shows them all.
     */
    public static AnnouncementFragment forSportKindIds(HashSet<Integer> ids) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("RequestIds", ids);
        AnnouncementFragment fragment = new AnnouncementFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_announcement, container, false);
        ButterKnife.bind(this, parentView);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.id.icon_root, R.id.text));
        recyclerView.setLayoutManager(new LayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        if (getArguments() != null && getArguments().getSerializable("FragmentType") instanceof LineAdapter.Mode) {
            mode = (LineAdapter.Mode) getArguments().getSerializable("FragmentType");
        }

        // Tablets show progress and messages in the activity's shared overlay and use in-layout
        // buttons instead of an options menu.
        if (DeviceInfoUtils.isTablet(getActivity())) {
            overlayView = ((TabletBaseActivity) getActivity()).getMainOverlay();
        } else {
            setHasOptionsMenu(true);
        }

        return parentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        updateMode();

        EventBus.getDefault().register(this);

        switch (mode) {
            case OVERVIEW:
                if (getArguments() != null) {
                    HashSet<Integer> ids = (HashSet<Integer>) getArguments().getSerializable("RequestIds");
                    if (ids != null && ids.size() > 0) {
                        manager.setFilterBySportKindIds(ids);
                    }
                }
                makeRequest(new AnnouncementRequest());
                break;

            case SELECTION:
                // The picker gets the sport kinds and the current filter from filterBySportKind.
                List<SportKind> allSportKinds = (ArrayList<SportKind>) getArguments().getSerializable("AllEvents");
                Set<Integer> pickedSportKindIds = (HashSet<Integer>) getArguments().getSerializable("PickedEvents");
                // The tablet's way back to the list rebuilds it with this filter.
                manager.setFilterBySportKindIds(pickedSportKindIds);
                SportKindsAdapter adapter = new SportKindsAdapter(getActivity(), "live_line", allSportKinds, LineAdapter.Type.ANNOUNCEMENT, null);
                adapter.setMode(mode);
                adapter.setSelectedIds(new HashSet<>(pickedSportKindIds));
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                overlayView.hideAll();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_Announcements);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.line, menu);
        this.menu = menu;

        updateMode();

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void updateMode(boolean isSelectionVisible, boolean isOverviewVisible, boolean isConfirmVisible) {
        if (DeviceInfoUtils.isTablet(getActivity()) && getView() != null) {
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
        // Nothing can be picked while the announcements load.
        if (overlayView.progressShown()) {
            updateMode(false, false, false);
        } else if (mode == LineAdapter.Mode.SELECTION) {
            updateMode(false, true, true);
        } else {
            updateMode(!manager.getSportKinds().isEmpty(), false, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onOptionsItemSelected(item.getItemId());
    }

    @OnClick({R.id.item_goto_selection, R.id.item_goto_overview, R.id.item_confirm})
    public void onOptionsItemSelected(View view) {
        onOptionsItemSelected(view.getId());
    }

    /**
     * Phone menu items and tablet buttons share these ids.
     */
    public boolean onOptionsItemSelected(int id) {
        switch (id) {
            case R.id.item_goto_selection:
                filterBySportKind();
                break;

            case R.id.item_goto_overview:
                // Tablets have no back stack for the picker, so the list is rebuilt with the
                // current filter; phones pop the picker or reopen the menu item.
                if (DeviceInfoUtils.isTablet(getActivity())) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, forSportKindIds((HashSet<Integer>) manager.getFilterBySportKindIds()))
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .commit();
                } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                } else if (getActivity() instanceof NavigationDrawerActivity) {
                    ((NavigationDrawerActivity) getActivity()).onSideMenuItemClick(R.id.live_announcement);
                }
                break;

            case R.id.item_confirm:
                if (recyclerView.getAdapter() instanceof LineAdapter) {
                    ((LineAdapter) recyclerView.getAdapter()).confirmChoice();
                }
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Opens the picker with the sport kinds of the announcements and the current filter.
     */
    public void filterBySportKind() {
        AnnouncementFragment fragment = new AnnouncementFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("FragmentType", LineAdapter.Mode.SELECTION);
        bundle.putSerializable("PickedEvents", (HashSet<Integer>) manager.getFilterBySportKindIds());
        bundle.putSerializable("AllEvents", new ArrayList<>(manager.getSportKinds()));
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Only phones go back from the picker to the list.
        if (!DeviceInfoUtils.isTablet(getActivity())) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void makeRequest(SpiceRequest spiceRequest) {
        if (spiceRequest instanceof AnnouncementRequest) {
            recyclerView.setVisibility(View.GONE);
            overlayView.showProgress();
            updateMode();

            meldalorSpiceManager.execute((AnnouncementRequest) spiceRequest, null, -1L, new AnnouncementRequestListener());
        }
    }

    /**
     * The picker posts the picked sport-kind ids on the bus once it has been popped; the request
     * this fragment made on its restart applies them.
     */
    public void onEvent(Set<Integer> ids) {
        manager.setFilterBySportKindIds(ids);
    }

    public void onEvent(EventManager.OnUpdateEvent event) {
        if (mode == LineAdapter.Mode.OVERVIEW) {
            updateEvents();
        }
    }

    private void updateEvents() {
        recyclerView.setAdapter(new EventsAdapter(getActivity(), "live_line", manager.getEvents(), LineAdapter.Type.ANNOUNCEMENT));
        recyclerView.scrollToPosition(0);

        if (manager.getEvents().isEmpty()) {
            overlayView.showResult(R.string.error_FilterEmpty);
            recyclerView.setVisibility(View.GONE);
        } else {
            overlayView.hideAll();
            recyclerView.setVisibility(View.VISIBLE);
        }
        updateMode();
    }

    private class AnnouncementRequestListener extends BaseJsAgentRequestListener<EventsJsResponse> {

        @Override
        public void success(EventsJsResponse response) {
            overlayView.hideProgress();
            manager.setEvents(response.getEvents());
            manager.update(true, true);
        }

        @Override
        public boolean retry() {
            makeRequest(new AnnouncementRequest());
            return true;
        }

        @Override
        public void handleNoConnection() {
            overlayView.showResult(R.string.error_NoInternetConnection, R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
            updateMode();
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
            updateMode();
        }

        @Override
        public boolean handleError(EventsJsResponse response) {
            overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
            updateMode();
            return true;
        }
    }
}

/*
 * Shows one sport kind's championships in a list, fetched from the stats service and offered
 * through a toolbar spinner. The factory stores the sport kind ids in the arguments. On first
 * start, the first id is mapped to its code name and a championships request is sent, with the
 * progress overlay shown and the list hidden. The listener either builds and attaches the adapter
 * from the response, or shows an error in the overlay. The adapter is kept in a field, so a
 * recreated view gets it reattached instead of a new request.
 */
package com.elsaren.ui.fragment.stats;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.line.SportKind;
import com.elsaren.network.request.stats.ChampionshipsRequest;
import com.elsaren.ui.adapter.stats.ChampionshipsAdapter;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.RequestMaker;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment that shows particular sport kind's championships list
 *
 */
public class ChampionshipsFragment extends BaseSpiceFragment implements RequestMaker {

    /** List of championships */
    @Bind(com.elsaren.R.id.list) RecyclerView recyclerView;
    /** Overlay to show progress bar and results */
    @Bind(com.elsaren.R.id.overlay) OverlayView overlayView;

    /** Adapter for championships list */
    private ChampionshipsAdapter adapter;

    /**
     * The set is copied into an ArrayList so it can be stored as a Serializable argument. Only the
     * first element is read later, so the set must not be empty. With several ids, the set's
     * iteration order decides which one is used.
     */
    public static ChampionshipsFragment forChampionships(Set<Integer> sportKindIds) {
        ChampionshipsFragment fragment = new ChampionshipsFragment();
        Bundle args = new Bundle();
        args.putSerializable("RequestIds", new ArrayList<>(sportKindIds));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getToolbarColor() {
        return com.elsaren.R.color.toolbar_stats;
    }

    @Override
    public boolean requiresToolbarSpinner() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout parameters are ignored.
        View view = inflater.inflate(com.elsaren.R.layout.fragment_line_list, null);
        ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null adapter means no response has arrived in this fragment instance yet, so data is
        // fetched. Otherwise only the recreated list needs the held adapter.
        if (adapter == null) {
            List<Integer> ids = (List<Integer>) getArguments().getSerializable("RequestIds");
            int sportKindId = ids.get(0);
            String codeName = null;
            // Reverse lookup of the first code name whose id equals the sport kind id. The Integer
            // is unboxed, so ids are compared by value.
            for (Map.Entry<String, Integer> entry : SportKind.codenameToId.entrySet()) {
                if (entry.getValue() == sportKindId) {
                    codeName = entry.getKey();
                    break;
                }
            }
            // Without a matching code name no request is sent, and the overlay and list keep their
            // layout state.
            if (TextUtils.isEmpty(codeName)) return;
            makeRequest(new ChampionshipsRequest(codeName));
        } else if (recyclerView.getAdapter() == null) {
            overlayView.hideAll();
            recyclerView.setVisibility(View.VISIBLE);
            setupAdapter(adapter);
        }
    }

    @Override
    public void onBackstackChange() {
        super.onBackstackChange();
        // With no adapter yet, this hides the spinner.
        adjustSpinner(null);
    }

    private void setupAdapter(final ChampionshipsAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        // The list was hidden when the request started; the adapter gets this callback through the
        // spinner setup.
        adjustSpinner(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /* +++ Toolbar spinner +++ */

    private void adjustSpinner(Runnable runnable) {
        Spinner spinner = getBaseActivity().getCountdownToolbar().getSpinner();
        // If the toolbar has no spinner, nothing changes.
        if (spinner != null) {
            if (adapter != null) {
                adapter.setSpinner(spinner, runnable);
                spinner.setVisibility(View.VISIBLE);
            } else {
                spinner.setVisibility(View.INVISIBLE);
            }
        }
    }

    /* --- Toolbar spinner --- */

    /* +++ RequestMaker +++ */

    @Override
    public void makeRequest(SpiceRequest request) {
        if (request instanceof ChampionshipsRequest) {
            overlayView.showProgress();
            recyclerView.setVisibility(View.GONE);
            // The listener below handles every outcome of the request.
            statsSpiceManager.execute(request, null, -1L, new ChampionshipsRequestListener());
        }
    }

    private class ChampionshipsRequestListener
            extends BaseStatsRequestListener<ChampionshipsRequest.Response> {

        @Override
        public void onRequestComplete() {
            overlayView.hideAll();
        }

        @Override
        public void success(ChampionshipsRequest.Response response) {
            // setupAdapter also stores the adapter, so a later onStart reuses it instead of
            // requesting again.
            setupAdapter(new ChampionshipsAdapter(getBaseActivity(), response.getChampionships(), response.getStates()));
        }

        @Override
        public void handleNoConnection() {
            overlayView.showResult(com.elsaren.R.string.error_NoInternetConnection, com.elsaren.R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            // The exception is logged before the server error message is shown.
            DeviceInfoUtils.logException(spiceException);
            overlayView.showResult(com.elsaren.R.string.error_ServerError, com.elsaren.R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /* --- RequestMaker --- */
}

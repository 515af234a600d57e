/*
 * Shows the list of sport kinds for the statistics section. onStart creates a SportKindsHelper
 * with this fragment in both roles and asks it for sport kinds, but only while the list has no
 * adapter yet. makeRequest shows progress and runs the request on statsSpiceManager with a
 * listener chosen by the request's type. Successful responses go back to the helper, and failures
 * replace the list with an error message in the overlay. showSportKinds installs the adapter and a
 * divider decoration and reveals the list.
 */
package com.elsaren.ui.fragment.stats;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.line.SportKind;
import com.elsaren.network.request.stats.SportKindNamesRequest;
import com.elsaren.network.request.stats.SportKindsRequest;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.adapter.SportKindsAdapter;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.StatisticsSportKindsCallback;
import com.elsaren.ui.view.DividerItemDecoration;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.StatsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.tonicartos.superslim.LayoutManager;

import java.util.List;

public class StatsSportKindsFragment extends BaseSpiceFragment implements RequestMaker,
        StatisticsSportKindsCallback {

    @Bind(R.id.list) RecyclerView recyclerView;
    @Bind(R.id.overlay) OverlayView overlayView;
    /**
     * Created in onStart only while the list has no adapter, and then used by both listeners when
     * responses arrive.
     */
    private StatsManager.SportKindsHelper sportKindsHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_line_list, null);
        ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An adapter already set means the list is loaded, so starting again, for example after
        // returning from a back stack entry, does not fetch again.
        if (recyclerView.getAdapter() == null) {
            sportKindsHelper = new StatsManager.SportKindsHelper(this, this);
            sportKindsHelper.requestSportKinds();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_Statistics);
    }

    @Override
    public int getToolbarColor() {
        return R.color.toolbar_stats;
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        // Progress covers the list while either request runs; only these two request types are
        // executed.
        overlayView.showProgress();
        if (request instanceof SportKindsRequest) {
            statsSpiceManager.execute(request, null, -1L,
                    new StatsSportKindsRequestListener());
        } else if (request instanceof SportKindNamesRequest) {
            statsSpiceManager.execute(request, null, -1L,
                    new StatSportKindNamesRequestListener());
        }
    }

    @Override
    public void showSportKinds(List<SportKind> sportKinds) {
        SportKindsAdapter adapter = new SportKindsAdapter(
                getActivity(), "full_line", sportKinds,
                LineAdapter.Type.STATISTICS, null);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), LinearLayoutManager.VERTICAL, R.id.icon_root, R.id.text));

        // Replaces the progress or error overlay and shows the list again, which the error
        // handlers had hidden.
        overlayView.hideAll();
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Names and kinds are fetched by separate requests whose failures are handled the same way. A
     * missing connection and a server error each replace the list with an overlay message, and a
     * server error is logged first.
     */
    private class StatSportKindNamesRequestListener extends
            BaseStatsRequestListener<SportKindNamesRequest.Response> {
        @Override
        public void success(SportKindNamesRequest.Response response) {
            sportKindsHelper.onSportKindNamesRetrieved(response);
        }

        @Override
        public void handleNoConnection() {
            overlayView.showResult(R.string.error_NoInternetConnection, R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            // Logs the exception before showing the message, since the user only sees a generic
            // server error.
            DeviceInfoUtils.logException(spiceException);
            overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private class StatsSportKindsRequestListener extends
            BaseStatsRequestListener<SportKindsRequest.Response> {
        @Override
        public void success(SportKindsRequest.Response response) {
            sportKindsHelper.onSportKindsRetrieved(response);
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
}

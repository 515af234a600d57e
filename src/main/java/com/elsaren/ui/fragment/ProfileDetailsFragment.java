/*
 * Shows the details of one bet coupon or toto ticket. onCreateView reads the request type, marker
 * and list position that instantiate stored, saves the host's action bar title and background,
 * then sets the title to the marker and starts a request if a user is logged in. makeRequest shows
 * the progress bar and passes the request to the spice manager with a listener matching its class.
 * That listener's success keeps the response, installs an adapter and swaps the progress bar for
 * the list. On stop the saved title and background go back, and on detach a summary read from the
 * adapter is sent to the target fragment.
 */
package com.elsaren.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.BaseServerResponse;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.BetCouponResponse;
import com.elsaren.model.response.TotoTicketResponse;
import com.elsaren.network.request.BetCouponRequest;
import com.elsaren.network.request.TotoTicketRequest;
import com.elsaren.ui.adapter.ProfileDetailsBetCouponAdapter;
import com.elsaren.ui.adapter.ProfileDetailsTotoTicketAdapter;
import com.elsaren.ui.adapter.helper.BetDetailizer;
import com.elsaren.ui.fragment.helper.Detalizable;
import com.elsaren.util.RequestMaker;
import com.octo.android.robospice.request.SpiceRequest;

public class ProfileDetailsFragment extends BaseSpiceFragment implements RequestMaker
{
    @Bind(R.id.list) RecyclerView recyclerView;
    @Bind(R.id.loading_progress_bar) View progressBar;
    /**
     * Stays null until a listener's success runs; onDetach reports nothing while it is null.
     */
    private BaseServerResponse response;
    /**
     * Title and background are captured before the marker replaces the title, so restoreActionBar
     * can put back the host's own values.
     */
    private String actionBarTitle;
    private Drawable actionBarDrawable;

    private String marker;
    private Detalizable.RequestType requestType;

    /**
     * Position given by the caller, echoed back unchanged in the EventMeta sent on detach.
     */
    private int adapterPosition;

    /**
     * The keys "RequestType", "Marker" and "Position" must match the ones read in onCreateView,
     * getTitle and onDetach.
     */
    public static ProfileDetailsFragment instantiate(Detalizable.RequestType requestType, String marker, int position)
    {
        Bundle args = new Bundle();
        args.putSerializable("RequestType", requestType);
        args.putString("Marker", marker);
        args.putInt("Position", position);

        ProfileDetailsFragment fragment = new ProfileDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_profile_details, null);
        ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // A missing marker becomes "", which is then used as the title and the request marker.
        marker = getArguments().getString("Marker", "");
        // The switch below needs a non-null type, which instantiate provides.
        requestType = (Detalizable.RequestType) getArguments().getSerializable("RequestType");

        adapterPosition = getArguments().getInt("Position");

        // This must run before setActionBarTitle(marker), otherwise the saved title would be the
        // marker rather than the host's title.
        actionBarTitle = getActionBarTitle();
        actionBarDrawable = getActionBarDrawable();

        Auth auth = MeldalorApplication.getAuthManager().getAuth();
        getActionBarTitle();
        // Without auth no request is made, so response stays null and onDetach sends no result.
        if (auth != null)
        {
            switch (requestType)
            {
                case BET_COUPON:
                {
                    setActionBarTitle(marker);
                    makeRequest(new BetCouponRequest(auth, marker));

                }   break;

                case TOTO_TICKET:
                {
                    setActionBarTitle(marker);
                    makeRequest(new TotoTicketRequest(auth, marker));

                }   break;
            }

        }
        else
        {
            Toast.makeText(getActivity(), "Not logged in", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Returns null when the host is not an AppCompatActivity or has no support action bar; every
     * caller checks for null.
     */
    private ActionBar getActionBar()
    {
        ActionBar bar = null;
        if (getActivity() instanceof AppCompatActivity)
        {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            bar = activity.getSupportActionBar();
        }

        return bar;
    }

    private void setActionBarTitle(String title)
    {
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(title);
        }
    }

    private String getActionBarTitle()
    {
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            // A null title is stored as "", which restoreActionBar later treats as nothing to
            // restore.
            return (actionBar.getTitle() == null ? "" : actionBar.getTitle().toString());
        }

        return "";
    }

    /**
     * Reads the marker straight from the arguments, so it works even before onCreateView has run.
     */
    @Override
    public String getTitle()
    {
        return getArguments().getString("Marker", "");
    }

    /**
     * Takes the background of the host view with id toolbar, only when a support action bar
     * exists; otherwise null.
     */
    private Drawable getActionBarDrawable()
    {
        Drawable drawable = null;
        if (getActivity() instanceof AppCompatActivity)
        {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null)
            {
                View view = activity.findViewById(R.id.toolbar);
                if (view != null)
                {
                    drawable = view.getBackground();
                }
            }
        }

        return drawable;
    }

    /**
     * Each value is restored only if it was captured, so when the host title was "" the marker
     * stays as the title.
     */
    public void restoreActionBar()
    {
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            if (actionBarDrawable != null)
            {
                actionBar.setBackgroundDrawable(actionBarDrawable);
            }

            if (!TextUtils.isEmpty(actionBarTitle))
            {
                actionBar.setTitle(actionBarTitle);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The adapter exists only after a successful request, so on a later start the first row is
        // redrawn.
        if (recyclerView.getAdapter() != null)
        {
            recyclerView.getAdapter().notifyItemChanged(0);
        }
    }

    @Override
    public void onStop()
    {
        // Restored before super.onStop so the host's title and background are back while the
        // fragment is still attached.
        restoreActionBar();
        super.onStop();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Reports only when a caller set a target fragment and a response arrived.
        if ((getTargetFragment() != null) && (response != null))
        {
            Intent eventInfo = new Intent();
            // Either listener's adapter must implement BetDetailizer for this cast to succeed.
            BetDetailizer adapter = (BetDetailizer) recyclerView.getAdapter();
            Detalizable.EventMeta eventMeta = new Detalizable.EventMeta(adapter.retrieveName(), adapter.retrieveType(), adapter.retrieveQuote(), adapterPosition);

            // Event counts are added only for system bets from a coupon response: total is the
            // number of parts, and the in-system count comes from the response.
            if ((eventMeta.getType() == Detalizable.EventMeta.Type.SYSTEM) && (response instanceof BetCouponResponse))
            {
                BetCouponResponse couponResponse = (BetCouponResponse) response;
                eventMeta.setEventsTotal(couponResponse.getParts().size());
                eventMeta.setEventsInSystem(couponResponse.getSystem());
            }

            eventMeta.setRegistrationTime(adapter.retrieveRegistrationTime());
            eventMeta.setCalcTime(adapter.retrieveCalcTime());
            eventMeta.setWinSum(adapter.retrieveWinSum());

            // The marker is sent back so the target can tell which item this result belongs to.
            eventInfo.putExtra("Marker", getArguments().getString("Marker", ""));
            eventInfo.putExtra("EventMeta", eventMeta);

            // Delivered with the request code given when the target was set, always as RESULT_OK.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, eventInfo);
        }
    }

    public void onUpdateStarted()
    {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void onUpdateEnded()
    {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Each branch hides the list behind the progress bar before executing; a request of any other
     * class is ignored with no change to the screen.
     */
    @Override
    public void makeRequest(SpiceRequest request)
    {
        if (request instanceof BetCouponRequest)
        {
            onUpdateStarted();
            meldalorSpiceManager.execute(request, null, -1L, new BetCouponRequestListener((BetCouponRequest) request));
        }
        else if (request instanceof TotoTicketRequest)
        {
            onUpdateStarted();
            meldalorSpiceManager.execute(request, null, -1L, new TotoTicketRequestListener((TotoTicketRequest) request));
        }
    }

    /**
     * Keeps its request so retry can send the same one again.
     */
    public class BetCouponRequestListener extends BaseRequestListener<BetCouponResponse>
    {
        private BetCouponRequest request;

        public BetCouponRequestListener(BetCouponRequest request)
        {
            this.request = request;
        }

        @Override
        public void success(BetCouponResponse betCouponResponse)
        {
            // Stored so onDetach can build its result from it.
            response = betCouponResponse;

            recyclerView.setAdapter(new ProfileDetailsBetCouponAdapter(getActivity(), betCouponResponse, getActionBar()));
            onUpdateEnded();
        }

        @Override
        public boolean retry()
        {
            // Goes back through makeRequest, so the progress bar shows again while the repeat
            // runs.
            makeRequest(request);
            return true;
        }

    }

    /**
     * Mirrors the coupon listener; a ticket response never gets the system event counts in
     * onDetach.
     */
    public class TotoTicketRequestListener extends BaseRequestListener<TotoTicketResponse>
    {
        private TotoTicketRequest request;

        public TotoTicketRequestListener(TotoTicketRequest request)
        {
            this.request = request;
        }

        @Override
        public void success(TotoTicketResponse totoTicketResponse)
        {
            response = totoTicketResponse;

            recyclerView.setAdapter(new ProfileDetailsTotoTicketAdapter(getActivity(), totoTicketResponse, getActionBar()));
            onUpdateEnded();
        }

        @Override
        public boolean retry()
        {
            makeRequest(request);
            return true;
        }
    }
}

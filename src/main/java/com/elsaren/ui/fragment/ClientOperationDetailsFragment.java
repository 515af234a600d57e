/*
 * Loads the details of one client operation, either a bet or a toto coupon, and shows them in a
 * list behind a progress overlay. onCreateView reads the operation type, marker and position from
 * the arguments set by instantiate, saves the current action-bar title and toolbar background,
 * then starts a toto or bet request. The request listener puts the response into a matching
 * adapter and colors the view or the status-bar filler with the adapter's color. onStart and
 * onStop apply and undo that coloring. The composed details go onto the event bus on tablets, and
 * to the target fragment on detach.
 */
package com.elsaren.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.ClientOperationsResponse;
import com.elsaren.model.response.CouponDetailsResponse;
import com.elsaren.network.request.CouponDetailsBetRequest;
import com.elsaren.network.request.CouponDetailsTotoRequest;
import com.elsaren.ui.activity.helper.Colored;
import com.elsaren.ui.adapter.CouponDetailsBetAdapter;
import com.elsaren.ui.adapter.CouponDetailsTotoAdapter;
import com.elsaren.ui.adapter.helper.BetDetailizer;
import com.elsaren.ui.fragment.helper.Detalizable.EventMeta;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.RequestMaker;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

public class ClientOperationDetailsFragment extends BaseSpiceFragment
        implements RequestMaker
{
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.overlay)
    OverlayView overlayView;
    /**
     * Nullable because the binder looks these up with findOptionalView, so a layout without them
     * leaves the fields null.
     */
    @Nullable@Bind(R.id.title_container)
    View titleContainer;
    @Nullable@Bind(R.id.title)
    TextView titleView;

    /**
     * Taken from the base activity in onCreateView; stays null when there is no base activity or
     * it has no filler.
     */
    @Nullable
    private View statusBarFiller;
    /**
     * Captured in onCreateView before any recoloring so that onStop can put the original
     * background back.
     */
    @Nullable
    private Drawable statusBarFillerOriginalDrawable;
    /**
     * Set only after a successful load on a non-tablet device; onStart applies it again so the
     * color returns after a stop and start.
     */
    @Nullable
    private Drawable statusBarFillerNewDrawable;


    /**
     * Toolbar background and title saved in onCreateView before the request; restoreActionBar
     * writes them back.
     */
    private Drawable actionBarDrawable;
    private String actionBarTitle;

    /**
     * Null until a request succeeds; onDetach sends results only after it is set.
     */
    private CouponDetailsResponse response;
    /**
     * True for the three toto operation types; it selects the request, the adapter and how the
     * marker is formatted.
     */
    private boolean isToto;
    private String marker;
    private ClientOperationsResponse.Operation.Type requestType;
    /**
     * Sent back inside EventMeta so the receiver can match the details to the row that opened
     * them.
     */
    private int adapterPosition;

    public ClientOperationDetailsFragment() { }

    /**
     * The argument keys written here are read back in onCreateView and composeResults. The empty
     * constructor plus arguments lets the framework recreate the fragment.
     */
    public static ClientOperationDetailsFragment instantiate(@NonNull ProfileHelper.ItemInfo info) {
        Bundle args = new Bundle();
        args.putSerializable("RequestType", info.getType());
        args.putString("Marker", info.getMarker());
        args.putInt("Position", info.getAdapterPosition());
        ClientOperationDetailsFragment fragment = new ClientOperationDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleColor() {
        return android.R.color.white;
    }

    /**
     * Before onCreateView, or before a response has set an adapter, this falls back to the primary
     * color. After that it uses the adapter's color when the adapter implements Colored.
     */
    @Override@ColorRes
    public int getToolbarColor() {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof Colored) {
                return ((Colored) adapter).getColor();
            }
        }
        return R.color.primary;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // a container.
        View view = inflater.inflate(R.layout.fragment_profile_details, null);
        ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // A missing marker becomes "". For a bet the marker must be a decimal number, because
        // Long.valueOf below throws NumberFormatException otherwise.
        marker = getArguments().getString("Marker", "");
        requestType = (ClientOperationsResponse.Operation.Type) getArguments().getSerializable("RequestType");
        adapterPosition = getArguments().getInt("Position");
        isToto = requestType == ClientOperationsResponse.Operation.Type.TOTO_PLACED ||
                requestType == ClientOperationsResponse.Operation.Type.TOTO_CALCULATED_1 ||
                requestType == ClientOperationsResponse.Operation.Type.TOTO_CALCULATED_2;
        // The title and drawable are captured before the request, so they hold the host's values
        // rather than this fragment's.
        actionBarTitle = getActionBarTitle();
        actionBarDrawable = getActionBarDrawable();
        if (getBaseActivity() != null) {
            statusBarFiller = getBaseActivity().getStatusBarFiller();
        }
        if (statusBarFiller != null) {
            statusBarFillerOriginalDrawable = statusBarFiller.getBackground();
        }

        // Without auth no request is made, so the overlay keeps showing progress and a toast is
        // displayed.
        Auth auth = MeldalorApplication.getAuthManager().getAuth();
        overlayView.showProgress();
        if (titleView != null) {
            // The in-layout title shows the formatted toto marker, while the action bar gets the
            // raw marker.
            titleView.setText(isToto ? ProfileHelper.getFormattedTotoMarker(marker) : marker);
        }
        if (auth != null) {
            setActionBarTitle(marker);
            if (isToto) {
                makeRequest(new CouponDetailsTotoRequest(auth, marker));
            } else {
                makeRequest(new CouponDetailsBetRequest(auth, Long.valueOf(marker)));
            }
        } else {
            Toast.makeText(getActivity(), "Not logged in", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The progress is hidden here, while the bound overlay view still exists.
        overlayView.hideProgress();
        super.onDestroyView();
    }

    @Nullable
    @OnClick(R.id.close_btn)
    public void onCloseClick() {
        // Removes itself from whichever manager holds it: the parent's child manager when nested,
        // otherwise the activity's manager. The same slide animations are used for enter, exit and
        // back-stack pops.
        FragmentManager fm = getParentFragment() == null ? getActivity().getSupportFragmentManager() :
                getParentFragment().getChildFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom,
                        R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom)
                .remove(this)
                .commit();
    }

    /**
     * Returns null when the activity is not an AppCompatActivity or has no support action bar.
     */
    @Nullable
    private ActionBar getActionBar() {
        ActionBar actionBar = null;
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
            actionBar = baseActivity.getSupportActionBar();
        }
        return actionBar;
    }

    private void setActionBarTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    private String getActionBarTitle() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // A null title is stored as "", which restoreActionBar treats as nothing to restore.
            return actionBar.getTitle() == null ? "" : actionBar.getTitle().toString();
        } else {
            return "";
        }
    }

    @Override
    @Nullable
    public String getTitle() {
        return isToto ? ProfileHelper.getFormattedTotoMarker(marker) : marker;
    }

    /**
     * Reads the background of the activity's R.id.toolbar view, but only when a support action bar
     * exists; otherwise the result is null.
     */
    @Nullable
    private Drawable getActionBarDrawable() {
        Drawable result = null;
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
            ActionBar actionBar = baseActivity.getSupportActionBar();
            if (actionBar != null) {
                View toolbar = baseActivity.findViewById(R.id.toolbar);
                if (toolbar != null) {
                    result = toolbar.getBackground();
                }
            }
        }
        return result;
    }

    /**
     * Skips a null drawable and an empty title, so only values that were actually captured are
     * written back.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (actionBarDrawable != null) {
                actionBar.setBackgroundDrawable(actionBarDrawable);
            }
            if (!TextUtils.isEmpty(actionBarTitle)) {
                actionBar.setTitle(actionBarTitle);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws only the first row when the fragment becomes visible again; nothing happens
        // before an adapter is set.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(0);
        }
        if (statusBarFiller != null && statusBarFillerNewDrawable != null) {
            // View.setBackground exists only from API 16, so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                statusBarFiller.setBackground(statusBarFillerNewDrawable);
            } else {
                statusBarFiller.setBackgroundDrawable(statusBarFillerNewDrawable);
            }
        }
    }

    @Override
    public void onStop() {
        // The title, toolbar and status bar are restored before super.onStop so that the host sees
        // its own look once this fragment stops.
        restoreActionBar();
        if (statusBarFiller != null && statusBarFillerOriginalDrawable != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                statusBarFiller.setBackground(statusBarFillerOriginalDrawable);
            } else {
                statusBarFiller.setBackgroundDrawable(statusBarFillerOriginalDrawable);
            }
        }
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Results are delivered only when a target fragment was set and a response has loaded. The
        // DetailsInfo is sent under "Details" with RESULT_OK.
        if (getTargetFragment() != null && response != null) {
            Intent result = new Intent();
            result.putExtra("Details", composeResults());
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
        }
    }

    @NonNull
    private ProfileHelper.DetailsInfo composeResults() {
        // Casts the current adapter, so this must run after success has installed an adapter that
        // implements BetDetailizer.
        BetDetailizer adapter = ((BetDetailizer) recyclerView.getAdapter());
        EventMeta eventMeta = new EventMeta(adapter.retrieveName(), adapter.retrieveType(),
                adapter.retrieveQuote(), adapterPosition);

        if (response != null) {
            // For a system bet the first coupon supplies the counts: a coupon with 5 bets and
            // system 3 gives eventsTotal 5 and eventsInSystem 3.
            if (eventMeta.getType() == EventMeta.Type.SYSTEM && !response.getCoupons().isEmpty()) {
                CouponDetailsResponse.Coupon coupon = response.getCoupons().get(0);
                eventMeta.setEventsTotal(coupon.getBets().size());
                eventMeta.setEventsInSystem(coupon.getSystem());
            } else if (eventMeta.getType() == EventMeta.Type.TOTO) {
                eventMeta.setOutcomesInToto(response.getOutcomes());
            }
            eventMeta.setRegistrationTime(adapter.retrieveRegistrationTime());
            eventMeta.setCalcTime(adapter.retrieveCalcTime());
            eventMeta.setWinSum(adapter.retrieveWinSum());
        }
        // The marker is re-read from the arguments, not taken from the field.
        return new ProfileHelper.DetailsInfo(getArguments().getString("Marker", ""), eventMeta);
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        // Each call, including each retry, shows the progress again and hides the list until
        // onRequestComplete.
        overlayView.showProgress();
        recyclerView.setVisibility(View.GONE);
        // Only bet and toto detail requests are executed; any other request is ignored, and the
        // progress stays shown.
        if (request instanceof CouponDetailsBetRequest) {
            jsSpiceManager.execute(request, null, -1L,
                    new CouponDetailsBetRequestListener(request));
        } else if (request instanceof CouponDetailsTotoRequest) {
            jsSpiceManager.execute(request, null, -1L,
                    new CouponDetailsTotoRequestListener(request));
        }
    }

    /**
     * Keeps the request it was created for so that retry can send the same request again.
     */
    private abstract class CouponDetailsRequestListener extends BaseSpiceFragment.BaseJsAgentRequestListener<CouponDetailsResponse> {
        private final SpiceRequest request;

        public CouponDetailsRequestListener(SpiceRequest request) {
            this.request = request;
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void onRequestComplete() {
            overlayView.hideProgress();
            recyclerView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean handleError(CouponDetailsResponse response) {
            // A null overlay means the views are already unbound, so the error is shown as a toast
            // instead.
            if (overlayView == null) {
                Toast.makeText(getActivity(),
                        getString(R.string.error_ErrorFmt, response.getErrorCode(), response.getErrorMessage()),
                        Toast.LENGTH_SHORT).show();
            } else if (response.getErrorCode() == BaseJsAgentResponse.ERR_INFO_NOT_AVAILABLE) {
                overlayView.showResult(R.string.error_InfoUnavailable);
            } else {
                overlayView.showResult(getString(R.string.error_ErrorFmt, response.getErrorCode(),
                        response.getErrorMessage()), R.drawable.connection_lost);
            }
            return true;
        }

        @Override
        public void handleNoConnection() {
            if (overlayView == null) {
                super.handleNoConnection();
            } else {
                overlayView.showResult(R.string.error_NoInternetConnection, R.drawable.connection_lost);
            }
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            if (overlayView == null) {
                super.handleNoConnection();
            } else {
                overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
            }
        }

        /**
         * On tablets the results go out on the event bus and the fragment's root view takes the
         * color. On phones the toolbar gets a back arrow and the status-bar filler takes the
         * color.
         */
        protected void onSuccess(int color) {
            if (DeviceInfoUtils.isTablet(getActivity())) {
                EventBus.getDefault().post(composeResults());
                if (getView() != null) {
                    getView().setBackgroundColor(ContextCompat.getColor(getActivity(), color));
                }
            } else {
                CountdownToolbar toolbar = getBaseActivity().getCountdownToolbar();
                if (toolbar != null) {
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light);
                }
                if (statusBarFiller != null) {
                    statusBarFiller.setBackgroundResource(color);
                    // The recolored background is stored so onStart can apply it again after the
                    // fragment is stopped and restarted.
                    statusBarFillerNewDrawable = statusBarFiller.getBackground();
                }
            }
        }
    }

    public class CouponDetailsBetRequestListener extends CouponDetailsRequestListener {
        public CouponDetailsBetRequestListener(SpiceRequest request) {
            super(request);
        }

        @Override
        public void success(CouponDetailsResponse details) {
            // The response is stored before the adapter is set, because composeResults, called
            // from onSuccess on tablets, reads it.
            response = details;
            CouponDetailsBetAdapter adapter = new CouponDetailsBetAdapter(getActivity(), response, getActionBar());
            recyclerView.setAdapter(adapter);
            onSuccess(adapter.getColor());
        }
    }

    public class CouponDetailsTotoRequestListener extends CouponDetailsRequestListener {
        public CouponDetailsTotoRequestListener(SpiceRequest request) {
            super(request);
        }

        @Override
        public void success(CouponDetailsResponse details) {
            // Same order as the bet listener, but with the toto adapter, whose color is then
            // passed to onSuccess.
            response = details;
            CouponDetailsTotoAdapter adapter = new CouponDetailsTotoAdapter(getActivity(), response, getActionBar());
            recyclerView.setAdapter(adapter);
            onSuccess(adapter.getColor());
        }
    }
}

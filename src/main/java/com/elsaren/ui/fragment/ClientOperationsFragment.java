package com.elsaren.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.model.response.ClientOperationsResponse;
import com.elsaren.model.response.OperationsCatalog;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.model.response.SessionLogoutResponse;
import com.elsaren.network.request.ClientLastOperationsRequest;
import com.elsaren.network.request.ClientPrevOperationsRequest;
import com.elsaren.network.request.OperationsCatalogRequest;
import com.elsaren.network.request.PaymentRequest;
import com.elsaren.network.request.SessionInfoRequest;
import com.elsaren.network.request.SessionLogoutRequest;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.NavigationDrawerActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.ClientOperationsAdapter;
import com.elsaren.ui.adapter.helper.ThumbScroller;
import com.elsaren.ui.fragment.helper.Detalizable;
import com.elsaren.ui.fragment.helper.commons.OperationsCatalogProvider;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.ui.view.ClientOperationsView;
import com.elsaren.ui.view.ExtendedTabLayout;
import com.elsaren.util.AuthSessionUpdater;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.PaymentFloatingMenu;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.listeners.coupon_sell.CouponSellCallback;
import com.elsaren.util.push.FcmManager;
import com.meldalor.sdk.CouponSellHandle;
import com.meldalor.sdk.HistoryManager;
import com.meldalor.sdk.features.coupon_sell.response.CouponSellResponse;
import com.meldalor.sdk.helper.CouponSellMessageConsumer;
import com.meldalor.sdk.helper.ErrorConsumer;
import com.meldalor.sdk.history.model.ExtendedCouponInfo;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The profile: the account header and the client's operation history in four tabs (all, bets,
 * deposits, payouts). The history is loaded newest first, one chunk at a time, and older chunks
 * follow as the list is scrolled to its end. A bet or toto operation opens its coupon's details
 * (beside the list on tablets), and the details seen are summed up in its row. Unsettled bets that
 * can be sold offer their sale in the list.
 */
public class ClientOperationsFragment extends BaseSpiceFragment implements Detalizable, OperationsCatalogProvider,
        CouponSellCallback, RequestMaker, HistoryManager.Watcher {

    /**
     * Operations asked for per request.
     */
    private static final int OPERATIONS_CHUNK = 20;
    private static final int DETAILS_REQUEST_CODE = 11;
    private static final long COUPONS_UPDATE_PERIOD_SECONDS = 30;

    @Bind(R.id.pager)
    ViewPager pager;
    @Nullable
    @Bind(R.id.tab_pane)
    ExtendedTabLayout tabLayout;
    @Bind(R.id.thumb_scroller)
    ThumbScroller thumbScroller;

    private final HistoryManager historyManager = new HistoryManager(MeldalorApplication.getProvider());

    /**
     * Operations as the server sent them, oldest last; the next chunk is asked for from the last.
     */
    private final List<ClientOperationsResponse.Operation> rawOperations = new ArrayList<>();
    /**
     * The same operations with those of one coupon merged, which every tab filters.
     */
    private final List<ClientOperationsResponse.Operation> unfilteredOperations = new ArrayList<>();
    private final HashMap<String, EventMeta> expandedItems = new HashMap<>();
    private final Map<String, ExtendedCouponInfo> coupons = new HashMap<>();
    private final List<ClientOperationsView> views = new ArrayList<>();

    private boolean loaded;
    private boolean loading;
    private boolean isCompleteHistory;
    private int currentTab;
    @Nullable
    private OperationsCatalog catalog;
    @Nullable
    private PaymentFloatingMenu paymentMenu;
    @Nullable
    private ProgressDialog progressDialog;
    /**
     * The sale on its way and its dialog; both are dropped when the fragment is destroyed, since the
     * answer would come to a fragment without an activity.
     */
    @Nullable
    private Disposable sale;
    @Nullable
    private ProgressDialog saleDialog;

    public ClientOperationsFragment() { }

    @Override
    public boolean requiresTabs() {
        return true;
    }

    @Override
    public boolean requiresPaymentMenu() {
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_Profile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_client_operations, null);
        ButterKnife.bind(this, view);

        // Phones show the tabs in the activity's tab strip; tablets have their own.
        if (tabLayout == null && getActivity() instanceof LineActivity) {
            tabLayout = ((LineActivity) getActivity()).getTabLayout();
        }

        // The header is part of the phone layout only; tablets show the account beside the list.
        if (view.findViewById(R.id.header) != null) {
            ClientOperationsHeaderFragment header = (ClientOperationsHeaderFragment) getChildFragmentManager().findFragmentById(R.id.header);
            if (header == null) {
                header = new ClientOperationsHeaderFragment();
                getChildFragmentManager().beginTransaction().replace(R.id.header, header).commit();
            }
            header.setRequestMaker(this);
        }

        if (getBaseActivity() != null) {
            paymentMenu = getBaseActivity().getPaymentMenu();
            if (paymentMenu != null) {
                paymentMenu.setRequestMaker(this);
            }
        }

        views.clear();
        for (int position = 0; position < ItemType.values().length; position++) {
            final ClientOperationsView operationsView = new ClientOperationsView(getActivity(),
                    ItemType.getByPosition(position), this, this, this);
            operationsView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (dy > 0 && recyclerView.getAdapter() != null
                            && layoutManager.findLastVisibleItemPosition() >= recyclerView.getAdapter().getItemCount() - 1) {
                        loadMore();
                    }
                }
            });
            views.add(operationsView);
        }
        pager.setOffscreenPageLimit(views.size() - 1);
        pager.setAdapter(new OperationsPagerAdapter());
        pager.setCurrentItem(currentTab, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != currentTab) {
                    disconnect(currentTab);
                    currentTab = position;
                    connect(currentTab);
                    loadMoreIfShort();
                }
            }
        });

        // A stored catalog older than a day is fetched again; the bundled one names the
        // operations meanwhile.
        catalog = OperationsCatalog.retrieve(getActivity());
        if (catalog == null) {
            catalog = OperationsCatalog.getCatalogFromAssets(getActivity());
            makeRequest(new OperationsCatalogRequest());
        }

        // A view rebuilt after the back stack keeps the history already loaded.
        if (loaded) {
            fillViews(true);
            connect(currentTab);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        historyManager.registerWatcher(this);

        Auth auth = MeldalorApplication.getAuthManager().getAuth();
        if (auth == null) {
            for (ClientOperationsView view : views) {
                view.getOverlayView().showResult(R.string.error_SessionExpired);
            }
        } else {
            historyManager.startUpdating(COUPONS_UPDATE_PERIOD_SECONDS, TimeUnit.SECONDS);
            if (!loaded && !loading) {
                makeRequest(new ClientLastOperationsRequest(auth, OPERATIONS_CHUNK));
            }
            if (paymentMenu != null) {
                paymentMenu.request(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The phone's tab strip is shared by several screens, so it is bound to this pager again.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(pager);
        }
    }

    @Override
    public void onStop() {
        historyManager.stopUpdating();
        historyManager.unregisterWatcher();
        EventBus.getDefault().unregister(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (sale != null) {
            sale.dispose();
        }
        if (saleDialog != null) {
            dismiss(saleDialog);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Details shown over the list take the scroll helpers while this list is hidden.
        if (hidden) {
            disconnect(currentTab);
        } else if (loaded) {
            connect(currentTab);
        }
    }

    @Override
    public void onDestroyView() {
        disconnect(currentTab);
        views.clear();
        super.onDestroyView();
    }

    private void connect(int position) {
        if (loaded && position < views.size()) {
            views.get(position).connect(thumbScroller, paymentMenu, cartFragment);
        }
    }

    private void disconnect(int position) {
        if (position < views.size() && thumbScroller != null) {
            views.get(position).disconnect(thumbScroller, paymentMenu, cartFragment);
        }
    }

    /**
     * Hands the whole history loaded so far to every tab; each shows its own kind of operations.
     *
     * @return the number of rows the current tab gained
     */
    private int fillViews(boolean clearAndSet) {
        int added = 0;
        for (int position = 0; position < views.size(); position++) {
            ClientOperationsView view = views.get(position);
            int count = view.appendOperations(clearAndSet, unfilteredOperations, isCompleteHistory);
            ClientOperationsAdapter adapter = view.getAdapter();
            if (adapter != null) {
                adapter.setCompleteHistory(isCompleteHistory);
                adapter.setCoupons(coupons);
            }
            if (position == currentTab) {
                added = count;
            }
        }
        return added;
    }

    private void notifyViews() {
        for (ClientOperationsView view : views) {
            view.notifyDataSetChanged();
        }
    }

    /**
     * Asks for the chunk older than the last operation loaded, unless one is on its way or the
     * history is complete.
     */
    private void loadMore() {
        Auth auth = MeldalorApplication.getAuthManager().getAuth();
        if (loaded && !loading && !isCompleteHistory && !rawOperations.isEmpty() && auth != null) {
            makeRequest(new ClientPrevOperationsRequest(auth, rawOperations.get(rawOperations.size() - 1), OPERATIONS_CHUNK));
        }
    }

    /**
     * A tab whose rows do not fill the screen cannot be scrolled to its end, so its next chunk is
     * asked for at once.
     */
    private void loadMoreIfShort() {
        if (currentTab < views.size()) {
            final RecyclerView recyclerView = views.get(currentTab).getRecyclerView();
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (!recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        if (request instanceof ClientLastOperationsRequest || request instanceof ClientPrevOperationsRequest) {
            loading = true;
            jsSpiceManager.execute(request, null, -1L,
                    new OperationsRequestListener(request, request instanceof ClientLastOperationsRequest));
        } else if (request instanceof SessionInfoRequest) {
            jsSpiceManager.execute(request, null, -1L, new SessionInfoRequestListener((SessionInfoRequest) request));
        } else if (request instanceof OperationsCatalogRequest) {
            meldalorSpiceManager.execute(request, null, -1L, new OperationsCatalogRequestListener((OperationsCatalogRequest) request));
        } else if (request instanceof SessionLogoutRequest) {
            jsSpiceManager.execute(request, null, -1L, new SessionLogoutRequestListener((SessionLogoutRequest) request));
        } else if (request instanceof PaymentRequest && paymentMenu != null) {
            PaymentRequest paymentRequest = (PaymentRequest) request;
            if (paymentRequest.getType() == PaymentRequest.Type.RETRIEVE_PAYMENT_SYSTEMS) {
                paymentMenu.setLoading(true);
                paymentSpiceManager.execute(request, null, -1L, new PaymentRequestListener(paymentRequest));
            } else if (paymentRequest.getType() == PaymentRequest.Type.RETRIEVE_OPERATOR_ICON) {
                paymentSpiceManager.execute(request, null, -1L, new IconRequestListener(paymentRequest));
            }
        }
    }

    //region Detalizable

    @Override
    public Map<String, EventMeta> getExpandedItems() {
        return expandedItems;
    }

    /**
     * Tablets show the details beside the list (ProfileExtraFragment); phones show them over it and
     * hand their summary back through onActivityResult.
     */
    @Override
    public void showDetails(ProfileHelper.ItemInfo item) {
        if (DeviceInfoUtils.isTablet(getActivity())) {
            EventBus.getDefault().post(item);
        } else {
            Fragment details = ClientOperationDetailsFragment.instantiate(item);
            details.setTargetFragment(this, DETAILS_REQUEST_CODE);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(this)
                    .add(R.id.container, details)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DETAILS_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null
                && data.getSerializableExtra("Details") instanceof ProfileHelper.DetailsInfo) {
            onEvent((ProfileHelper.DetailsInfo) data.getSerializableExtra("Details"));
        }
    }

    public void onEvent(ProfileHelper.DetailsInfo details) {
        expandedItems.put(details.getMarker(), details.getMeta());
        notifyViews();
    }

    //endregion

    @Nullable
    @Override
    public OperationsCatalog getOperationsCatalog() {
        return catalog;
    }

    //region Coupon sale

    @Override
    public void onCouponDataUpdated(List<ExtendedCouponInfo> updatedCoupons) {
        updateCoupons(updatedCoupons);
    }

    @Override
    public void onCouponSellConditionsUpdated(List<ExtendedCouponInfo> updatedCoupons) {
        updateCoupons(updatedCoupons);
    }

    private void updateCoupons(List<ExtendedCouponInfo> updatedCoupons) {
        for (ExtendedCouponInfo coupon : updatedCoupons) {
            coupons.put(coupon.getMarker(), coupon);
        }
        notifyViews();
    }

    /**
     * Asks for confirmation first; the dialog cannot be dismissed without a choice.
     */
    @Override
    public void onSellAttempt(final String marker, final double sum, final @CouponSellHandle.Change String change) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.general_Attention)
                .content(R.string.string_CouponSellConfirmation)
                .positiveText(R.string.general_Yes)
                .negativeText(R.string.general_No)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        sellCoupon(marker, sum, change);
                    }
                })
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * Sells the whole coupon. A sold coupon's operation turns into a sale of the price paid, and
     * the balance is refreshed; a changed price asks again at the new price.
     */
    private void sellCoupon(final String marker, final double sum, final @CouponSellHandle.Change String change) {
        final ProgressDialog dialog = saleDialog = ProgressDialog.show(getActivity(), null, getString(R.string.general_PleaseWait), true);
        sale = MeldalorApplication.getProvider().features().couponSell().sellCompletely(Long.parseLong(marker), sum, change)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CouponSellMessageConsumer() {
                    @Override
                    protected void onRegistrationIdReceived(long registrationId) {

                    }

                    @Override
                    protected void onDelayBegin(int attempt, long delay) {

                    }

                    @Override
                    protected void onDelayInProgress(int attempt, long timeElapsed) {

                    }

                    @Override
                    protected void onDelayEnd(int attempt) {

                    }

                    @Override
                    protected void onSuccess(CouponSellResponse response) {
                        dismiss(dialog);
                        markAsSold(marker, response.getSum());
                        refreshProfile();
                        showMessage(null, getString(R.string.string_CouponSellSoldFor,
                                CurrencyUtils.format(response.getSum(), MeldalorApplication.getAuthManager().getCurrency())));
                    }

                    @Override
                    protected void onDenied(@CouponSellResponse.DenialReason int reason, CouponSellResponse response) {
                        dismiss(dialog);
                        // The conditions are fetched again so the list shows the current offer.
                        historyManager.updateNow();
                        switch (reason) {
                            case 2:
                                showMessage(getString(R.string.general_Attention), getString(R.string.string_CouponSellNotSellablePermanently));
                                break;
                            case 3:
                                showMessage(getString(R.string.general_Attention), getString(R.string.string_CouponSellNotSellableTemporarily));
                                break;
                            case 4:
                                final double newPrice = response.getSum();
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.general_Attention)
                                        .content(getString(R.string.string_CouponSellPriceChanged,
                                                CurrencyUtils.format(newPrice, MeldalorApplication.getAuthManager().getCurrency())))
                                        .positiveText(R.string.general_Yes)
                                        .negativeText(R.string.general_No)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog d, @NonNull DialogAction which) {
                                                sellCoupon(marker, newPrice, change);
                                            }
                                        })
                                        .cancelable(false)
                                        .build()
                                        .show();
                                break;
                            default:
                                showMessage(getString(R.string.general_Attention), getString(R.string.string_CouponSellResultUnknown));
                        }
                    }

                    @Override
                    protected void onResultUnknown() {
                        dismiss(dialog);
                        showMessage(getString(R.string.general_Attention), getString(R.string.string_CouponSellResultUnknown));
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void onResponseFailure(Throwable error) {
                        DeviceInfoUtils.logException(error);
                        onError();
                    }

                    @Override
                    public void onHostUnavailable(boolean isInternetAvailable) {
                        onError();
                    }

                    private void onError() {
                        dismiss(dialog);
                        showMessage(getString(R.string.general_Error), getString(R.string.error_CouponSellUnknownError));
                    }
                });
    }

    private void markAsSold(String marker, double price) {
        for (ClientOperationsResponse.Operation operation : unfilteredOperations) {
            if (marker.equals(operation.getMarker())) {
                operation.markAsSold(price);
            }
        }
        ExtendedCouponInfo coupon = coupons.get(marker);
        if (coupon != null) {
            coupon.markAsSold(price);
        }
        notifyViews();
    }

    private static void dismiss(ProgressDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showMessage(@Nullable String title, String content) {
        if (getActivity() == null) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .content(content)
                .positiveText(R.string.general_Ok)
                .cancelable(false);
        if (title != null) {
            builder.title(title);
        }
        builder.build().show();
    }

    //endregion

    /**
     * Signing out from the tablet profile menu: the session is closed on the server, the local
     * session dropped, and the line shown.
     */
    public void onEvent(ProfileHelper.LogoutEvent event) {
        Auth auth = MeldalorApplication.getAuthManager().getAuth();
        if (auth != null) {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.general_PleaseWait), true);
            makeRequest(new SessionLogoutRequest(auth));
        }
    }

    private class OperationsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(ItemType.getByPosition(position).getTabTextResId());
        }
    }

    /**
     * The latest chunk replaces the history held, an older chunk is added to it.
     */
    private class OperationsRequestListener extends BaseJsAgentRequestListener<ClientOperationsResponse> {

        private final SpiceRequest request;
        private final boolean latest;

        OperationsRequestListener(SpiceRequest request, boolean latest) {
            this.request = request;
            this.latest = latest;
        }

        @Override
        public void onRequestComplete() {
            loading = false;
        }

        @Override
        public void success(ClientOperationsResponse response) {
            if (latest) {
                rawOperations.clear();
                unfilteredOperations.clear();
            }
            ProfileHelper.appendOperations(response.getBalance(), rawOperations, response.getOperations(), unfilteredOperations);
            isCompleteHistory = response.isCompleted() || response.getOperations() == null || response.getOperations().isEmpty();
            boolean firstLoad = !loaded;
            loaded = true;

            if (views.isEmpty()) {
                return;
            }
            fillViews(latest);
            if (latest || firstLoad) {
                connect(currentTab);
            }
            ClientOperationsView current = views.get(currentTab);
            if (isCompleteHistory && current.getAdapter() != null && current.getAdapter().getItemCount() == 0) {
                current.showEmptyResults();
            }

            if (firstLoad) {
                List<ClientOperationsResponse.Operation> bets = ProfileHelper.filterOperations(unfilteredOperations, ItemType.BETS);
                if (!bets.isEmpty()) {
                    MeldalorApplication.getReadyBetHelper().setLastOperationsInfo(bets);
                }
            }
            loadMoreIfShort();
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public boolean handleError(ClientOperationsResponse response) {
            showError(getString(R.string.error_ErrorFmt, response.getErrorCode(), response.getErrorMessage()));
            return true;
        }

        @Override
        public void handleNoConnection() {
            showError(getString(R.string.error_NoInternetConnection));
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            showError(getString(R.string.error_ServerError));
        }

        /**
         * A failed first load replaces the progress in every tab; a failed older chunk only
         * stops the loading row of the tab shown.
         */
        private void showError(String message) {
            if (!loaded) {
                for (ClientOperationsView view : views) {
                    view.getRecyclerView().setVisibility(View.INVISIBLE);
                    view.getOverlayView().showResult(message, R.drawable.connection_lost);
                }
            } else if (getActivity() != null) {
                showMessage(getString(R.string.general_Attention), message);
            }
        }
    }

    /**
     * A tap on the balance refreshes it, and the history with it.
     */
    private class SessionInfoRequestListener extends BaseJsAgentRequestListener<SessionLoginResponse> {

        private final SessionInfoRequest request;

        SessionInfoRequestListener(SessionInfoRequest request) {
            this.request = request;
        }

        @Override
        public void success(SessionLoginResponse response) {
            if (response.isSessionInfo()) {
                MeldalorApplication.getAuthManager().saveSessionResponse(response);
            }
            // The header waits for this event to show the balance again.
            EventBus.getDefault().post(response);
            Auth auth = MeldalorApplication.getAuthManager().getAuth();
            if (auth != null && !loading) {
                makeRequest(new ClientLastOperationsRequest(auth, OPERATIONS_CHUNK));
            }
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            super.onRequestFailure(spiceException);
            EventBus.getDefault().post(new SessionLoginResponse());
        }
    }

    private class OperationsCatalogRequestListener extends BaseJsAgentRequestListener<OperationsCatalog> {

        private final OperationsCatalogRequest request;

        OperationsCatalogRequestListener(OperationsCatalogRequest request) {
            this.request = request;
        }

        @Override
        public void success(OperationsCatalog response) {
            OperationsCatalog.persist(getActivity(), response);
            catalog = response;
            notifyViews();
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        /**
         * The bundled catalog stays in use until one can be fetched.
         */
        @Override
        public boolean handleError(OperationsCatalog response) {
            return true;
        }

        @Override
        public void handleNoConnection() {
            // As above.
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            // As above.
        }
    }

    private class SessionLogoutRequestListener extends BaseJsAgentRequestListener<SessionLogoutResponse> {

        private final SessionLogoutRequest request;

        SessionLogoutRequestListener(SessionLogoutRequest request) {
            this.request = request;
        }

        /**
         * The local session is dropped whatever the server answered.
         */
        @Override
        public void onRequestComplete() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Auth auth = MeldalorApplication.getAuthManager().getAuth();
            if (auth != null) {
                FcmManager.unregisterToken(getActivity(), auth.getClientCode());
                MeldalorApplication.getAuthManager().logout();
                EventBus.getDefault().post(new SessionLoginResponse());
            }
            if (getActivity() instanceof TabletBaseActivity) {
                ((TabletBaseActivity) getActivity()).onSideMenuItemClick(R.id.live);
            } else if (getActivity() instanceof NavigationDrawerActivity) {
                ((NavigationDrawerActivity) getActivity()).onSideMenuItemClick(R.id.live);
            }
        }

        @Override
        public void success(SessionLogoutResponse response) {

        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }
    }

    /**
     * Payment systems for the deposit menu.
     */
    private class PaymentRequestListener extends BaseJsAgentRequestListener<PaymentRequest.PaymentSystemsRetrievedResponse> {

        private final PaymentRequest request;

        PaymentRequestListener(PaymentRequest request) {
            this.request = request;
        }

        @Override
        public void success(PaymentRequest.PaymentSystemsRetrievedResponse response) {
            if (paymentMenu != null) {
                paymentMenu.handleResponse(response);
                paymentMenu.setLoading(false);
            }
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            super.onRequestFailure(spiceException);
            if (paymentMenu != null) {
                paymentMenu.setLoading(false);
            }
        }

        @Override
        public boolean handleAuthError() {
            new AuthSessionUpdater() {
                @Override
                public void onSuccess() {
                    if (paymentMenu != null) {
                        paymentMenu.request(true);
                    }
                }

                @Override
                public void onFail() {
                    if (paymentMenu != null) {
                        paymentMenu.setLoading(false);
                    }
                }
            }.update(getActivity(), getAuthSpiceManager());
            return true;
        }
    }

    /**
     * Stores a deposit operator's icon and shows it in the menu; without one, a lettered icon is
     * made.
     */
    private class IconRequestListener extends BaseJsAgentRequestListener<PaymentRequest.IconRetrievedResponse> {

        private final PaymentRequest request;

        IconRequestListener(PaymentRequest request) {
            this.request = request;
        }

        @Override
        public void success(PaymentRequest.IconRetrievedResponse response) {
            if (response.getIcon() != null) {
                ProfileHelper.storeOperatorIcon(response, new MenuIconStoreListener(response.getItem()));
            }
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void handleNoConnection() {
            generateDefaultIcon();
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            generateDefaultIcon();
        }

        private void generateDefaultIcon() {
            if (request.getExtra() instanceof PaymentFacility.Item) {
                new MenuIconStoreListener((PaymentFacility.Item) request.getExtra()).onGenerated(null);
            }
        }
    }

    private class MenuIconStoreListener extends ProfileHelper.IconStoreListener {

        private final PaymentFacility.Item item;

        MenuIconStoreListener(PaymentFacility.Item item) {
            super(getActivity(), item);
            this.item = item;
        }

        @Override
        public void onSuccess() {
            if (paymentMenu != null && getActivity() != null) {
                paymentMenu.setIcon(item, ProfileHelper.getOperatorIcon(getActivity(), item, true));
            }
        }
    }
}

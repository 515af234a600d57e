/*
 * Shows the toto (superexpress) draw as a list and lets the user bet on it, manage autobet
 * settings and coupons, randomize picks and open an info page. onCreateView picks one of two
 * layouts. On tablets it reuses the activity's navigator bar and header; on phones it creates its
 * own header fragment and autobets list. onStart fetches the draw while totoAdapter is null,
 * builds the TotoAdapter from the response and attaches the autobet helper, which onStop detaches
 * again. Bets go either through a spice PlaceTotoRequest or through the reactive superexpress
 * place stream. Both paths share the lazily built progress dialog and the adapter's loading flag,
 * and the menu items show only while the list has items.
 */
package com.elsaren.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.UserSettings;
import com.elsaren.model.response.PlaceTotoResponse;
import com.elsaren.model.response.toto_autobet.TotoAutobetResponse;
import com.elsaren.network.request.PlaceTotoRequest;
import com.elsaren.network.request.toto_autobet.TotoAutobetCouponDeleteRequest;
import com.elsaren.network.request.toto_autobet.TotoAutobetCouponEditRequest;
import com.elsaren.network.request.toto_autobet.TotoAutobetDeleteRequest;
import com.elsaren.network.request.toto_autobet.TotoAutobetInfoRequest;
import com.elsaren.network.request.toto_autobet.TotoAutobetPlaceRequest;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.WebActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.TotoAdapter;
import com.elsaren.ui.adapter.TotoAutobetsAdapter;
import com.elsaren.ui.fragment.helper.NavigatorOnClickListener;
import com.elsaren.ui.fragment.helper.commons.TotoAutobetsHelper;
import com.elsaren.ui.fragment.helper.commons.TotoHelper;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.ui.view.TotoAutobetSettingsViewHolder;
import com.elsaren.ui.view.tablet.CollapsedNavigatorView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.NonfatalException;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.UiUtil;
import com.elsaren.util.listeners.TotoAutobetCallback;
import com.elsaren.util.listeners.TotoPlaceCallback;
import com.meldalor.sdk.SuperexpressHandle;
import com.meldalor.sdk.bet.model.Coupon;
import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.helper.BetPlaceMessageConsumer;
import com.meldalor.sdk.helper.ErrorConsumer;
import com.meldalor.sdk.helper.JsSingleResponseObserver;
import com.meldalor.sdk.superexpress.model.SuperexpressCoupon;
import com.meldalor.sdk.superexpress.response.SuperexpressResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.tonicartos.superslim.LayoutManager;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Passes itself into TotoAdapter and the autobet settings holder as request maker and callbacks,
 * so adapter and dialog actions come back into makeRequest, onCouponPlaced and the autobet coupon
 * methods below.
 */
public class TotoFragment extends BaseSpiceFragment implements RequestMaker, NavigatorOnClickListener, TotoAutobetCallback, TotoPlaceCallback {
    /**
     * Argument key read by isSlider; the asSlidingFragment factory sets it to true.
     */
    private final static String AS_SLIDER_KEY = "Slider";
    /**
     * One handle serves both the fetch in onStart and the placement in onCouponPlaced.
     */
    private final SuperexpressHandle superexpress = MeldalorApplication.getProvider().superexpress();

    /**
     * Assigned only in the phone branch of onCreateView, by a manual lookup rather than the
     * binder, so it stays null on tablets.
     */
    RecyclerView autobetsRecyclerView;
    @Bind(R.id.list)
    RecyclerView totoRecyclerView;
    @Nullable
    @Bind(R.id.appbar)
    View headerContainer;
    @Bind(R.id.header_root)
    View header;

    /**
     * Receives each fetched response through onEvent. Phones create it in onCreateView; tablets
     * get it from setHeaderFragment or from the activity's secondary fragment.
     */
    @Nullable
    private TotoHeaderFragment headerFragment;

    @Nullable
    private CollapsedNavigatorView navigatorView;
    @Nullable
    private Menu menu;
    /**
     * Icon taken from the navigator item on tablets or from the inflated menu, then handed to the
     * autobet helper; updateAutobetIcon tints it.
     */
    private Drawable autobetIcon;

    private OverlayView overlayView;
    @Nullable
    private CountdownToolbar countdownToolbar;

    /**
     * Autobet coupon last chosen for detail. A slider shows it when its adapter is first built,
     * and after a successful spice bet it is deleted as an autobet coupon.
     */
    private TotoAutobetResponse.Coupon coupon;
    /**
     * Built lazily and not cancelable; it is shared by showProgressDialog, the helper's
     * getProgressDialog and every completion path, so any of them may dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds only the latest placement subscription; onDestroy disposes it so no placement callback
     * touches the views after destruction.
     */
    private Disposable placement;

    private TotoAutobetsHelper autobetsHelper;
    /**
     * Stays null until a fetch returns games. While it is non-null, onStart skips the fetch and
     * the existing list is kept.
     */
    private TotoAdapter totoAdapter;

    @Override
    public int getToolbarColor() {
        return R.color.toolbar_toto;
    }

    @Override
    public String getFlurryEvent() {
        return "Toto";
    }

    /**
     * The slider variant builds no options menu and can show a pending autobet coupon when its
     * adapter is first built.
     */
    public static TotoFragment asSlidingFragment() {
        final Bundle args = new Bundle();
        args.putBoolean(AS_SLIDER_KEY, true);

        final TotoFragment fragment = new TotoFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_toto, null);
        // Must run before any use of totoRecyclerView or header, which the generated binder fills
        // from this view.
        ButterKnife.bind(this, view);

        totoRecyclerView.setLayoutManager(new LayoutManager(getActivity()));
        totoRecyclerView.setHasFixedSize(true);

        if (DeviceInfoUtils.isTablet(getActivity())) {
            overlayView = ((TabletBaseActivity) getActivity()).getMainOverlay();

            // Tablet slider: the injected header fragment goes into header_root, and clearing the
            // scroll flags keeps the header from scrolling away with the app bar.
            if (isSlider() && headerFragment != null) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.header_root, headerFragment)
                        .commit();

                ((AppBarLayout.LayoutParams) header.getLayoutParams()).setScrollFlags(0);
            } else {
                // Using the navigator view for the toto buttons
                navigatorView = ((TabletBaseActivity) getActivity()).getCollapsedNavigatorView();
                // The navigator bar belongs to the activity and may still hold another screen's
                // items, so it is cleared before the three toto items are added.
                navigatorView.clear();

                navigatorView.setItemsGravity(Gravity.BOTTOM);

                // Only the autobet item's drawable is kept, so its tint can show the autobet
                // state.
                autobetIcon = navigatorView.addItem(R.drawable.ic_toto_autobet_tablet, R.id.item_autobet_toto).getDrawable();
                navigatorView.addItem(R.drawable.ic_toto_randomize_tablet, R.id.item_random_toto_selector);
                navigatorView.addItem(R.drawable.ic_information_dark, R.id.item_toto_info);
                navigatorView.setListener(this);

                // No adapter is set yet here, so shouldShow is false and the three items start out
                // invisible until the fetch ends.
                updateMenu();

                // Any other secondary fragment type is ignored, which leaves headerFragment as it
                // was.
                Fragment fragment = ((TabletBaseActivity) getActivity()).getSecondaryFragment();
                if (fragment instanceof TotoHeaderFragment) {
                    headerFragment = (TotoHeaderFragment) fragment;
                }
            }
        } else {
            // Phone branch: a new header fragment and a separate autobets list live inside this
            // fragment's own layout.
            countdownToolbar = getBaseActivity().getCountdownToolbar();
            overlayView = ((LineActivity) getActivity()).getOverlayView();

            headerFragment = new TotoHeaderFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.header_root, headerFragment)
                    .commit();
            autobetsRecyclerView = (RecyclerView) ButterKnife.findById(view, R.id.autobets_list);
            autobetsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        // The header stays hidden until a fetch response reaches a header fragment.
        header.setVisibility(View.GONE);

        // Slider instances add no options menu.
        setHasOptionsMenu(!isSlider());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only tablets register on the EventBus, so onEvent receives BetPlacedEvent there, and
        // they reuse the autobet helper held by the cart fragment.
        if (DeviceInfoUtils.isTablet(getActivity())) {
            EventBus.getDefault().register(this);
            autobetsHelper = cartFragment.getTotoAutobetsHelper();
            if (autobetsHelper != null) {
                autobetsHelper.setAutobetIcon(autobetIcon);
            }
        }
        // Covers phones and tablets whose cart has no helper. The field outlives onStop, so a
        // later start reuses the same helper.
        if (autobetsHelper == null) {
            autobetsHelper = new TotoAutobetsHelper(getActivity(), meldalorSpiceManager, getAuthSpiceManager()) {
                @Override
                public void onAutobetsAdapterUpdate(TotoAutobetsAdapter adapter) {
                    // Hides the autobets list when the adapter is missing or empty; otherwise the
                    // adapter is set and the list shown.
                    if (adapter == null || adapter.getItemCount() == 0) {
                        autobetsRecyclerView.setVisibility(View.GONE);
                    } else {
                        if (autobetsRecyclerView != null) {
                            autobetsRecyclerView.setAdapter(adapter);
                            autobetsRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                @Nullable
                public ProgressDialog getProgressDialog() {
                    // Builds the same kind of dialog as showProgressDialog and stores it in the
                    // shared field, so both paths show and dismiss one instance.
                    if (TotoFragment.this.progressDialog == null) {
                        TotoFragment.this.progressDialog = new ProgressDialog(TotoFragment.this.getContext());
                        TotoFragment.this.progressDialog.setMessage(TotoFragment.this.getString(R.string.general_PleaseWait));
                        TotoFragment.this.progressDialog.setCancelable(false);
                    }

                    return TotoFragment.this.progressDialog;
                }
            };
        }
        // Paired with removeCallback in onStop so the helper does not call back into a stopped
        // fragment.
        autobetsHelper.addCallback(this);

        // Example: if the first fetch returns no games, totoAdapter stays null and the next
        // onStart fetches again; after a filled response, later starts keep the old list.
        if (totoAdapter == null) {
            totoRecyclerView.setVisibility(View.INVISIBLE);
            overlayView.showProgress();

            // The fetch runs on the io scheduler and its results are handled on the main thread,
            // where views may be touched.
            superexpress.fetch()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new JsSingleResponseObserver<SuperexpressResponse>() {
                        @Override
                        public void onResponseReceived(SuperexpressResponse response) {
                            if (headerFragment != null) {
                                headerFragment.onEvent(response);
                                header.setVisibility(View.VISIBLE);
                            }

                            // Read before totoAdapter is assigned below, so a slider whose coupon
                            // was picked before the data arrived shows that coupon on the first
                            // adapter only.
                            final boolean shouldShowCoupon = totoAdapter == null && isSlider() && coupon != null;
                            // A null or empty game list shows the "no edition" result, hides the
                            // app bar and collapses the toolbar instead of building an adapter.
                            if (response.getGames() == null || response.getGames().isEmpty()) {
                                totoRecyclerView.setVisibility(View.INVISIBLE);
                                overlayView.showResult(R.string.string_noEdition);

                                if (headerContainer != null) {
                                    headerContainer.setVisibility(View.GONE);
                                }

                                if (countdownToolbar != null) {
                                    countdownToolbar.collapse(false);
                                }
                            } else {
                                totoAdapter = new TotoAdapter(getActivity(), response, TotoFragment.this, TotoFragment.this);

                                if (shouldShowCoupon) {
                                    totoAdapter.showCoupon(coupon);
                                }

                                totoRecyclerView.setAdapter(totoAdapter);
                                totoRecyclerView.setVisibility(View.VISIBLE);
                                overlayView.hideAll();

                                if (headerContainer != null) {
                                    headerContainer.setVisibility(View.VISIBLE);
                                }

                                if (countdownToolbar != null) {
                                    countdownToolbar.expand(true);
                                }
                            }

                            // Runs on every outcome; updateMenu then shows the menu items only
                            // when an adapter with items now exists.
                            onUpdateEnded();
                        }

                        @Override
                        public void onResponseError(int errorCode, BaseJsAgentResponse response) {
                            // Server-reported error: the error is logged, the overlay hidden, and
                            // a dialog titled with the error code shows the message.
                            DeviceInfoUtils.logException(new NonfatalException(response.getErrorMessage()));
                            overlayView.hideAll();
                            onUpdateEnded();

                            new MaterialDialog.Builder(getActivity())
                                    .title(String.format(getActivity().getResources().getString(R.string.general_ErrorCode),
                                            response.getErrorCode()))
                                    .content(response.getErrorMessage())
                                    .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                                    .cancelable(false)
                                    .show();
                        }

                        @Override
                        public void onResponseFailure(Throwable exception) {
                            DeviceInfoUtils.logException(exception);
                            overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
                            totoRecyclerView.setVisibility(View.GONE);
                            onUpdateEnded();
                        }

                        @Override
                        public void onHostUnavailable(boolean hasInternetConnection) {
                            // The message depends on whether the device has internet: server error
                            // when it has, no-connection message when it has not.
                            if (hasInternetConnection) {
                                overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
                            } else {
                                overlayView.showResult(R.string.error_NoInternetConnection, R.drawable.connection_lost);
                            }
                            totoRecyclerView.setVisibility(View.GONE);
                            onUpdateEnded();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored in the inherited disposables collection rather than in
                            // placement.
                            disposables.add(d);
                        }

                        // Dismisses the dialog only if it is showing, then refreshes menu
                        // visibility from the current adapter.
                        private void onUpdateEnded() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            updateMenu();
                        }
                    });
        }
        // Autobet info is requested only for a logged-in user whose helper has no autobets adapter
        // yet; makeRequest routes it to the helper.
        if (autobetsHelper.getAutobetsAdapter() == null && MeldalorApplication.getAuthManager().getAuth() != null) {
            this.makeRequest(new TotoAutobetInfoRequest());
        }
    }

    @Override
    public void onStop() {
        // Checked because phones never register, and EventBus unregister is only needed when
        // registration happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Detaches this fragment and its icon from the helper, which may be the cart's shared
        // instance and outlive this fragment.
        autobetsHelper.removeCallback(this);
        autobetsHelper.setAutobetIcon(null);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Null when no reactive bet was placed during this fragment's life.
        if (placement != null) {
            placement.dispose();
        }
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_Toto);
    }

    /**
     * Delivered by the EventBus on tablets; ignored until an adapter exists.
     */
    public void onEvent(TotoHelper.BetPlacedEvent event) {
        if (totoAdapter != null) {
            totoAdapter.makeBet(event.getSum());
        }
    }

    /**
     * Creates the dialog on first use only and shows it each call.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.general_PleaseWait));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        // Bet requests mark the adapter loading, show the dialog and run on the spice manager with
        // no cache key; every other request type goes to the autobet helper.
        if (request instanceof PlaceTotoRequest) {
            ((TotoAdapter) totoRecyclerView.getAdapter()).setLoading(true);
            showProgressDialog();
            UiUtil.hideKeyboard(getActivity());
            meldalorSpiceManager.execute(request, null, -1L, new TotoBetRequestListener());
        } else {
            autobetsHelper.makeRequest(request);
        }
    }

    /**
     * Must be called before onCreateView for a tablet slider, which attaches this header only when
     * it is non-null at that point.
     */
    public void setHeaderFragment(@Nullable final TotoHeaderFragment headerFragment) {
        this.headerFragment = headerFragment;
    }

    /**
     * Handles the result of a spice PlaceTotoRequest sent by makeRequest.
     */
    public class TotoBetRequestListener extends BaseErrorReturningRequestListener<PlaceTotoResponse> {

        @Override
        public void success(PlaceTotoResponse placeTotoResponse) {
            // On success the adapter is rebuilt from the old adapter's response, so the list
            // restarts without the bet just placed and the old loading flag goes with the old
            // adapter.
            if (totoRecyclerView.getAdapter() != null && totoRecyclerView.getAdapter() instanceof TotoAdapter) {
                SuperexpressResponse totoResponse = ((TotoAdapter) totoRecyclerView.getAdapter()).getResponse();

                // totoAdapter is normally already set by the fetch here, so the coupon is re-shown
                // only if it was still null.
                final boolean shouldShowCoupon = totoAdapter == null && isSlider() && coupon != null;

                totoAdapter = new TotoAdapter(getActivity(), totoResponse, TotoFragment.this, TotoFragment.this);
                totoRecyclerView.setAdapter(TotoFragment.this.totoAdapter);

                if (shouldShowCoupon) {
                    totoAdapter.showCoupon(coupon);
                }
            }

            // A tablet slider closes its sliding panel after the bet and deletes the autobet
            // coupon it was showing.
            if (isSlider() && getActivity() instanceof TabletBaseActivity) {
                ((TabletBaseActivity) getActivity()).getSlidingFragment().hide();
                if (coupon != null) {
                    onRemoveTotoAutobetCoupon(coupon);
                }
            }

            // Only the dialog needs dismissing here, since the loading flag belonged to the
            // replaced adapter.
            onUpdateEnded();
            UiUtil.showBetPlaced(placeTotoResponse, getActivity());
            DeviceInfoUtils.amplitudeLog("Bet_TOTO", "Success", "1");
        }

        @Override
        public void fail(com.elsaren.model.core.Error error) {
            onUpdateEnded();

            // Failure keeps the current adapter, so its loading flag is cleared here.
            TotoAdapter adapter = (TotoAdapter) totoRecyclerView.getAdapter();
            adapter.setLoading(false);
            // Error id 87 gets a plain attention title; any other id shows both the id and the
            // message in the title.
            if (error.getId() == 87) {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.general_Attention)
                        .content(error.getMessage())
                        .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                        .cancelable(false)
                        .show();
            } else {
                new MaterialDialog.Builder(getActivity())
                        .title(String.format(getActivity().getResources().getString(R.string.error_ErrorFmt), error.getId(),
                                error.getMessage()))
                        .content(error.getMessage())
                        .positiveText(getActivity().getResources().getString(R.string.general_Ok))
                        .cancelable(false)
                        .show();
            }
            // Logs the same event as success with the flag set to "0".
            DeviceInfoUtils.amplitudeLog("Bet_TOTO", "Success", "0");
        }

        @Override
        public boolean retry() {
            return false;
        }

        @Override
        public void handleNoConnection() {
            // Replaces the list with the no-connection result.
            overlayView.showResult(R.string.error_NoInternetConnection, R.drawable.connection_lost);
            totoRecyclerView.setVisibility(View.GONE);
            onUpdateEnded();
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            DeviceInfoUtils.logException(spiceException);
            overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
            totoRecyclerView.setVisibility(View.GONE);
            onUpdateEnded();
        }

        /**
         * Unlike the fetch callback's version, this one does not refresh the menu.
         */
        private void onUpdateEnded() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * With autobet on the icon is tinted with the highlight color over its own pixels; otherwise
     * the tint is removed. It does nothing without an icon.
     */
    private void updateAutobetIcon(boolean autobetOn) {
        if (autobetIcon != null) {
            if (autobetOn) {
                autobetIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.toto_autobet_highlight),
                        PorterDuff.Mode.SRC_ATOP);
            } else {
                autobetIcon.clearColorFilter();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items added earlier are not duplicated when the toto menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.toto, menu);
        // On phones the menu item's icon becomes the autobet icon and is passed to the helper if
        // one exists.
        autobetIcon = menu.findItem(R.id.item_autobet_toto).getIcon();
        this.menu = menu;
        if (autobetsHelper != null) {
            autobetsHelper.setAutobetIcon(autobetIcon);
        }
        super.onCreateOptionsMenu(menu, inflater);

        // Run after this.menu is set, so item visibility matches the current adapter from the
        // start.
        updateMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // All three ids go to onNavigatorItemPicked, so the phone menu and the tablet
            // navigator share one handler.
            case R.id.item_autobet_toto:
            case R.id.item_random_toto_selector:
            case R.id.item_toto_info:
                this.onNavigatorItemPicked(item.getItemId());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void updateMenu() {
        // True only when an adapter is set and holds at least one item.
        boolean shouldShow = totoRecyclerView.getAdapter() != null && totoRecyclerView.getAdapter().getItemCount() > 0;

        // The navigator takes priority when present; it uses INVISIBLE, which keeps the items'
        // space, while menu items are hidden outright.
        if (navigatorView != null) {
            navigatorView.findItem(R.id.item_autobet_toto).setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
            navigatorView.findItem(R.id.item_random_toto_selector).setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
            navigatorView.findItem(R.id.item_toto_info).setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
        } else if (menu != null) {
            menu.findItem(R.id.item_autobet_toto).setVisible(shouldShow);
            menu.findItem(R.id.item_random_toto_selector).setVisible(shouldShow);
            menu.findItem(R.id.item_toto_info).setVisible(shouldShow);
        }
    }

    @Override
    public void onNavigatorItemPicked(int id) {
        switch (id) {
            case R.id.item_autobet_toto:
                // Without a login, tablets show the sign-in form and phones restart LineActivity
                // with an auth request under request code 25.
                if (MeldalorApplication.getAuthManager().getAuth() == null) {
                    if (DeviceInfoUtils.isTablet(getActivity())) {
                        ((TabletBaseActivity) getActivity()).showSignInForm();
                    } else {
                        Intent intent = new Intent(getActivity(), LineActivity.class);
                        intent.putExtra("DrawerItemClicked", R.id.header);
                        intent.putExtra("AuthRequest", true);

                        startActivityForResult(intent, 25);
                    }
                } else {
                    // The view holder is both the dialog's content and its button callback, and
                    // autoDismiss is off, so clicking a button does not close the dialog by
                    // itself.
                    TotoAutobetSettingsViewHolder viewHolder = new TotoAutobetSettingsViewHolder(getActivity(), this);
                    MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                            .backgroundColor(Color.WHITE)
                            .customView(viewHolder.getView(), true)
                            .positiveText(R.string.general_Ok)
                            .negativeText(R.string.general_Cancel)
                            .autoDismiss(false)
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(final DialogInterface dialog) {
                                    UiUtil.hideKeyboard(getActivity());
                                }
                            })
                            .callback(viewHolder)
                            .cancelable(false)
                            .build();

                    // Set after build and before show, so the dialog resizes when the soft
                    // keyboard opens.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    dialog.show();
                }
                break;
            case R.id.item_random_toto_selector:
                // Does nothing before the fetch has set an adapter.
                TotoAdapter adapter = (TotoAdapter) totoRecyclerView.getAdapter();
                if (adapter != null) {
                    adapter.randomizeBets();
                }
                break;
            case R.id.item_toto_info:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("Url", MeldalorApplication.getHostCatalog().getToteInfoUrl());
                startActivity(intent);
                break;
            default:
                // Any id other than the three toto items is rejected.
                throw new IllegalStateException("Unknown id: " + id);
        }
    }

    @Override
    public void onTotoAutobetSettingsChanged(UserSettings.TotoAutobetInfo oldSettings, UserSettings.TotoAutobetInfo newSettings) {
        // On to off deletes the autobet; any state that ends on is sent as a place request.
        // Example: on to on with a new amount places again, and off to off sends nothing.
        if (oldSettings.isOn() && !newSettings.isOn()) {
            makeRequest(new TotoAutobetDeleteRequest());
        } else if (newSettings.isOn()) {
            makeRequest(new TotoAutobetPlaceRequest(newSettings));
        }
    }

    @Override
    public void onRemoveTotoAutobetCoupon(TotoAutobetResponse.Coupon coupon) {
        // A coupon shown in the list is hidden before its delete request goes out.
        if (coupon.isSelected() && totoAdapter != null) {
            totoAdapter.showCoupon(null);
        }

        makeRequest(new TotoAutobetCouponDeleteRequest(coupon.getId()));
    }

    @Override
    public void onDetalizeTotoAutobetCoupon(@Nullable TotoAutobetResponse.Coupon coupon) {
        // Stored even when no adapter exists yet, so it can be shown once the adapter is built.
        this.coupon = coupon;

        if (totoAdapter != null) {
            totoAdapter.showCoupon(coupon);
        }
    }

    @Override
    public void onEditAutobetCoupon(TotoAutobetResponse.Coupon coupon) {
        // Sends the coupon's id with its current bets.
        makeRequest(new TotoAutobetCouponEditRequest(coupon.getId(), coupon.getBets()));
    }

    public TotoAutobetResponse.Coupon getCoupon() {
        return coupon;
    }

    private boolean isSlider() {
        // False when the fragment has no arguments, as when it is built with the plain
        // constructor.
        return getArguments() != null && getArguments().getBoolean(AS_SLIDER_KEY, false);
    }

    @Override
    public void onCouponPlaced(final SuperexpressCoupon coupon) {
        ((TotoAdapter) totoRecyclerView.getAdapter()).setLoading(true);
        showProgressDialog();
        UiUtil.hideKeyboard(getActivity());

        // Kept so that onDestroy can dispose this subscription.
        placement = superexpress.place(coupon)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BetPlaceMessageConsumer() {
                               // The registration and delay progress callbacks are ignored; only
                               // the final outcomes are handled.
                               @Override
                               protected void onRegistrationIdReceived(final long regId) {
                                   //do nothing
                               }

                               @Override
                               protected void onDelayBegin(final int attempt, final long delay) {
                                   //do nothing
                               }

                               @Override
                               protected void onDelayInProgress(final int attempt, final long delayRemaining) {
                                   //do nothing
                               }

                               @Override
                               protected void onDelayEnd(final int attempt) {
                                   //do nothing
                               }

                               // The message is the coupon's error text in the device language, or
                               // the formatted error code when no coupon came back.
                               @Override
                               protected void onError(final int errorCode, @Nullable final Coupon coupon) {
                                   onUpdateEnded();

                                   new MaterialDialog.Builder(getActivity())
                                           .title(R.string.general_Attention)
                                           .content(coupon == null
                                                   ? String.format(getString(R.string.general_ErrorCode), errorCode)
                                                   : coupon.getErrorMessage(DeviceInfoUtils.LANG_ISO3))
                                           .positiveText(R.string.general_Ok)
                                           .cancelable(false)
                                           .build()
                                           .show();
                               }

                               @Override
                               protected void onCouponChange(final Coupon coupon) {
                                   onUpdateEnded();
                               }

                               @Override
                               protected void onStakeOutOfLimits(final Coupon coupon) {
                                   onUpdateEnded();
                               }

                               @Override
                               protected void onSuccess(final Coupon coupon) {
                                   // Unlike the spice path, success keeps the current adapter and
                                   // only clears its loading flag.
                                   onUpdateEnded();
                                   UiUtil.showBetPlaced(coupon, getActivity());
                                   DeviceInfoUtils.amplitudeLog("Bet_TOTO", "Success", "1");
                               }

                               @Override
                               protected void onResultUnknown(@Nullable final Coupon coupon) {
                                   onUpdateEnded();

                                   new MaterialDialog.Builder(getActivity())
                                           .title(R.string.general_Attention)
                                           .content(coupon == null
                                                   ? getString(R.string.error_BetResultUnknown)
                                                   : coupon.getErrorMessage(DeviceInfoUtils.LANG_ISO3))
                                           .positiveText(R.string.general_Ok)
                                           .cancelable(false)
                                           .build()
                                           .show();
                               }

                               @Override
                               protected void onTimeoutViolation(final long availableIn) {
                                   onUpdateEnded();

                                   new MaterialDialog.Builder(getActivity())
                                           .title(R.string.general_Attention)
                                           .content(String.format(getString(R.string.error_ToManyBetAttemptsFmt),
                                                   UiUtil.convertTimestampToHumanReadable(getContext(), availableIn, true)))
                                           .positiveText(R.string.general_Ok)
                                           .cancelable(false)
                                           .build()
                                           .show();
                               }

                               // Clears the adapter's loading flag as well as dismissing the
                               // dialog.
                               private void onUpdateEnded() {
                                   if (progressDialog != null && progressDialog.isShowing()) {
                                       progressDialog.dismiss();
                                   }

                                   ((TotoAdapter) totoRecyclerView.getAdapter()).setLoading(false);
                               }
                           },
                        new ErrorConsumer() {
                            @Override
                            public void onResponseFailure(final Throwable e) {
                                DeviceInfoUtils.logException(e);
                                overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
                                totoRecyclerView.setVisibility(View.GONE);
                                onUpdateEnded();
                            }

                            @Override
                            public void onHostUnavailable(final boolean hasInternetConnection) {
                                // Both branches hide the list; only the message depends on whether
                                // the device has internet.
                                if (hasInternetConnection) {
                                    overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
                                    totoRecyclerView.setVisibility(View.GONE);
                                } else {
                                    overlayView.showResult(R.string.error_NoInternetConnection, R.drawable.connection_lost);
                                    totoRecyclerView.setVisibility(View.GONE);
                                }

                                onUpdateEnded();
                            }

                            // Dismisses the dialog only; the adapter's loading flag is not touched
                            // here.
                            private void onUpdateEnded() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
    }
}

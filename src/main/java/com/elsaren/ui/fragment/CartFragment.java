package com.elsaren.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.bets.CouponQuoteState;
import com.elsaren.model.bets.PlaceBetBody;
import com.elsaren.model.core.Error;
import com.elsaren.model.line.Event;
import com.elsaren.model.response.CheckBetResponse;
import com.elsaren.network.request.CheckBetRequest;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.adapter.CartAdapter;
import com.elsaren.ui.adapter.helper.SwipeToDismissCallback;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.view.BetProgressDialog;
import com.elsaren.ui.view.ExtendedTabLayout;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.AutobetService;
import com.elsaren.util.Cart;
import com.elsaren.util.LineManager;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.bet_placer.BetPlacer;
import com.elsaren.util.bet_placer.CartBetPlacerUI;
import com.elsaren.util.listeners.CouponCheckListener;
import com.elsaren.util.listeners.OnCartBetListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The phone cart: the cart's bets with single, express and system tabs (the activity's tab pane),
 * the stake footer and the place-bet button of CartAdapter. Rows are removed by a swipe or, in
 * edit mode, by the delete item, each with an undo. While shown, the bets' quotes are checked
 * against the line every few seconds, and changes are applied to the cart.
 */
public class CartFragment extends BaseSpiceFragment implements RequestMaker, OnCartBetListener,
        CouponCheckListener {

    /**
     * Request code CartAdapter starts the express constructor with.
     */
    private static final int REQUEST_EXPRESS_CONSTRUCTOR = 33;

    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.overlay)
    OverlayView overlayView;

    @Nullable
    private ExtendedTabLayout tabPane;
    private TabLayout.OnTabSelectedListener tabListener;
    private CartAdapter adapter;
    private CartHelper.Subscriber subscriber;
    private ProgressDialog progressDialog;
    private Menu menu;
    private boolean snackbarShown;

    @Override
    public String getTitle() {
        return getString(R.string.title_Cart);
    }

    @Override
    public String getFlurryEvent() {
        return "Basket";
    }

    @Override
    public boolean requiresTabs() {
        return true;
    }

    @Override
    public boolean requiresPaymentMenu() {
        return true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_line_list, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);

        progressDialog = new BetProgressDialog(getActivity());

        adapter = new CartAdapter(getActivity(), new Callable<Fragment>() {
            @Override
            public Fragment call() {
                return CartFragment.this;
            }
        }, this, this);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                onCartChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onCartChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onCartChanged();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // A swiped bet leaves the cart at once; the snackbar offers to put it back.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDismissCallback(getActivity(), adapter, R.id.category) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                super.onSwiped(viewHolder, direction);
                showRestoreSnackbar();
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);

        if (getActivity() instanceof LineActivity) {
            tabPane = ((LineActivity) getActivity()).getTabLayout();
            tabListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    adapter.setBetType(CartHelper.BetType.values()[tab.getPosition()]);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };
            CartHelper.prepareTabs(tabPane);
            tabPane.addOnTabSelectedListener(tabListener);
        }

        // The phone cart has no line manager: its quotes come from the coupon checks alone, so no
        // line listeners are handed in (this fragment is on the event bus, where methods named
        // onEvent... must be event handlers).
        subscriber = new CartHelper.Subscriber(null, null, null, this, meldalorSpiceManager);
        for (Bet bet : MeldalorApplication.getCart().getBets()) {
            subscriber.addBet(bet);
        }

        updateUi();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        subscriber.start();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        subscriber.stop();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (tabPane != null) {
            tabPane.removeOnTabSelectedListener(tabListener);
        }
        progressDialog.dismiss();
        // Recycles the rows, so the footer leaves the event bus with the view.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXPRESS_CONSTRUCTOR && resultCode == Activity.RESULT_OK && data != null) {
            adapter.onExpressConstructorFinish(recyclerView, data);
        }
    }

    // menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.menu_editable, menu);
        refreshMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_edit:
                adapter.setCheckableState(true);
                break;

            case R.id.item_select_all:
                adapter.selectAllBets();
                break;

            case R.id.item_delete:
                List<Bet> checkedBets = adapter.getCheckedBets();
                if (!checkedBets.isEmpty()) {
                    // The checked bets are kept with their rows for the undo.
                    adapter.clearCheckedBets();
                    for (Bet bet : checkedBets) {
                        removeBet(bet);
                    }
                    showRestoreSnackbar();
                }
                adapter.setCheckableState(false);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        refreshMenu();
        return true;
    }

    private void refreshMenu() {
        if (menu != null && menu.findItem(R.id.item_edit) != null) {
            boolean hasBets = !MeldalorApplication.getCart().getBets().isEmpty();
            boolean checkable = adapter.isCheckableState();
            menu.findItem(R.id.item_edit).setVisible(hasBets && !checkable);
            menu.findItem(R.id.item_select_all).setVisible(hasBets && checkable);
            menu.findItem(R.id.item_delete).setVisible(hasBets && checkable);
        }
    }

    private void removeBet(Bet bet) {
        MeldalorApplication.getCart().deleteBet(bet);
        MeldalorApplication.getAutobetCart().deleteBet(bet);
        subscriber.removeBet(bet);
    }

    private void showRestoreSnackbar() {
        adapter.notifyDataSetChanged();
        if (!snackbarShown && getView() != null) {
            snackbarShown = true;
            Snackbar.make(getView(), R.string.string_BetRemoved, Snackbar.LENGTH_LONG)
                    .setAction(R.string.general_Cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adapter.onDismissedItemsRestore();
                            for (Bet bet : MeldalorApplication.getCart().getBets()) {
                                subscriber.addBet(bet);
                            }
                        }
                    })
                    .setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            snackbarShown = false;
                            adapter.onDismissedItemsFinalize(null);
                        }
                    })
                    .show();
        }
    }

    // cart state

    private void onCartChanged() {
        if (getView() != null) {
            updateUi();
        }
    }

    private void updateUi() {
        Cart cart = MeldalorApplication.getCart();
        if (cart.getBets().isEmpty()) {
            recyclerView.setVisibility(View.INVISIBLE);
            overlayView.showResult(R.string.error_EmptyCart);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            overlayView.hideAll();
        }
        if (tabPane != null) {
            CartHelper.resetTabs(tabPane, cart);
            adapter.setBetType(CartHelper.BetType.values()[Math.max(tabPane.getSelectedTabPosition(), 0)]);
        }
        refreshMenu();
    }

    /**
     * A bet added or replaced elsewhere (a quote screen, the tracker) shows up here.
     */
    public void onEvent(final CartHelper.BetsChangedEvent event) {
        if (event.getCart() == MeldalorApplication.getCart() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Bet bet : MeldalorApplication.getCart().getBets()) {
                        subscriber.addBet(bet);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void onEvent(AutobetService.CartUpdatedEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    // quote checks

    @Override
    public void onCouponStateRetrieved(List<Event> events) {
        Cart cart = MeldalorApplication.getCart();
        boolean changed = false;
        for (Event event : events) {
            for (CouponQuoteState state : CouponQuoteState.fromEvent(event)) {
                // A copy: updating a bet puts it back in the cart's list.
                for (Bet bet : new ArrayList<>(cart.getBets())) {
                    if (bet.getEvent().getId() == state.getEventId() && bet.getQuote().getId() == state.getFactorId()) {
                        applyState(bet, state);
                        cart.updateBet(bet, false);
                        changed = true;
                    }
                }
            }
        }
        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the quote's current value and param, and whether it is blocked, into the bet.
     */
    public static void applyState(Bet bet, CouponQuoteState state) {
        if (state.getValue() != null) {
            Error.Change change = new Error.Change();
            change.setType(Error.QUOTE_CHANGED);
            change.setEventId(state.getEventId());
            change.setValue(state.getValue());
            change.setParam(state.getParam());
            bet.applyChange(change);
            if (state.getParamValue() != null) {
                bet.getQuote().setParamValue(state.getParamValue());
            }
        }
        bet.getQuote().setBlocked(state.isBlocked());
        bet.getEvent().setBlocked(state.isBlocked());
    }

    // requests

    /**
     * The adapter's limit checks: their answers reach its footer through the event bus.
     */
    @Override
    public void makeRequest(SpiceRequest request) {
        if (request instanceof CheckBetRequest) {
            meldalorSpiceManager.execute(request, null, -1L, new CheckBetListener((CheckBetRequest) request));
        }
    }

    private class CheckBetListener extends BaseErrorReturningRequestListener<CheckBetResponse> {
        private final CheckBetRequest request;

        CheckBetListener(CheckBetRequest request) {
            this.request = request;
        }

        @Override
        public void success(CheckBetResponse response) {
            EventBus.getDefault().post(response);
        }

        @Override
        public boolean handleErrorResponse(CheckBetResponse response) {
            // An error answer that still names limits is as good as a plain one.
            if (response.getMinSum() > 0 && response.getMaxSum() > 0) {
                EventBus.getDefault().post(response);
                return true;
            }
            return false;
        }

        @Override
        public void fail(Error error) {
            if (error.getChanges() != null && !error.getChanges().isEmpty()) {
                MeldalorApplication.getCart().update(error.getChanges(), true);
            }
            EventBus.getDefault().post(error);
        }

        @Override
        public void failServerError(CheckBetResponse result) {
            super.failServerError(result);
            postFailure();
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void handleNoConnection() {
            super.handleNoConnection();
            postFailure();
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            super.handleNetworkException(spiceException);
            postFailure();
        }

        /**
         * The footer waits for one answer per request: a failed one is answered with an error.
         */
        private void postFailure() {
            Error error = new Error();
            error.setId(Error.NO_RESPONSE_FROM_SERVER);
            EventBus.getDefault().post(error);
        }
    }

    // placing

    @Override
    public void onBetPlace(Coupon coupon) {
        List<Coupon> coupons = new ArrayList<>();
        coupons.add(coupon);
        onBetPlace(coupons);
    }

    @Override
    public void onBetPlace(List<Coupon> couponStack) {
        new CartBetPlacerUI(getActivity(), jsSpiceManager, meldalorSpiceManager, getAuthSpiceManager()) {
            @NonNull
            @Override
            protected Cart getCart() {
                return MeldalorApplication.getCart();
            }

            @NonNull
            @Override
            protected ProgressDialog getProgressDialog() {
                return progressDialog;
            }

            @Nullable
            @Override
            protected RecyclerView.Adapter getAdapter() {
                return adapter;
            }

            @Nullable
            @Override
            protected LineManager getLineManager() {
                return null;
            }

            @Override
            protected void onFinish() {
                for (Bet bet : new ArrayList<>(subscriber.getBets())) {
                    if (!MeldalorApplication.getCart().containsBet(bet)) {
                        subscriber.removeBet(bet);
                    }
                }
                updateUi();
            }
        }.placeBet(couponStack, BetPlacer.SOURCE_BASKET);
    }

    @Override
    public void onBetPlace(PlaceBetBody requestBody, String bettypeLabel, boolean fastBet, double stake) {
        List<Bet> bets = new ArrayList<>();
        for (PlaceBetBody.BetWrapper wrapper : requestBody.getBets()) {
            bets.add(wrapper.getBet());
        }
        Coupon coupon = bets.size() == 1 ? new Coupon(stake, bets.get(0)) : new Coupon(stake, bets);
        if (requestBody.getSys() != null) {
            coupon.setSystem(requestBody.getSys());
        }
        onBetPlace(coupon);
    }
}

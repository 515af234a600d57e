/*
 * Runs the tablet cart tab: a recycler list of cart bets under three tabs (single, express,
 * system), an amount field, and submission of coupons through a BetPlacerUI. Cart and line
 * callbacks reach the adapter and the subscriber, and keep three sets of bets that are unaccepted,
 * expired or blocked. Stake limits are cached per bet type and filled in asynchronously by
 * check-bet requests whose listeners share a pending-request counter with requestLimits.
 * resetBettingAvailability turns the keyboard's submit button on or off, and submit either places
 * coupons or shows a dialog for bets still in the sets. onCreateView creates the adapter, sets and
 * subscriber, so it must run before the lifecycle and cart callbacks that use them.
 */
package com.elsaren.ui.fragment.tablet.cart;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.bets.CouponQuoteState;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.model.core.MinBet;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.SportKind;
import com.elsaren.model.line.TableEntry;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.model.response.CheckBetResponse;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.listener.BaseErrorReturningRequestListener;
import com.elsaren.network.request.CheckBetRequest;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.tablet.cart.CartTabAdapter;
import com.elsaren.ui.fragment.helper.CartCallback;
import com.elsaren.ui.fragment.helper.ChangesAcceptanceListener;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.view.BetProgressDialog;
import com.elsaren.ui.view.ExtendedTabLayout;
import com.elsaren.ui.view.SimpleDividerItemDecoration;
import com.elsaren.ui.view.tablet.EmbeddedCurrencyInputLayout;
import com.elsaren.util.Cart;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.LineManager;
import com.elsaren.util.bet_placer.BetPlacerUI;
import com.elsaren.util.listeners.CouponCheckListener;
import com.elsaren.util.listeners.EventMiscsListener;
import com.elsaren.util.listeners.FactorListener;
import com.elsaren.util.listeners.LineListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CartTabFragment
        extends AbstractTabFragment
        implements CartCallback, ChangesAcceptanceListener, FactorListener, LineListener, EventMiscsListener
                , CouponCheckListener {
    @Bind(R.id.no_items_notif)
    TextView noItemsNotif;
    @Bind(R.id.controls_container)
    View controlsContainer;
    @Bind(R.id.tab_pane)
    ExtendedTabLayout tabPane;
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.bet_container)
    View betContainer;
    @Bind(R.id.embedded_amount_input)
    EmbeddedCurrencyInputLayout amountInput;
    @Bind(R.id.express_quote)
    TextView expressQuote;
    @Bind(R.id.system_type)
    TextView systemTypeView;

    /**
     * Set in onCreateView and started or stopped from onStart, onStop, onSelected and
     * onUnselected.
     */
    private CartHelper.Subscriber subscriber;
    private CartTabAdapter cartAdapter;
    private TabletBaseActivity activity;
    private ProgressDialog progressDialog;
    /**
     * Limits cached per bet type, filled only by CheckBetListener.setLimits; any adapter data
     * change empties it.
     */
    private Map<CartHelper.BetType, PaymentFacility.Limits> limits;
    /**
     * Pending check-bet requests: raised once per request in requestLimits, lowered when each
     * response or failure arrives.
     */
    private int requestsCnt;
    private Set<Bet> unacceptedBets;
    private Set<Bet> expiredBets;
    private Set<Bet> blockedBets;
    /**
     * Amount field the keyboard types into: the active row's field on the single tab, amountInput
     * on the other tabs, null when no row is active.
     */
    private EmbeddedCurrencyInputLayout inputSource;
    private BetPlacerUI betPlacer;

    /**
     * Number of outcomes k in a k-of-n system; -1 means none has been picked.
     */
    private int systemType = -1;

    @Override
    int getIconResId() {
        return R.drawable.tab_basket;
    }

    @Override
    boolean requiresKeyboard() {
        // The keyboard is wanted whenever the cart has bets, which is when the empty notice is
        // hidden.
        return noItemsNotif.getVisibility() != View.VISIBLE;
    }

    @Override
    void onSelected() {
        // Rebinds without dismissing, because becoming the selected tab should not close the
        // keyboard when no row is active.
        rebindKeyboard(false);
        resetBettingAvailability();
        subscriber.start();
    }

    @Override
    void onUnselected() {
        subscriber.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!(getActivity() instanceof TabletBaseActivity)) {
            throw new IllegalStateException("Parent activity must be " + TabletBaseActivity.class.getSimpleName());
        }

        // No parent is passed, so the inflated root gets no layout params from container.
        View view = inflater.inflate(R.layout.fragment_cart_tablet, null);
        ButterKnife.bind(this, view);
        activity = (TabletBaseActivity)getActivity();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Change animations take zero time, so rows updated in place redraw at once instead of
        // cross-fading on every quote change.
        recyclerView.setItemAnimator(new DefaultItemAnimator() { @Override public long getChangeDuration() { return 0L; } });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), R.drawable.divider_cart));

        // The collections are created here, so cart or keyboard callbacks that arrive before
        // onCreateView would find them null.
        limits = new HashMap<>();
        unacceptedBets = new HashSet<>();
        expiredBets = new HashSet<>();
        blockedBets = new HashSet<>();

        // Custom views are indexed by BetType ordinal, and elsewhere tab positions are mapped back
        // through BetType.values(), so tab order must match the enum order.
        CartHelper.prepareTabs(tabPane);
        tabPane.setCustomView(CartHelper.BetType.SINGLE.ordinal()
                , inflater.inflate(R.layout.view_tab_single_enabled, null)
                , inflater.inflate(R.layout.view_tab_single_disabled, null));
        tabPane.setCustomView(CartHelper.BetType.EXPRESS.ordinal()
                , inflater.inflate(R.layout.view_tab_express_enabled, null)
                , inflater.inflate(R.layout.view_tab_express_disabled, null));
        tabPane.setCustomView(CartHelper.BetType.SYSTEM.ordinal()
                , inflater.inflate(R.layout.view_tab_system_enabled, null)
                , inflater.inflate(R.layout.view_tab_system_disabled, null));

        cartAdapter = new CartTabAdapter(activity, activity, this);
        cartAdapter.setInputChangeListener(new CartTabAdapter.Listener() {
            @Override
            public void onActiveInputChanged(boolean isOn, int position) {
                if (isOn) {
                    mainCartFragment.onKeyboardShow();
                }
                rebindKeyboard(true);
            }
        });
        // Any change, insert or remove in the list drops every cached limit and starts new
        // check-bet requests. The value returned here is discarded; results reach the input
        // through CheckBetListener.
        cartAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                limits.clear();
                requestLimits();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                limits.clear();
                requestLimits();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                limits.clear();
                requestLimits();
            }
        });
        recyclerView.setAdapter(cartAdapter);

        tabPane.addOnTabSelectedListener(new TabSelectedListener());
        CartHelper.resetTabs(tabPane, MeldalorApplication.getCart());

        progressDialog = new BetProgressDialog(getActivity());
        // Hooks the shared bet placer to this tab's progress dialog, the application cart, this
        // fragment as callback, the adapter and the subscriber's line manager.
        betPlacer = new BetPlacerUI(
                getActivity()
                , mainCartFragment.getJsSpiceManager()
                , mainCartFragment.getMeldalorSpiceManager()
                , mainCartFragment.getAuthSpiceManager())
        {
            @Override
            @NonNull
            protected ProgressDialog getProgressDialog() {
                return progressDialog;
            }

            @Override
            @NonNull
            protected Cart getCart() {
                return MeldalorApplication.getCart();
            }

            @Override
            @Nullable
            protected CartCallback getCartCallback() {
                return CartTabFragment.this;
            }

            @Override
            @Nullable
            protected RecyclerView.Adapter getAdapter() {
                return cartAdapter;
            }

            @Override
            @Nullable
            protected LineManager getLineManager() {
                return subscriber.getLineManager();
            }

            @Override
            @Nullable
            protected String getFlurryBetEvent() {
                return "Basket Bet";
            }

            @Override
            @Nullable
            protected Map<String, String> getFlurryBetParams() {
                // Example: with the express tab active and three bets, Type is the EXPRESS
                // constant's string and Basket size is "3". An adapter that is not Bettable falls
                // back to SINGLE.
                BetChangeSettings settings = MeldalorApplication.getAuthManager().getBetChangeSettings();
                Map<String, String> params = new HashMap<>();
                if (getAdapter() != null && getAdapter() instanceof CartHelper.Bettable) {
                    params.put("Type", ((CartHelper.Bettable)getAdapter()).getBetType().toString());
                } else {
                    params.put("Type", CartHelper.BetType.SINGLE.toString());
                }
                params.put("Basket size", Integer.toString(getCart().getBets().size()));
                params.put("Quotes change applied", settings.getApplyChangesType().getJsonValue());
                params.put("Hand change applied", String.valueOf(settings.isApplyHandTotalChanges()));
                return params;
            }

            @Override
            protected void onSuccess(Coupon coupon) {
                // Default handling runs first, then the retrieved coupon and cart are broadcast on
                // the event bus.
                super.onSuccess(coupon);
                EventBus.getDefault().post(new CartHelper.CouponRetrievedEvent(MeldalorApplication.getCart(), coupon));
            }

            @Override
            protected void onFinish() {
                // After any placement attempt, hides the keyboard, redraws tab states from the
                // cart and posts an empty SessionLoginResponse; a CartEmptyEvent follows only when
                // the adapter has no bets left.
                mainCartFragment.onKeyboardDismiss();
                CartHelper.resetTabs(tabPane, MeldalorApplication.getCart());
                EventBus.getDefault().post(new SessionLoginResponse());

                if (cartAdapter.getBets().isEmpty()) {
                    EventBus.getDefault().post(new CartHelper.CartEmptyEvent(MeldalorApplication.getCart()));
                }
            }

            @Override
            protected void onFail(int result, Coupon coupon) {
                // Only for result code 2 is the returned coupon's state pushed, bet by bet, into
                // the adapter rows.
                if (result == 2) {
                    for (Coupon.BetWrapper wrapper : coupon.getBets()) {
                        cartAdapter.update(CouponQuoteState.fromCouponBet(wrapper));
                    }
                }
            }

            @Override
            protected boolean shouldApplyChangesToCart() {
                // Changes are not written into the cart by the placer; onChangesAccepted accepts
                // them in the adapter instead.
                return false;
            }

            @Override
            protected void onChangesAccepted() {
                cartAdapter.acceptAllChanges();
            }
        };

        if (keyboard != null) {
            // The first keyboard button is enabled and the submit button stays off until
            // resetBettingAvailability finds an amount.
            keyboard.setButtonsAvailability(true, false);
        }

        onAuthChange();
        amountInput.setListener(new EmbeddedCurrencyInputLayout.Listener() {
            @Override
            public void onExpand() {
                mainCartFragment.onKeyboardShow();
            }
        });

        subscriber = new CartHelper.Subscriber(this, this, this, this, mainCartFragment.getLineSpiceManager()) {
            @Override
            public synchronized void removeBet(Bet bet) {
                super.removeBet(bet);
                // bets is the subscriber's own list. The keyboard closes when the last bet is
                // removed or when no row field stays active.
                if (bets.isEmpty() || cartAdapter.getActiveInputField() == null) {
                    mainCartFragment.onKeyboardDismiss();
                }
            }
        };
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On first attach inputSource is still null, so this only reconnects the keyboard when the
        // fragment is attached again after a field was bound.
        if (keyboard != null && inputSource != null) {
            keyboard.setInputListener(inputSource);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        subscriber.start();
    }

    @Override
    public void onStop() {
        // The subscriber stops before the superclass, the reverse of onStart.
        subscriber.stop();
        super.onStop();
    }

    public void onAuthChange() {
        amountInput.setCurrency(MeldalorApplication.getAuthManager().getCurrency());
    }

    /**
     * Signed-out users get the sign-in form. Otherwise the single tab checks only the active bet,
     * while express and system need both sets empty. Example: an express cart of three bets with
     * one expired is not processable and falls to the dialog listing expired events. A null active
     * bet counts as processable, but then nothing is placed.
     */
    @Override
    void submit() {
        assert inputSource != null;

        if (MeldalorApplication.getAuthManager().getAuth() == null) {
            activity.showSignInForm();
        } else {
            boolean isProcessable;
            if (cartAdapter.getBetType() == CartHelper.BetType.SINGLE) {
                Bet bet = cartAdapter.getActiveBet();
                isProcessable = bet == null || (!unacceptedBets.contains(bet) && !expiredBets.contains(bet));
            } else {
                isProcessable = unacceptedBets.isEmpty() && expiredBets.isEmpty();
            }

            if (isProcessable) {
                switch (cartAdapter.getBetType()) {
                    case SINGLE: {
                        Bet bet = cartAdapter.getActiveBet();
                        if (bet != null) {
                            final Coupon coupon = new Coupon(inputSource.getValue(), bet);
                            // Each bet type sends one coupon, with the current input value as
                            // stake, labelled with the same source string.
                            betPlacer.placeBet(new ArrayList<Coupon>() {{ add(coupon); }}, "Tablet Basket");
                        }
                        break;
                    }
                    case EXPRESS: {
                        final Coupon coupon = new Coupon(inputSource.getValue(), cartAdapter.getBets());
                        betPlacer.placeBet(new ArrayList<Coupon>() {{ add(coupon); }}, "Tablet Basket");
                        break;
                    }
                    case SYSTEM: {
                        Coupon coupon = new Coupon(inputSource.getValue(), cartAdapter.getBets());
                        try {
                            // If setSystem rejects systemType with a NumberFormatException, an
                            // alert is shown and the break skips placement.
                            coupon.setSystem(systemType);
                        } catch (NumberFormatException e) {
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.general_Attention)
                                    .content(R.string.error_SystemTypeNotProvided)
                                    .positiveText(R.string.general_Ok)
                                    .cancelable(false)
                                    .show();
                            break;
                        }

                        final Coupon couponFinal = coupon;
                        betPlacer.placeBet(new ArrayList<Coupon>() {{ add(couponFinal); }}, "Tablet Basket");
                        break;
                    } default:
                        break;
                }
            } else if (cartAdapter.getBetType() == CartHelper.BetType.SINGLE) {
                // Builds the message for the one active bet: the finished-event part if it is
                // expired, then a change line in US format, e.g. "EventName (QuoteName): 1.85 ->
                // 1.90" from the last accepted value to the current one.
                final Bet bet = cartAdapter.getActiveBet();

                StringBuilder content = new StringBuilder();
                if (expiredBets.contains(bet)) {
                    content.append(getString(R.string.error_EventIsFinished)).append(": ").append('\n');
                    content.append(bet.getQuote().getCartEventName()).append('\n');
                    content.append('\n');
                }
                if (unacceptedBets.contains(bet)) {
                    content.append(String.format("%s:\n", getString(R.string.title_Changes)));
                    content.append(String.format(Locale.US, "%s (%s): %.2f -> %.2f\n",
                            bet.getQuote().getCartEventName(),
                            bet.getQuote().getCartQuoteName(),
                            bet.getTrackerOptions().getLastAcceptedQuoteValue(),
                            bet.getQuote().getValue()));
                }

                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity())
                        .title(R.string.general_Attention)
                        .content(content.toString())
                        .cancelable(false);
                // An expired-only bet gets just Ok. An unaccepted bet gets Yes/No, and Yes
                // retries; if the bet is also expired, the retry lands here again with only Ok.
                if (!unacceptedBets.contains(bet)) {
                    dialogBuilder.positiveText(R.string.general_Ok);
                } else {
                    dialogBuilder.positiveText(R.string.general_Yes)
                            .negativeText(R.string.general_No)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The active bet's changes are accepted and its row refreshed
                                    // before it leaves the set. Only then is submit called again,
                                    // so the retry no longer sees it as unaccepted.
                                    bet.acceptChanges();
                                    cartAdapter.update(bet.getEvent());

                                    unacceptedBets.remove(bet);
                                    submit();
                                }
                            });
                }
                dialogBuilder.show();
            } else {
                // Multi-bet message: a general unaccepted-changes header when needed, then every
                // expired event name, then one change line per unaccepted bet, in the same format
                // as the single case.
                StringBuilder content;
                if (unacceptedBets.isEmpty()) {
                    content = new StringBuilder();
                } else {
                    content = new StringBuilder(getString(R.string.error_UnacceptedChanges));
                    content.append("\n\n");
                }

                if (!expiredBets.isEmpty()) {
                    content.append(getString(R.string.error_EventIsFinished)).append(": ").append('\n');

                    for (Bet bet : expiredBets) {
                        content.append(bet.getQuote().getCartEventName()).append('\n');
                    }

                    content.append('\n');
                }

                if (!unacceptedBets.isEmpty()) {
                    content.append(String.format("%s:\n", getString(R.string.title_Changes)));

                    for (Bet bet : unacceptedBets) {
                        content.append(String.format(Locale.US, "%s (%s): %.2f -> %.2f\n",
                                bet.getQuote().getCartEventName(),
                                bet.getQuote().getCartQuoteName(),
                                bet.getTrackerOptions().getLastAcceptedQuoteValue(),
                                bet.getQuote().getValue()));
                    }
                }

                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity())
                        .title(R.string.general_Attention)
                        .content(content.toString())
                        .cancelable(false);
                if (unacceptedBets.isEmpty()) {
                    dialogBuilder.positiveText(R.string.general_Ok);
                } else {
                    dialogBuilder.positiveText(R.string.general_Yes)
                            .negativeText(R.string.general_No)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Yes accepts and refreshes every unaccepted bet, then
                                    // retries. Expired bets remain in their set, so a retry with
                                    // any of them left shows the dialog again with only Ok.
                                    for (Bet bet : unacceptedBets) {
                                        bet.acceptChanges();
                                        cartAdapter.update(bet.getEvent());
                                    }

                                    unacceptedBets.clear();
                                    submit();
                                }
                            });
                }
                dialogBuilder.show();
            }
        }
    }

    public void setLineManager(@Nullable LineManager lineManager) {
        // Restarts the subscriber on the new line manager, which may be null.
        subscriber.restart(lineManager);
    }

    public void update(CartHelper.BetsChangedEvent event) {
        cartAdapter.update(event, true);
    }

    public void deselectBets() {
        cartAdapter.deselectBets();
    }

    @Override
    public void onChangeAccepted(Bet bet, boolean accepted) {
        // The set's add and remove return true only on a real change, so availability is
        // recomputed only on transitions.
        if (accepted) {
            if (unacceptedBets.remove(bet)) {
                resetBettingAvailability();
            }
        } else {
            if (unacceptedBets.add(bet)) {
                resetBettingAvailability();
            }
        }

        // On acceptance with a bound input, all cached limits are dropped and requested again; the
        // immediate result (null when signed out) is applied to the field at once.
        if (accepted && inputSource != null) {
            limits.clear();
            inputSource.setLimits(requestLimits());
        }
    }

    @Override
    public void onChangeBlocked(Bet bet, boolean blocked) {
        if (blocked) {
            if (blockedBets.add(bet)) {
                resetBettingAvailability();
            }
        } else {
            if (blockedBets.remove(bet)) {
                resetBettingAvailability();
            }
        }
    }

    @Override
    public void onChangeExpired(Bet bet) {
        // Bets only enter the expired set here; they leave it only through cartBetRemoved or
        // cartBetReplaced.
        if (expiredBets.add(bet)) {
            resetBettingAvailability();
        }
    }

    @Override
    public void cartBetAdded(Cart cart, Bet bet) {
        subscriber.addBet(bet);
        // Brings the three sets in line with the new bet's current flags before tabs, system type
        // and express quote are recomputed.
        onChangeAccepted(bet, bet.isAccepted());
        if (bet.isExpired()) {
            onChangeExpired(bet);
        }
        onChangeBlocked(bet, bet.getEvent().isBlocked() || bet.getQuote().isBlocked());

        CartHelper.resetTabs(tabPane, MeldalorApplication.getCart());
        resetSystemType();
        resetExpressQuote();

        // Only the moment the cart reaches exactly two bets switches to the express tab; adding a
        // third bet leaves the chosen tab alone.
        if (cartAdapter.getBets().size() == 2) {
            tabPane.selectTabAt(CartHelper.BetType.EXPRESS.ordinal());
        }

        noItemsNotif.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        controlsContainer.setVisibility(View.VISIBLE);

        if (inputSource != null) {
            inputSource.setLimits(requestLimits());
        }
    }

    @Override
    public void cartBetRemoved(Cart cart, Bet bet) {
        subscriber.removeBet(bet);
        CartHelper.resetTabs(tabPane, MeldalorApplication.getCart());
        resetSystemType();
        resetExpressQuote();

        // The non-short-circuit | runs all three removals; with || a bet held in several sets
        // would stay in the later ones.
        if (unacceptedBets.remove(bet) | expiredBets.remove(bet) | blockedBets.remove(bet)) {
            resetBettingAvailability();
        }

        // An empty cart shows the notice and hides the list and controls, which also makes
        // requiresKeyboard return false.
        if (subscriber.getBets().isEmpty()) {
            noItemsNotif.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            controlsContainer.setVisibility(View.GONE);
        } else if (inputSource != null) {
            inputSource.setLimits(requestLimits());
        }
    }

    @Override
    public void cartBetReplaced(Cart cart, Bet oldBet, Bet newBet) {
        subscriber.replaceBet(oldBet, newBet);
        resetExpressQuote();

        // Only the old bet is purged from the three sets; the new bet is not added to any of them
        // here.
        if (unacceptedBets.remove(oldBet) | expiredBets.remove(oldBet) | blockedBets.remove(oldBet)) {
            resetBettingAvailability();
        }

        if (inputSource != null) {
            inputSource.setLimits(requestLimits());
        }
    }

    @Override
    public void onFactorChanged(int eventId, TableEntry entry) {
        // A changed factor can change the bet's quote, so the express product is recomputed.
        cartAdapter.update(eventId, entry);
        resetExpressQuote();
    }

    @Override
    public void onEventMiscsChanged(Event event) {
        cartAdapter.update(event);
    }

    @Override
    public void onLineLoaded(List<SportKind> sportKinds) {
        // do nothing
    }

    @Override
    public void onLineUpdated(List<SportKind> sportKinds) {
        // do nothing
    }

    @Override
    public void onRemovedEvents(Collection<Event> events) {
        for (Event event : events) {
            // Each event removed from the line marks its rows in the adapter as expired by event
            // id.
            cartAdapter.expire(event.getId());
        }
    }

    @Override
    public void onLineError(SpiceException spiceException) {
        // do nothing
    }

    @Override
    public void onCouponStateRetrieved(List<Event> events) {
        for (Event event : events) {
            // Each event expands to one or more quote states, each pushed into the adapter
            // separately.
            for (CouponQuoteState quoteState : CouponQuoteState.fromEvent(event)) {
                cartAdapter.update(quoteState);
            }
        }
    }

    private void resetBettingAvailability() {
        DeviceInfoUtils.log("Cart", "Bets (unaccepted/expired/blocked): " + unacceptedBets.size() + "/"
                + expiredBets.size() + "/" + blockedBets.size());
        // Submit is enabled only when an input is bound and its amount text is non-empty; on the
        // system tab a picked k is also required. Example: system tab, amount "10", systemType -1
        // gives false.
        boolean bettingAvailable = inputSource != null
                && !TextUtils.isEmpty(inputSource.getAmountView().getText().toString());

        // The selected tab position indexes BetType.values(), so tab order must match the enum
        // order.
        CartHelper.BetType betType = CartHelper.BetType.values()[tabPane.getSelectedTabPosition()];
        if (betType == CartHelper.BetType.SYSTEM) {
            bettingAvailable = bettingAvailable && (systemType > 0);
        }

        if (keyboard != null) {
            keyboard.setButtonsAvailability(true, bettingAvailable);
        }
    }

    private void resetExpressQuote() {
        // Product of all bet quotes, e.g. 1.50 × 2.00 × 1.80 = 5.40 shown as "5.40"; an empty cart
        // shows "1.00".
        double quote = 1;
        for (Bet bet : cartAdapter.getBets()) {
            quote *= bet.getQuote().getValue();
        }
        expressQuote.setText(String.format(Locale.US, "%.2f", quote));
    }

    /**
     * Clears the system choice back to -1.
     */
    private void setSystemType() { setSystemType(-1); }

    private void setSystemType(int outcomes) {
        systemType = outcomes;
        // Labels the choice as k/n from the current bet count, e.g. 2 of 4 bets gives "2/4"; -1
        // gives "-/-".
        systemTypeView.setText((outcomes == -1) ? "-/-" : String.format(Locale.US, "%d/%d", outcomes, cartAdapter.getBets().size()));

        if (inputSource != null) {
            // Only the system limit depends on k, so only its cache entry is dropped before new
            // limits are requested.
            limits.remove(CartHelper.BetType.SYSTEM);
            inputSource.setLimits(requestLimits());
        }

        resetBettingAvailability();
    }

    @OnClick(R.id.system_type)
    @SuppressWarnings({"unused", "unchecked"})
    public void pickSystemType() {
        // A system needs more than two bets. Choices run from 2 to n-1, e.g. four bets offer "2/4"
        // and "3/4".
        if (cartAdapter.getBets().size() > 2) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), systemTypeView);
            final int systemTypePrev = systemType;
            for (int i = 2; i < cartAdapter.getBets().size(); i++) {
                popupMenu.getMenu().add(i + "/" + cartAdapter.getBets().size());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Reads k back from the menu title by taking the text before the slash.
                    int systemTypeNew = Integer.parseInt(item.getTitle().toString().split("[/]")[0]);
                    if (systemTypePrev != systemTypeNew) {

                    }
                    setSystemType(systemTypeNew);
                    return true;
                }
            });
            popupMenu.show();
        }
    }

    private void resetSystemType() {
        // Keeps k valid for the current count: fewer than three bets gives -1, and a k at or above
        // n is clamped to n-1, e.g. k=3 with n falling to 3 becomes 2.
        if (cartAdapter.getBets().size() < 3) {
            systemType = -1;
        } else if (systemType >= cartAdapter.getBets().size()) {
            systemType = cartAdapter.getBets().size() - 1;
        }

        // Only the system tab's label and limits are refreshed here; on other tabs just the field
        // changes, and the tab listener applies it when the system tab is selected.
        if (tabPane.getSelectedTabPosition() == CartHelper.BetType.SYSTEM.ordinal()) {
            setSystemType(systemType);
        }
    }

    private void rebindKeyboard(boolean dismissable) {
        // On the single tab the input is the adapter's active row field, which may be null; the
        // other tabs share amountInput.
        CartHelper.BetType betType = CartHelper.BetType.values()[tabPane.getSelectedTabPosition()];
        EmbeddedCurrencyInputLayout newInputSource;

        if (betType == CartHelper.BetType.SINGLE) {
            newInputSource = cartAdapter.getActiveInputField();
        } else {
            newInputSource = amountInput;
        }

        if (inputSource != null && inputSource != newInputSource) {
            // Clears the old field when switching, so a stake typed for one bet or tab is not
            // carried to another.
            inputSource.getAmountView().setText("");
        }
        inputSource = newInputSource;

        // A null input closes the keyboard only for dismissable rebinds, as from the adapter's
        // focus listener.
        if (inputSource == null && dismissable) {
            mainCartFragment.onKeyboardDismiss();
        } else if (inputSource != null) {
            inputSource.setLimits(requestLimits());
            // A watcher is added to the newly bound field on every rebind; each edit recomputes
            // submit availability.
            inputSource.getAmountView().getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    // do nothing
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // do nothing
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    resetBettingAvailability();
                }
            });
        }

        if (keyboard != null) {
            // The keyboard is pointed at the new input even when it is null.
            keyboard.setInputListener(inputSource);
        }
    }

    /**
     * Returns limits for the adapter's active bet type: null when signed out, the cached entry if
     * present, otherwise a new object with the account currency and the local minimum from MinBet.
     * In the last case check-bet requests also start: one per bet on the single tab, one for the
     * whole cart otherwise, and none on the system tab until k is picked. The new object is not
     * cached; the cache is filled only by CheckBetListener.setLimits, so calls made before a
     * response arrives build it again and send further requests.
     */
    private PaymentFacility.Limits requestLimits() {
        PaymentFacility.Limits result;

        if (MeldalorApplication.getAuthManager().getAuth() == null) {
            result = null;
        } else {
            CartHelper.BetType activeType = cartAdapter.getBetType();
            if (limits.containsKey(activeType)) {
                result = limits.get(activeType);
            } else {
                result = new PaymentFacility.Limits();
                result.setCurrency(MeldalorApplication.getAuthManager().getCurrency());

                MinBet minBet = MeldalorApplication.getAuthManager().getMinBet();
                if (minBet != null) {
                    double minSum = 0.0;
                    switch (activeType) {
                        case SINGLE: minSum = minBet.getMinSingleSum(cartAdapter.getCart()); break;
                        case EXPRESS: minSum = minBet.getMinBetSum(cartAdapter.getCart().getSumK(), 2); break;
                        case SYSTEM: minSum = minBet.getMinBetSum(cartAdapter.getCart().getSumK(), 3); break;
                    }

                    result.setMin(minSum);
                }

                if (activeType != CartHelper.BetType.SYSTEM || systemType > 0) {
                    SpiceManager meldalorSpiceManager = mainCartFragment.getMeldalorSpiceManager();

                    if (activeType == CartHelper.BetType.SINGLE) {
                        for (int betIndex = 0; betIndex < cartAdapter.getBets().size(); betIndex++) {
                            Bet cartBet = cartAdapter.getBets().get(betIndex);
                            requestsCnt++;
                            meldalorSpiceManager.execute(new CheckBetRequest(CartHelper.composeRequestBody(cartBet)),
                                    null, -1L,
                                    new CheckBetListener(activeType));
                        }
                    } else {
                        requestsCnt++;
                        meldalorSpiceManager.execute(new CheckBetRequest(
                                        CartHelper.composeRequestBody(
                                                activeType, cartAdapter.getCart(), systemType))
                                , null, -1L
                                , new CheckBetListener(activeType));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Handles one check-bet response for the bet type it was created with, which may no longer be
     * the active one.
     */
    public class CheckBetListener extends BaseErrorReturningRequestListener<CheckBetResponse> {
        private final CartHelper.BetType betType;

        public CheckBetListener(CartHelper.BetType betType) {
            super(CartTabFragment.this.getActivity());
            this.betType = betType;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The counter is lowered before any base-class handling runs, in both the failure and
            // the success path.
            onRequestFinished();
            super.onRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(CheckBetResponse response) {
            onRequestFinished();
            super.onRequestSuccess(response);
        }

        private void onRequestFinished() {
            requestsCnt--;

            if (requestsCnt == 0) {
            }
        }

        private void setLimits(CheckBetResponse response) {
            final PaymentFacility.Limits limit;
            // On the single tab, per-bet responses are intersected into one range: the highest
            // minimum and the lowest maximum. Example: bet A 10..500 and bet B 20..300 give
            // 20..300. Other types, or the first single response, start a new entry.
            if (betType == CartHelper.BetType.SINGLE && limits.containsKey(betType)) {
                limit = limits.get(betType);

                if (limit.getMin() == null || response.getMinSum() > limit.getMin()) {
                    limit.setMin(response.getMinSum());
                }
                if (limit.getMax() == null || response.getMaxSum() < limit.getMax()) {
                    limit.setMax(response.getMaxSum());
                }
            } else {
                limit = new PaymentFacility.Limits();
                limit.setMin(response.getMinSum());
                limit.setMax(response.getMaxSum());
                limit.setCurrency(response.getCurrency());
            }

            // Falls back to the account currency when neither the response nor the cached entry
            // provides one.
            if (limit.getCurrency() == null) {
                limit.setCurrency(MeldalorApplication.getAuthManager().getCurrency());
            }

            limits.put(betType, limit);
            // The field is updated only if the type is still active, no request is pending, and an
            // input is bound; with three single bets, the merged range is applied after the third
            // response.
            if (cartAdapter.getBetType() == betType && requestsCnt == 0 && inputSource != null) {
                inputSource.setLimits(limit);
            }
        }

        @Override
        public void success(CheckBetResponse response) {
            setLimits(response);
        }

        @Override
        public boolean handleErrorResponse(CheckBetResponse response) {
            // Error responses still carry usable limits when both bounds are positive.
            if (response.getMinSum() > 0.0 && response.getMaxSum() > 0.0) {
                setLimits(response);
            }

            return false;
        }

        @Override
        public void fail(final com.elsaren.model.core.Error error) {
            // Changes reported by the server are written into the cart and the whole list is
            // redrawn. An emptied cart posts CartEmptyEvent; otherwise tabs and the express quote
            // are recomputed. Changes of type 5 or 9 then expire their events' rows.
            if (error.getChanges() != null && error.getChanges().size() > 0) {
                cartAdapter.getCart().update(error.getChanges(), true);
                cartAdapter.notifyDataSetChanged();

                if (cartAdapter.getBets().isEmpty()) {
                    EventBus.getDefault().post(new CartHelper.CartEmptyEvent(cartAdapter.getCart()));
                } else {
                    CartHelper.resetTabs(tabPane, MeldalorApplication.getCart());
                    CartTabFragment.this.resetExpressQuote();
                }

                for (com.elsaren.model.core.Error.Change change : error.getChanges()) {
                    if (change.getType() == 5 || change.getType() == 9)
                    {
                        cartAdapter.expire(change.getEventId());
                    }
                }
            } else {
                handleError(error);
            }
        }

        @Override
        public boolean retry() {
            return false;
        }

        @Override
        public void handleError(com.elsaren.model.core.Error error) {}
    }

    /**
     * Maps the tab position to a BetType and reconfigures the list, keyboard input, limits and the
     * bottom container for it.
     */
    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            CartHelper.BetType betType = CartHelper.BetType.values()[tab.getPosition()];
            // The adapter's bet type is set first, because rebindKeyboard and requestLimits both
            // read it from the adapter.
            cartAdapter.setBetType(betType);
            rebindKeyboard(false);

            if (inputSource != null) {
                inputSource.setLimits(requestLimits());
            }

            switch (betType) {
                case SINGLE: {
                    betContainer.setVisibility(View.GONE);
                    // On the single tab, the first bettable row is selected only when the keyboard
                    // should show and nothing is bound to it yet.
                    if (shouldShowKeyboard() && keyboard.getInputListener() == null) {
                        cartAdapter.selectFirstBettableItem();
                    }
                    break;
                } case EXPRESS: {
                    resetExpressQuote();
                    expressQuote.setVisibility(View.VISIBLE);
                    systemTypeView.setVisibility(View.GONE);
                    betContainer.setVisibility(View.VISIBLE);
                    break;
                } case SYSTEM: {
                    // Re-applies the current k, so the label reflects the current bet count and
                    // the system limits are requested again.
                    setSystemType(systemType);
                    expressQuote.setVisibility(View.GONE);
                    systemTypeView.setVisibility(View.VISIBLE);
                    betContainer.setVisibility(View.VISIBLE);
                    break;
                }
            }

            resetBettingAvailability();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) { /*do nothing*/ }
        @Override
        public void onTabReselected(TabLayout.Tab tab) { /*do nothing*/ }
    }
}

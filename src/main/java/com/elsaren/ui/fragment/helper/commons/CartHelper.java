/*
 * Static helpers for a betting cart screen. They set up the bet-type tabs and enable them by the
 * number of bets in the cart, and build place-bet request bodies and coupons for single, express
 * or system bets. A bet is added either by placing it at once as a fast bet or by updating the
 * cart and posting a BetsChangedEvent, which updateBetInAdapter then applies to a RecyclerView
 * adapter. updateAcceptanceStatus checks a bet's current quote and parameter against the last
 * accepted ones under the user's change settings. The nested Subscriber keeps a set of bets,
 * registers per-bet listeners on a LineManager while started, and polls coupon state on a
 * WeakHandler loop, while the small event classes carry data over EventBus.
 */
package com.elsaren.ui.fragment.helper.commons;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.badoo.mobile.util.WeakHandler;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.bets.PlaceBetBody;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.CouponCheckResponse;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.request.CouponCheckRequest;
import com.elsaren.ui.fragment.helper.CartCallback;
import com.elsaren.ui.view.ExtendedTabLayout;
import com.elsaren.util.BetHistoryManager;
import com.elsaren.util.Cart;
import com.elsaren.util.Constants;
import com.elsaren.util.LineManager;
import com.elsaren.util.bet_placer.BetPlacer;
import com.elsaren.util.bet_placer.BetPlacerUI;
import com.elsaren.util.bet_placer.SimpleBetPlacerUI;
import com.elsaren.util.listeners.CouponCheckListener;
import com.elsaren.util.listeners.EventMiscsListener;
import com.elsaren.util.listeners.FactorListener;
import com.elsaren.util.listeners.LineListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CartHelper {
    /**
     * Adds one unselected tab per BetType in declaration order, so each tab index equals its
     * BetType ordinal, which resetTabs depends on.
     */
    public static void prepareTabs(ExtendedTabLayout tabPane) {
        tabPane.removeAllTabs();
        for (BetType betType : BetType.values()) {
            TabLayout.Tab tab = tabPane.newTab().setText(betType.getNameId());
            tabPane.addTab(tab, false);
        }
    }

    /**
     * Enables tabs by bet count: none with 0 bets (SINGLE is still selected), only SINGLE with 1,
     * SINGLE and EXPRESS with 2, and also SYSTEM from 3. EXPRESS needs at most 30 bets and SYSTEM
     * at most 16. If the tab selected before the call is now disabled, selection falls back to
     * SINGLE for one bet and to EXPRESS for more.
     */
    public static void resetTabs(ExtendedTabLayout tabPane, Cart cart) {
        // Read before any tab is enabled or disabled, so it can be checked against the new enabled
        // state below.
        int indexSelected = tabPane.getSelectedTabPosition();
        switch (cart.getBets().size()) {
            case 0:
                tabPane.enableTab(BetType.SINGLE.ordinal(), false);
                tabPane.enableTab(BetType.EXPRESS.ordinal(), false);
                tabPane.enableTab(BetType.SYSTEM.ordinal(), false);
                tabPane.selectTabAt(BetType.SINGLE.ordinal());
                break;
            case 1:
                tabPane.enableTab(BetType.SINGLE.ordinal(), true);
                tabPane.enableTab(BetType.EXPRESS.ordinal(), false);
                tabPane.enableTab(BetType.SYSTEM.ordinal(), false);
                if (!tabPane.tabEnabled(indexSelected))
                    tabPane.selectTabAt(BetType.SINGLE.ordinal());
                break;
            case 2:
                tabPane.enableTab(BetType.SINGLE.ordinal(), true);
                tabPane.enableTab(BetType.EXPRESS.ordinal(), cart.getBets().size() <= 30);
                tabPane.enableTab(BetType.SYSTEM.ordinal(), false);
                if (!tabPane.tabEnabled(indexSelected))
                    tabPane.selectTabAt(BetType.EXPRESS.ordinal());
                break;
            // Three or more bets: for example, 20 bets enable SINGLE and EXPRESS but not SYSTEM,
            // because 20 is above 16.
            default:
                tabPane.enableTab(BetType.SINGLE.ordinal(), true);
                tabPane.enableTab(BetType.EXPRESS.ordinal(), cart.getBets().size() <= 30);
                tabPane.enableTab(BetType.SYSTEM.ordinal(), cart.getBets().size() <= 16);
                if (!tabPane.tabEnabled(indexSelected))
                    tabPane.selectTabAt(BetType.EXPRESS.ordinal());
                break;
        }
    }

    /**
     * Same as above, using the application-wide cart.
     */
    public static void resetTabs(ExtendedTabLayout tabPane) {
        resetTabs(tabPane, MeldalorApplication.getCart());
    }

    /**
     * Builds a body holding only this one bet, with the current auth from the auth manager
     * attached.
     */
    public static PlaceBetBody composeRequestBody(final Bet bet) {
        List<PlaceBetBody.BetWrapper> betWrappers = new ArrayList<PlaceBetBody.BetWrapper>() {{
            add(new PlaceBetBody.BetWrapper(bet));
        }};
        PlaceBetBody body = new PlaceBetBody(betWrappers);
        body.setAuth(MeldalorApplication.getAuthManager().getAuth());
        return body;
    }

    /**
     * If the caller allows it and fast bet is on in the settings, the bet skips the cart and is
     * placed at once as a single coupon with the configured fast-bet sum. Otherwise the
     * application cart updates the bet, and a BetsChangedEvent with the update result is posted on
     * the default EventBus.
     */
    public static void addToCart(Activity activity, SpiceManager jsSpiceManager, SpiceManager meldalorSpiceManager, SpiceManager authSpiceManager, ProgressDialog progressDialog, LineManager lineManager, Bet bet, boolean allowFastBet, @BetPlacer.BetSource String betSource) {
        if (allowFastBet && MeldalorApplication.getAuthManager().getBetChangeSettings().isFastBet()) {
            double sum = MeldalorApplication.getAuthManager().getBetChangeSettings().getFastBetSum();
            List<Coupon> coupons = new ArrayList<>();
            // The anonymous placer gets the caller's progress dialog and line manager and the
            // application cart. When it finishes, it posts a SessionLoginResponse on the default
            // EventBus.
            BetPlacerUI betPlacer = new SimpleBetPlacerUI(activity, jsSpiceManager, meldalorSpiceManager, authSpiceManager) {
                @NonNull
                @Override
                protected ProgressDialog getProgressDialog() {
                    return progressDialog;
                }

                @NonNull
                @Override
                protected Cart getCart() {
                    return MeldalorApplication.getCart();
                }

                @Nullable
                @Override
                protected LineManager getLineManager() {
                    return lineManager;
                }

                @Override
                protected void onFinish() {
                    EventBus.getDefault().post(new SessionLoginResponse());
                }
            };
            coupons.add(new Coupon(sum, bet));
            betPlacer.placeBet(coupons, betSource);
        } else {
            // updateBetInAdapter switches on the returned result: the bet was added, replaced, or
            // rejected at the limit.
            Cart.UpdateResult result = MeldalorApplication.getCart().updateBet(bet, lineManager, true);
            EventBus.getDefault().post(new BetsChangedEvent(MeldalorApplication.getCart(), result));
        }
    }

    /**
     * If removeIfFound is set and the result's bet is already in the cart, that bet is removed and
     * the adapter and callback are told. Otherwise the result decides what happens: ADDED notifies
     * an insertion, REPLACED notifies a change, and LIMIT_EXCEEDED only shows a toast. The
     * callback may be null; the adapter is notified either way.
     */
    public static void updateBetInAdapter(Context context, Cart cart, @Nullable CartCallback callback, RecyclerView.Adapter adapter, CartHelper.BetsChangedEvent event, boolean removeIfFound) {
        if (removeIfFound && cart.getBets().contains(event.getResult().getBet())) {
            // Removes by the position carried in the update result, so that position must match
            // the bet's index in the cart list.
            cart.getBets().remove(event.getResult().getPosition());
            adapter.notifyItemRemoved(event.getResult().getPosition());
            if (callback != null)
                callback.cartBetRemoved(cart, event.getResult().getBet());
        } else {
            switch (event.getResult()) {
                case ADDED:
                    if (callback != null)
                        callback.cartBetAdded(cart, cart.getBets().get(event.getResult().getPosition()));
                    adapter.notifyItemInserted(event.getResult().getPosition());
                    break;
                case REPLACED:
                    if (callback != null)
                        callback.cartBetReplaced(cart, event.getResult().getBet(), cart.getBets().get(event.getResult().getPosition()));
                    adapter.notifyItemChanged(event.getResult().getPosition());
                    break;
                case LIMIT_EXCEEDED:
                    // The limit in the message is the literal 30, the same bound the EXPRESS tab
                    // uses.
                    Toast.makeText(context, String.format(context.getString(R.string.error_CartMaxBets), String.valueOf(30)), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Returns true only when the bet's overall accepted state flipped. The quote is accepted if it
     * is unchanged, if it rose and the setting is UP, or if the setting is ALL. The parameter is
     * accepted if no accepted parameter is recorded, if it is equal, or if hand/total changes are
     * allowed. Example: last accepted 1.85 and current 1.90 under UP is accepted; current 1.80
     * under UP is not.
     */
    public static boolean updateAcceptanceStatus(Bet bet) {
        boolean wasAccepted = bet.isAccepted();
        double currentValue = bet.getQuote().getValue();
        double acceptedValue =  bet.getTrackerOptions().getLastAcceptedQuoteValue();
        Integer currentParam = bet.getQuote().getParamValue();
        Integer acceptedParam = bet.getTrackerOptions().getLastAcceptedParamValue();

        BetChangeSettings.ApplyChangesType changeSetting = MeldalorApplication.getAuthManager().getBetChangeSettings().getApplyChangesType();
        boolean allowHandicap = MeldalorApplication.getAuthManager().getBetChangeSettings().isApplyHandTotalChanges();

        // A current quote of exactly 0.0 marks the bet expired, and a bet that was already expired
        // stays expired.
        bet.setExpired(bet.isExpired() || (currentValue == 0.0));
        boolean quoteAccepted = ((currentValue == acceptedValue) || (currentValue > acceptedValue && changeSetting == BetChangeSettings.ApplyChangesType.UP) || (changeSetting == BetChangeSettings.ApplyChangesType.ALL));
        boolean paramAccepted = ((acceptedParam == null) || acceptedParam.equals(currentParam) || allowHandicap);
        bet.setQuoteAccepted(quoteAccepted);
        bet.setParamAccepted(paramAccepted);
        // Once the bet reports itself accepted, the current value and parameter become the new
        // baseline. The quote text is rewritten with two decimals in US locale, so 1.9 becomes
        // "1.90".
        if (bet.isAccepted()) {
            bet.getTrackerOptions().setLastAcceptedQuoteValue(currentValue);
            bet.getTrackerOptions().setLastAcceptedParam(currentParam, bet.getQuote().getParam());
            bet.getQuote().setQuote(String.format(Locale.US, "%.2f", bet.getTrackerOptions().getLastAcceptedQuoteValue()));
        }
        return wasAccepted != bet.isAccepted();
    }

    /**
     * For SINGLE, only the bet with the highest quote goes into the body; for EXPRESS and SYSTEM
     * every cart bet goes in. SYSTEM also sets sys to outcomes.
     */
    public static PlaceBetBody composeRequestBody(BetType activeType, Cart cart, int outcomes) {
        Auth auth = MeldalorApplication.getAuthManager().getAuth();
        PlaceBetBody body;
        List<PlaceBetBody.BetWrapper> betWrappers = new ArrayList<>();
        switch (activeType) {
            case SINGLE:
                // The strict greater-than keeps the first of equal quotes: with quotes 1.5, 2.1
                // and 2.1, the first 2.1 bet is used. With an empty cart this stays null, and null
                // is what gets wrapped.
                Bet maxQuoteBet = null;
                for (Bet cartBet: cart.getBets())
                    if (maxQuoteBet == null || cartBet.getQuote().getValue() > maxQuoteBet.getQuote().getValue())
                        maxQuoteBet = cartBet;
                betWrappers.add(new PlaceBetBody.BetWrapper(maxQuoteBet));
                break;
            case EXPRESS:
            case SYSTEM:
                for (Bet cartBet : cart.getBets())
                    betWrappers.add(new PlaceBetBody.BetWrapper(cartBet));
                break;
        }
        body = new PlaceBetBody(betWrappers);
        if (activeType == BetType.SYSTEM)
            body.setSys(outcomes);
        body.setAuth(auth);
        return body;
    }

    /**
     * SINGLE makes one coupon per cart bet, each with the same stake, so three bets at stake 100
     * give three coupons of 100. EXPRESS makes one coupon holding all bets. SYSTEM does the same
     * and also sets systemType on that coupon.
     */
    public static List<Coupon> composeCoupons(Cart cart, BetType activeType, final int systemType, double stake) {
        List<Coupon> coupons = new ArrayList<>();
        switch (activeType) {
            case SINGLE:
                for (final Bet bet : cart.getBets())
                    coupons.add(new Coupon(stake, bet));
                break;
            case EXPRESS:
                coupons.add(new Coupon(stake, cart.getBets()));
                break;
            case SYSTEM:
                Coupon coupon = new Coupon(stake, cart.getBets());
                coupon.setSystem(systemType);
                coupons.add(coupon);
                break;
        }
        return coupons;
    }

    /**
     * Tracks a set of bets. While started with a LineManager, it keeps the factor and misc
     * listeners registered for each bet, plus the line listener. Separately, while bets exist, it
     * polls coupon state every Constants.UPD_LIVE_DEFAULT on its own handler. The public mutators
     * are synchronized on the instance.
     */
    public static class Subscriber {
        /** Line manager */
        @Nullable
        protected LineManager lineManager;

        /** Subscriber is started and subscribed on manager */
        protected boolean started;

        /** Periodic coupon state checker for the tracked bets */
        protected final Runnable updater = new Runnable() {
            @Override
            public void run() {
                // If either the spice manager or the listener is null, nothing reposts the
                // runnable, so the polling loop ends here.
                if (spiceManager != null && couponCheckListener != null) {
                    // With no bets the loop only reschedules itself without sending a request,
                    // until removeBet or stop cancels it.
                    if (!bets.isEmpty()) {
                        // One request checks all tracked bets. Both failure and success reschedule
                        // the next poll, so a failed request does not end polling.
                        spiceManager.execute(CouponCheckRequest.forBets(bets), null, -1, new RequestListener<CouponCheckResponse>() {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                handler.postDelayed(updater, Constants.UPD_LIVE_DEFAULT);
                            }

                            @Override
                            public void onRequestSuccess(CouponCheckResponse response) {
                                couponCheckListener.onCouponStateRetrieved(response.getEvents());
                                handler.postDelayed(updater, Constants.UPD_LIVE_DEFAULT);
                            }
                        });
                    } else
                        handler.postDelayed(updater, Constants.UPD_LIVE_DEFAULT);
                }
            }
        };

        /** Line listener */
        protected final LineListener lineListener;

        /** Factor listeners */
        protected final FactorListener factorListener;

        /** Event misc listener */
        protected final EventMiscsListener miscsListener;

        /** Coupon check listener */
        protected final CouponCheckListener couponCheckListener;

        /** Spice manager */
        protected final SpiceManager spiceManager;

        /** Worker handler */
        protected final WeakHandler handler;

        /** Bets that should be processed */
        protected final Set<Bet> bets;

        /**
         * lineManager starts as null, so no listeners are registered until setLineManager and
         * start are called.
         */
        public Subscriber(LineListener lineListener, FactorListener factorListener, EventMiscsListener miscsListener, CouponCheckListener couponCheckListener, SpiceManager spiceManager) {
            this.lineListener = lineListener;
            this.factorListener = factorListener;
            this.miscsListener = miscsListener;
            this.couponCheckListener = couponCheckListener;
            this.spiceManager = spiceManager;

            this.handler = new WeakHandler();
            this.bets = new HashSet<>();
        }

        @Nullable
        public final LineManager getLineManager() {
            return lineManager;
        }

        /**
         * Only swaps the reference: listeners registered on the previous manager stay there.
         * restart is what moves them to the new manager.
         */
        public final void setLineManager(@Nullable LineManager lineManager) {
            this.lineManager = lineManager;
        }

        /**
         * The first poll is scheduled when the set goes from empty to non-empty, even before start
         * is called. Listeners are registered at once only when the subscriber is started and has
         * a manager; otherwise start registers them later for every bet.
         */
        @CallSuper
        public synchronized void addBet(Bet bet) {
            if (bets.isEmpty())
                handler.postDelayed(updater, Constants.UPD_LIVE_DEFAULT);
            bets.add(bet);
            if (started && lineManager != null) {
                lineManager.addFactorListener(bet.getEvent().getId(), bet.getQuote().getId(), factorListener);
                lineManager.addEventMiscListener(bet.getEvent().getId(), miscsListener);
            }
        }

        @CallSuper
        public synchronized void removeBet(Bet bet) {
            bets.remove(bet);
            if (lineManager != null) {
                lineManager.removeFactorListener(bet.getEvent().getId(), bet.getQuote().getId(), factorListener);
                lineManager.removeEventMiscListener(bet.getEvent().getId(), miscsListener);
            }
            if (bets.isEmpty())
                handler.removeCallbacks(updater);
        }

        @CallSuper
        public synchronized void replaceBet(Bet oldBet, Bet newBet) {
            removeBet(oldBet);
            addBet(newBet);
        }

        /**
         * Returns the internal set itself; changing it directly skips listener registration and
         * poll scheduling.
         */
        public final Set<Bet> getBets() {
            return bets;
        }

        /**
         * If bets exist, any pending poll is dropped and one is posted at once, so only one stays
         * queued. Listeners are registered only on the first start with a manager, so repeated
         * calls do not register them twice.
         */
        @CallSuper
        public synchronized void start() {
            if (!bets.isEmpty()) {
                handler.removeCallbacks(updater);
                handler.post(updater);
            }
            if (lineManager != null && !started) {
                for (Bet bet : bets) {
                    lineManager.addFactorListener(bet.getEvent().getId(), bet.getQuote().getId(), factorListener);
                    lineManager.addEventMiscListener(bet.getEvent().getId(), miscsListener);
                }
                lineManager.addLineListener(lineListener);
                started = true;
            }
        }

        @CallSuper
        public synchronized void stop() {
            handler.removeCallbacks(updater);
            if (lineManager != null && started) {
                for (Bet bet : bets) {
                    lineManager.removeFactorListener(bet.getEvent().getId(), bet.getQuote().getId(), factorListener);
                    lineManager.removeEventMiscListener(bet.getEvent().getId(), miscsListener);
                }
                lineManager.removeLineListener(lineListener);
                started = false;
            }
        }

        @CallSuper
        public synchronized void restart(@Nullable LineManager lineManager) {
            if (this.lineManager != lineManager) {
                stop();
                setLineManager(lineManager);
                start();
            }
        }
    }

    /** Provider of the bet type to use */
    public interface Bettable {
        /** Returns the bet type */
        BetType getBetType();
    }

    /** Enum with bet type constants and tab names */
    public enum BetType {
        /**
         * Declaration order fixes the ordinals that prepareTabs and resetTabs use as tab indices.
         */
        SINGLE(R.string.general_Single),
        EXPRESS(R.string.general_Express),
        SYSTEM(R.string.general_System);

        private final int nameId;

        BetType(@StringRes int redId) {
            this.nameId = redId;
        }

        @StringRes
        public int getNameId() {
            return nameId;
        }
    }

    /** Helper event that should be fired when bet is placed */
    public static class BetPlacedEvent {
        private BetHistoryManager.HistoryItem item;

        public BetPlacedEvent(BetHistoryManager.HistoryItem item) {
            this.item = item;
        }

        /**
         * Returns the history item passed to the constructor.
         */
        public BetHistoryManager.HistoryItem getWrapper() {
            return item;
        }
    }

    /** Helper event carrying a retrieved coupon for a cart */
    public static class CouponRetrievedEvent {
        private Cart cart;
        private Coupon coupon;

        public CouponRetrievedEvent(Cart cart, Coupon coupon) {
            this.cart = cart;
            this.coupon = coupon;
        }

        public Cart getCart() {
            return cart;
        }

        public Coupon getCoupon() {
            return coupon;
        }
    }

    /** Helper event carrying the result of a bet update in the cart */
    public static class BetsChangedEvent {
        private Cart cart;
        private Cart.UpdateResult result;

        public BetsChangedEvent(Cart cart, Cart.UpdateResult result) {
            this.cart = cart;
            this.result = result;
        }

        public Cart getCart() {
            return cart;
        }

        public Cart.UpdateResult getResult() {
            return result;
        }
    }

    /** Helper event that should be fired when the cart becomes empty */
    public static class CartEmptyEvent {
        private final Cart cart;

        public CartEmptyEvent(Cart cart) {
            this.cart = cart;
        }
    }
}

/*
 * Adds bet-subscription choices to the result dialog of a cart bet. When exactly one coupon
 * succeeded and none failed, it finds the cart Bet for the coupon's first wrapper and offers
 * either one item, subscribe to the bet result, for a single-bet coupon, or two items, event
 * status and bet result, with the result preselected. Ticked items are posted on the default
 * EventBus as SubscriptionManager user actions; in every other case the builder is returned
 * unchanged.
 */
package com.elsaren.util.bet_placer;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.line.Event;
import com.elsaren.util.SubscriptionManager;
import com.octo.android.robospice.SpiceManager;

import de.greenrobot.event.EventBus;

/**
 * Bet placer implementation, designed specifically for cart bets, with subscription
 * notification actions. For usual "event" placing (just clicking on the coefficients),
 * see {@link EventBetPlacerUI}
 */

public abstract class CartBetPlacerUI extends SimpleBetPlacerUI {

    public CartBetPlacerUI(Activity context, SpiceManager betSpiceManager, SpiceManager trackingSpiceManager, SpiceManager authSpiceManager) {
        super(context, betSpiceManager, trackingSpiceManager, authSpiceManager);
    }

    @Override
    protected MaterialDialog.Builder enhanceDialog(MaterialDialog.Builder builder) {
        // Only a lone successful coupon with no failures gets options; otherwise the builder is
        // returned as is.
        if (succeededCoupons.size() == 1 && failedCoupons.isEmpty()) {
            Bet bet = getCart().getBetByWrapper(succeededCoupons.get(0).getBets().get(0));

            if (bet != null) { // if not found, the dialog is left without subscription options
                final Event event = bet.getEvent();
                // The coupon's registration id identifies it for coupon subscriptions.
                final long couponId = succeededCoupons.get(0).getRegId();

                CharSequence[] items;
                Integer[] initialSelection;

                // True when the coupon holds one bet; then only the bet-result item is shown, at
                // index 0, so index 0 means different things in the two layouts.
                final boolean isOnlyCoupon = succeededCoupons.get(0).getBets().size() == 1;
                if (isOnlyCoupon) {
                    items = new String[]{context.getString(R.string.string_SubscribeToBetResult)};
                    initialSelection = new Integer[]{0};
                } else {
                    items = new String[]{
                            context.getString(R.string.string_SubscibeToEventStatus),
                            context.getString(R.string.string_SubscribeToBetResult)};
                    initialSelection = new Integer[]{1};
                }

                builder
                        .items(items)
                        .itemsCallbackMultiChoice(initialSelection, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                // Two ticked items can only occur in the two-item layout and map
                                // to one combined event-and-coupon subscription.
                                if (which.length == 2) { // both options are selected
                                    EventBus.getDefault().post(new SubscriptionManager.UserActionEvent(
                                            SubscriptionManager.Action.SUBSCRIBE_TO_EVENT_AND_COUPON,
                                            event,
                                            couponId,
                                            true));
                                } else {
                                    for (int i : which) {
                                        switch (i) {
                                            case 0:
                                                // In the one-item layout index 0 is the bet result;
                                                // in the two-item layout it is event status for the
                                                // first bet's event, so ticking only it on a
                                                // three-bet coupon posts SUBSCRIBE_TO_EVENT.
                                                if (isOnlyCoupon) {
                                                    EventBus.getDefault().post(new SubscriptionManager.UserActionEvent(
                                                            SubscriptionManager.Action.SUBSCRIBE_TO_COUPON,
                                                            null,
                                                            couponId,
                                                            true));
                                                } else {
                                                    EventBus.getDefault().post(new SubscriptionManager.UserActionEvent(
                                                            SubscriptionManager.Action.SUBSCRIBE_TO_EVENT,
                                                            event,
                                                            null,
                                                            true));
                                                }
                                                break;
                                            case 1:
                                                // Index 1 exists only in the two-item layout and
                                                // always means the bet result.
                                                EventBus.getDefault().post(new SubscriptionManager.UserActionEvent(
                                                        SubscriptionManager.Action.SUBSCRIBE_TO_COUPON,
                                                        null,
                                                        couponId,
                                                        true));
                                                break;
                                        }
                                    }
                                }
                                return true;
                            }
                        });
            }
        }
        return builder;
    }
}

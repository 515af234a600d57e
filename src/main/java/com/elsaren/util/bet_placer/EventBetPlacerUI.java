/*
 * Places single-event bets and adds subscription options to the result dialog. The Bet overload
 * stores the bet's event and wraps the bet in a one-bet coupon before the inherited placeBet runs
 * the chain. enhanceDialog offers event-status and bet-result items, with the result preselected,
 * only for one successful default bet with a stored event, when FcmManager reports availability
 * and the device is not a tablet. Choices are posted on the default EventBus, and on dismiss
 * immersive mode is restored for a tablet activity in fullscreen translation.
 */
package com.elsaren.util.bet_placer;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.line.Event;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.util.bet_placer.BetPlacer.BetSource;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.SubscriptionManager;
import com.elsaren.util.UiUtil;
import com.elsaren.util.push.FcmManager;
import com.octo.android.robospice.SpiceManager;

import de.greenrobot.event.EventBus;

/**
 * Class, that traces placing and successfulness of the regular coupons
 */
public abstract class EventBetPlacerUI extends SimpleBetPlacerUI {

    /**
     * Set only by the Bet overload of placeBet; the inherited coupon overloads leave it as it was,
     * and enhanceDialog requires it non-null.
     */
    private Event event;

    public EventBetPlacerUI(Activity context, SpiceManager betSpiceManager, SpiceManager trackingSpiceManager, SpiceManager authSpiceManager) {
        super(context, betSpiceManager, trackingSpiceManager, authSpiceManager);
    }

    public void placeBet(@NonNull Bet bet, double amount, @BetSource String betSource) {
        event = bet.getEvent();
        // Coupon built from the amount and this single bet, then sent through the normal chain.
        placeBet(new Coupon(amount, bet), betSource);
    }

    @Override
    protected MaterialDialog.Builder enhanceDialog(MaterialDialog.Builder builder) {
        // Index of the bet-result item, preselected in the two-item list.
        final int positionSubscribeToCoupon = 1;
        if (failedCoupons.isEmpty() && // all coupons registered successfully
                succeededCoupons.size() == 1 && // only one bet was made
                event != null && // base event is stored (prevent NPE)
                isSingleBet) {  // the bet is default

            // The coupon's registration id identifies it for coupon subscriptions.
            final long couponId = succeededCoupons.get(0).getRegId();

            CharSequence[] items;
            Integer[] initialSelection;
            // Without push availability or on a tablet no options are added and no dismiss
            // listener is set.
            if (FcmManager.isAvailable(context) && !DeviceInfoUtils.isTablet(context)) {
                items = new String[]{context.getString(R.string.string_SubscibeToEventStatus), context.getString(R.string.string_SubscribeToBetResult)};
                initialSelection = new Integer[]{positionSubscribeToCoupon};
            } else {
                return builder;
            }

            builder.items(items)
                    .itemsCallbackMultiChoice(initialSelection, new MaterialDialog.ListCallbackMultiChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                            // Both ticked map to one combined subscription rather than two
                            // separate ones.
                            if (which.length == 2) { // both options are selected
                                EventBus.getDefault().post(new SubscriptionManager.UserActionEvent(
                                        SubscriptionManager.Action.SUBSCRIBE_TO_EVENT_AND_COUPON,
                                        event,
                                        couponId,
                                        true));
                            } else {
                                for (int i : which) {
                                    switch (i) {
                                        // Index 0 subscribes to the stored event; index 1
                                        // subscribes to the coupon by its registration id.
                                        case 0:
                                            EventBus.getDefault().post(new SubscriptionManager.UserActionEvent(
                                                    SubscriptionManager.Action.SUBSCRIBE_TO_EVENT,
                                                    event,
                                                    null,
                                                    true));
                                            break;
                                        case 1:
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
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Restores immersive mode after the dialog closes while a tablet
                            // activity shows a fullscreen translation.
                            if (context instanceof TabletBaseActivity &&
                                    ((TabletBaseActivity) context).hasOngoingFullscreenTranslation()){
                                UiUtil.enableImmersiveMode(context, true);
                            }
                        }
                    });
        }
        return builder;
    }
}

/*
 * Places a batch of coupons one at a time and reports the outcome in one summary dialog. placeBet
 * resets the result lists and index, then placeNextBetOrFinish sends the coupon at currentBetIndex
 * through the inner DefaultBetPlacer. Each outcome callback files the coupon into succeededCoupons
 * or failedCoupons and calls placeNextBetOrFinish again, until the index passes the list end and
 * the summary is built. Subclasses supply the cart, progress dialog, adapter and analytics values,
 * and may override the empty hooks. Each placed or failed bet is also matched against freshly
 * loaded quotes and written to bet history and analytics.
 */
package com.elsaren.util.bet_placer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Quote;
import com.elsaren.model.line.Subcategory;
import com.elsaren.model.line.TableEntry;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.network.listener.BaseJsAgentRequestListener;
import com.elsaren.network.request.BetTrackRequest;
import com.elsaren.network.request.QuotesRequest;
import com.elsaren.ui.activity.MeldalorBaseActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.CartAdapter;
import com.elsaren.ui.fragment.helper.CartCallback;
import com.elsaren.util.AuthManager;
import com.elsaren.util.BetHistoryManager;
import com.elsaren.util.Cart;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.LineManager;
import com.elsaren.util.UiUtil;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BetPlacerUI {
    protected final Activity context;
    protected final DefaultBetPlacer betPlacer;
    /**
     * Shared by the summary, change-confirmation, rate-limit and network dialogs; each
     * reassignment replaces the previous one, so cancel() only reaches the latest.
     */
    protected MaterialDialog dialog;
    /**
     * The batch being placed, in order; replaced on every placeBet call.
     */
    protected List<Coupon> coupons;
    protected List<Coupon> succeededCoupons;
    protected List<Coupon> failedCoupons;
    /**
     * Coupons whose changed terms the user refused. Each of them is also in failedCoupons, which
     * is how the finish step tells refusals apart from real failures.
     */
    protected List<Coupon> declinedCoupons;
    /**
     * Created on the constructing thread, so delayed retries run on that thread's looper. Kept as
     * a field so cancel() can drop pending retries.
     */
    private final Handler retryHandler = new Handler();
    /**
     * Index of the next coupon to send. It is incremented as a coupon is sent, so while a coupon
     * is in flight it already points one past it.
     */
    protected int currentBetIndex;
    protected boolean isSingleBet;

    public BetPlacerUI(Activity context, SpiceManager betSpiceManager, SpiceManager trackingSpiceManager,
                       SpiceManager authSpiceManager) {
        this.context = context;
        this.betPlacer = new DefaultBetPlacer(context, betSpiceManager, trackingSpiceManager, authSpiceManager);
    }

    protected abstract @NonNull Cart getCart();
    protected abstract @Nullable LineManager getLineManager();
    protected abstract @NonNull ProgressDialog getProgressDialog();
    protected abstract @Nullable CartCallback getCartCallback();
    protected abstract @Nullable RecyclerView.Adapter getAdapter();
    protected abstract @Nullable String getFlurryBetEvent();
    protected abstract @Nullable Map<String, String>  getFlurryBetParams();

    /**
     * Hook called first in DefaultBetPlacer.onSuccess, before the coupon is added to
     * succeededCoupons.
     */
    protected void onSuccess(Coupon coupon) {}
    /**
     * Hook called first in DefaultBetPlacer.onFail, before history is saved and before the coupon
     * is filed or a confirmation is shown.
     */
    protected void onFail(int result, Coupon coupon) {}
    /**
     * Called once per batch, after the cart and adapter are updated and before the progress dialog
     * is hidden.
     */
    protected void onFinish() {}
    /**
     * Returning false keeps the cart unchanged when a coupon comes back with changed terms (result
     * 2). The user is still asked to confirm.
     */
    protected boolean shouldApplyChangesToCart() { return true;}
    protected void onChangesAccepted() {}
    /**
     * Only the final summary dialog passes through this; the other dialogs are built without it.
     */
    protected MaterialDialog.Builder enhanceDialog(MaterialDialog.Builder builder) { return  builder; }

    public void placeBet(@NonNull final Coupon coupon, @BetPlacer.BetSource String betSource) {
        // Wraps the coupon in a one-element list, so isSingleBet becomes true and the short
        // messages are used.
        placeBet(new ArrayList<Coupon>() {{ add(coupon); }}, betSource);
    }
    /**
     * Starts a new run. Results from any earlier run are discarded because the three lists are
     * replaced, not cleared.
     */
    public void placeBet(@NonNull List<Coupon> coupons, @BetPlacer.BetSource String betSource) {
        succeededCoupons = new ArrayList<>();
        failedCoupons = new ArrayList<>();
        declinedCoupons = new ArrayList<>();

        this.coupons = coupons;
        this.isSingleBet = coupons.size() == 1;
        this.currentBetIndex = 0;
        placeNextBetOrFinish(betSource);
    }

    /**
     * Advances the batch one step. While coupons remain, it sends the next one and returns; the
     * DefaultBetPlacer callbacks call back in here. Once all are sent, it builds the summary,
     * removes placed bets from the cart and refreshes the UI.
     */
    protected void placeNextBetOrFinish(@BetPlacer.BetSource String betSource) {
        if (currentBetIndex < coupons.size()) {
            // For a batch, the format gets currentBetIndex + 1 and the cart's bet count, not
            // coupons.size(). With index 0 and three bets in the cart, the arguments are 1 and 3.
            String message = isSingleBet ? context.getString(R.string.general_PleaseWait) :
                    String.format(context.getString(R.string.string_ProcessingBet),
                            currentBetIndex + 1, getCart().getBets().size());
            getProgressDialog().setMessage(message);
            getProgressDialog().show();

            // The post-increment sends the current coupon and moves the index past it in one step.
            betPlacer.placeBet(coupons.get(currentBetIndex++), betSource, getFlurryBetEvent(), getFlurryBetParams());
        } else {
            StringBuilder builder = new StringBuilder();
            AuthManager authManager = MeldalorApplication.getAuthManager();
            String title;
            // No failures. This branch reads succeededCoupons.get(0), so it expects at least one
            // coupon to have been processed.
            if (failedCoupons.isEmpty()) {
                Coupon coupon = succeededCoupons.get(0);
                title = context.getString(R.string.string_BetAccepted);
                if (isSingleBet) {
                    builder.append(String.format(context.getString(R.string.string_BetNumber) + ": " + coupon.getRegId()));
                } else {
                    // composeSucceededCouponsList looks bets up in the cart, so it must run before
                    // the removal loop below.
                    builder.append(composeSucceededCouponsList()).append('\n');
                }
            } else if (succeededCoupons.isEmpty()){
                title = context.getString(R.string.general_Attention);
                if (isSingleBet) {
                    builder.append(failedCoupons.get(0).getErrorMessage());
                } else {
                    builder.append(composeFailedCouponsList()).append('\n');
                }
            } else {
                title = context.getString(R.string.general_Attention);
                // Mixed outcome: the failure reasons come first, then the placed bets are inserted
                // into the success format string.
                builder.append(composeFailedCouponsList()).append("\n\n");
                builder.append(String.format(context.getString(R.string.string_BetsPlacedSuccessfully),
                        composeSucceededCouponsList()));
            }
            // The balance is appended in every branch. It reflects any clientSaldo saved by
            // onSuccess during this run.
            builder.append('\n').append(context.getString(R.string.string_YourBalance)).append(": ").
                    append(CurrencyUtils.format(authManager.getBalance(), authManager.getCurrency()));

            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                    .title(title)
                    .content(builder)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false);
            // Built here but shown only at the end, after the cart, toolbar and adapter have been
            // updated.
            dialog = enhanceDialog(dialogBuilder).build();

            // Only placed coupons leave the cart. Bets of failed or refused coupons stay so they
            // can be sent again.
            for (Coupon coupon : succeededCoupons) {
                for (Coupon.BetWrapper betWrapper : coupon.getBets()) {
                    Bet bet = getCart().getBetByWrapper(betWrapper);
                    getCart().deleteBet(bet);
                    if (getCartCallback() != null) {
                        // The callback receives the application-wide cart from
                        // MeldalorApplication, not getCart().
                        getCartCallback().cartBetRemoved(MeldalorApplication.getCart(), bet);
                    }
                }
            }

            // Failed coupons, including refused ones, are posted to the event bus so cart views
            // can react to them.
            EventBus.getDefault().post(new CartAdapter.CouponPlacedEvent(failedCoupons));

            if (context instanceof MeldalorBaseActivity) {
                ((MeldalorBaseActivity) context).getCountdownToolbar().expand(true);
                context.invalidateOptionsMenu();
            }
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
            onFinish();
            getProgressDialog().hide();
            // Skip the summary dialog when every failure was a declined change confirmation
            if (succeededCoupons.size() > 0 || (failedCoupons.size()) != declinedCoupons.size()) {
                dialog.show();
            }
        }
    }

    /**
     * Builds one line per placed coupon from the first bet only: event and quote names (trimmed,
     * so an empty event name leaves no leading space) plus the registration id. Entries are
     * separated by a blank line.
     */
    private String composeSucceededCouponsList() {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < succeededCoupons.size(); i++) {
            Coupon coupon = succeededCoupons.get(i);
            Bet bet = getCart().getBetByWrapper(coupon.getBets().get(0));

            builder.append(String.format(context.getString(R.string.string_BetPlaced_Fmt),
                    (bet.getQuote().getCartEventName() + " " + bet.getQuote().getCartQuoteName()).trim(),
                    coupon.getRegId()));
            if (i < succeededCoupons.size() - 1) {
                builder.append('\n').append('\n');
            }
        }
        return builder.toString();
    }

    /**
     * Collects the error messages of failed coupons without duplicates, keeping first-seen order.
     * Messages A, B, A give "A\n\nB". The local list shadows the field of the same name.
     */
    private String composeFailedCouponsList() {
        List<String> failedCoupons = new ArrayList<>();

        for (int i = 0; i < this.failedCoupons.size(); i++) {
            Coupon coupon = this.failedCoupons.get(i);
            if (!failedCoupons.contains(coupon.getErrorMessage())) {
                failedCoupons.add(coupon.getErrorMessage());
            }
        }

        return TextUtils.join("\n\n", failedCoupons);
    }

    /**
     * Stops the in-flight request, drops any scheduled rate-limit retry and closes the current
     * dialog. Calling Dialog.cancel also dismisses it, which runs any dismiss listener attached to
     * that dialog.
     */
    public void cancel() {
        betPlacer.cancel();
        retryHandler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Receives the filtered subcategories of one event once its quotes request succeeds.
     */
    public interface OnSubcategoriesUpdateCallback {
        void onSubcategoriesReceived(List<Subcategory> loadedSubcategories);
    }

    /**
     * Turns BetPlacer callbacks for the coupon in flight into list updates, dialogs and progress
     * messages. Each terminal path either calls placeNextBetOrFinish to continue the batch or
     * shows a dialog that ends it.
     */
    protected class DefaultBetPlacer extends BetPlacer {

        /**
         * In milliseconds. Shorter delays leave the progress message unchanged, so the countdown
         * text is shown only for waits of three seconds or more.
         */
        private final int NON_NEGLIGIBLE_DELAY = 3000;

        public DefaultBetPlacer(Context context, SpiceManager betSpiceManager, SpiceManager trackingSpiceManager, SpiceManager authSpiceManager) {
            super(context, betSpiceManager, trackingSpiceManager, authSpiceManager, 300, 3);
        }

        @Override
        public void onSuccess(Coupon coupon) {
            BetPlacerUI.this.onSuccess(coupon);
            if (getCoupon().getSystem() != 0) {
                coupon.setSystem(getCoupon().getSystem());
            }
            BetHistoryManager historyManager = MeldalorApplication.getBetHistoryManager();
            // History, the ready-bet flag and tracking are all skipped when either manager is
            // missing. Balance, list and flow updates still happen.
            if (historyManager != null && getLineManager() != null) {
                saveCouponInfo(historyManager, coupon, true);
                // Reads the wrapper bets as they are now; saveCouponInfo sets them only later,
                // when the quotes response arrives.
                for (Coupon.BetWrapper wrapper : coupon.getBets()) {
                    if (wrapper.getBet() != null && wrapper.getBet().isReadyBet) {
                        coupon.isFromReadyBet = true;
                        break;
                    }
                }
                trackingSpiceManager.execute(BetTrackRequest.forCoupon(coupon), null, -1L, null);
            }
            succeededCoupons.add(coupon);
            if (coupon.getClientSaldo() != null) {
                MeldalorApplication.getAuthManager().saveBalance(coupon.getClientSaldo(), MeldalorApplication.getAuthManager().getCurrency());
            }
            FlurryAgent.logEvent("Basket Bet Succeed");
            getProgressDialog().hide();
            // Continues the batch, or finishes it if this was the last coupon.
            placeNextBetOrFinish(betSource);
        }

        @Override
        public void onFail(final int result, final Coupon coupon) {
            BetPlacerUI.this.onFail(result, coupon);
            BetHistoryManager historyManager = MeldalorApplication.getBetHistoryManager();
            if (historyManager != null && getLineManager() != null) {
                saveCouponInfo(historyManager, coupon, false);
            }
            logFlurryFailEvent(result);

            getProgressDialog().hide();

            // Every result other than 2 files the coupon as failed and moves on. For 2, the user
            // decides between resending and giving up.
            switch (result) {
                case 100:
                    failedCoupons.add(coupon);
                    placeNextBetOrFinish(betSource);
                    break;
                case 1:
                    failedCoupons.add(coupon);
                    placeNextBetOrFinish(betSource);
                    break;
                case 2:
                    if (shouldApplyChangesToCart()) {
                        // Writes the returned terms into the cart before the message is built, so
                        // the list behind the dialog already shows them.
                        getCart().update(coupon);
                        if (getAdapter() != null) {
                            getAdapter().notifyDataSetChanged();
                        }
                    }
                    StringBuilder message = new StringBuilder();
                    // The message compares the submitted coupon from getCoupon() with the returned
                    // one, then adds the confirmation question.
                    message.append(UiUtil.showChangesMessageCartScreen(context, getCoupon(), coupon, getCart()))
                            .append("\n").append(context.getString(R.string.string_ChangesConfirmation));

                    dialog = new MaterialDialog.Builder(context)
                            .title(R.string.general_Attention)
                            .content(message.toString())
                            .positiveText(R.string.general_Yes)
                            .negativeText(R.string.general_No)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Resends the returned coupon directly through placeBet
                                    // without touching currentBetIndex. The next
                                    // placeNextBetOrFinish call therefore moves on to the
                                    // following coupon rather than repeating this one.
                                    onChangesAccepted();
                                    String message = isSingleBet ? context.getString(R.string.general_PleaseWait) :
                                            String.format(context.getString(R.string.string_ProcessingBet),
                                                    currentBetIndex + 1, getCart().getBets().size());
                                    getProgressDialog().setMessage(message);
                                    getProgressDialog().show();

                                    if (getCoupon().getSystem() != 0) {
                                        coupon.setSystem(getCoupon().getSystem());
                                    }
                                    placeBet(coupon, betSource, getFlurryBetEvent(), getFlurryBetParams());
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    // A refusal goes into both lists. The finish step can then
                                    // skip the summary when refusals are the only failures and
                                    // nothing was placed.
                                    failedCoupons.add(coupon);
                                    declinedCoupons.add(coupon);
                                    placeNextBetOrFinish(betSource);
                                }
                            })
                            .cancelable(false)
                            .build();
                    dialog.show();
                    break;
                default:
                    failedCoupons.add(coupon);
                    placeNextBetOrFinish(betSource);
                    break;
            }
        }

        /**
         * Fires one quotes request per bet whose event the line manager knows. Bets with an
         * unknown event get no history entry and no analytics event. The work for each bet happens
         * in the callback, after its response arrives.
         */
        public void saveCouponInfo(final BetHistoryManager historyManager, final Coupon coupon, final boolean isSuccessful) {
            for (final Coupon.BetWrapper betWrapper : coupon.getBets()) {
                final Event event = getLineManager().getEventById(betWrapper.getEventId());
                if (event != null) {
                    getSubcategoriesForEvent(event, getLineManager().getLineType(), new OnSubcategoriesUpdateCallback() {
                        @Override
                        public void onSubcategoriesReceived(List<Subcategory> loadedSubcategories) {
                            // Looks up the cart names for the bet by event id and factor; the
                            // quote name found here is what the loaded quotes are matched against.
                            final TableEntry tableEntry = getLineManager().getCartNames(betWrapper.getEventId(), betWrapper.getFactor());
                            Bet matchingBet = null;
                            for (Subcategory subcategory : loadedSubcategories) {
                                if (matchingBet != null) {
                                    break;
                                }
                                for (Quote quote : subcategory.getQuotes()) {
                                    final String issuedQuoteName = quote.getCartQuoteName();
                                    final String requiredQuoteName = tableEntry.getCartQuoteName();
                                    // Names are compared with all whitespace removed, so "Over
                                    // 2.5" matches "Over2.5". Null or empty names become "", which
                                    // means two quotes without names also match.
                                    final String issuedQuoteNameStripped = TextUtils.isEmpty(issuedQuoteName) ? "" : issuedQuoteName.replaceAll("\\s+", "");
                                    final String requiredQuoteNameStripped = TextUtils.isEmpty(requiredQuoteName) ? "" : requiredQuoteName.replaceAll("\\s+", "");

                                    if (issuedQuoteNameStripped.equals(requiredQuoteNameStripped)) {
                                        // The first matching quote wins; the outer break stops at
                                        // the subcategory that held it.
                                        matchingBet = new Bet(event, quote, subcategory, getLineManager().getLineType());
                                        break;
                                    }
                                }
                            }

                            // Stores the match on the wrapper, or null when no quote matched.
                            betWrapper.setBet(matchingBet);
                            final Bet bet = matchingBet;

                            if (isSuccessful) {
                                historyManager.addBet(new BetHistoryManager.HistoryItem(betWrapper, event,
                                        tableEntry.getCartEventName(), tableEntry.getCartQuoteName(), coupon, getLineManager().getLineType()));

                                // The action reads "Make" plus the bet's line type after a space,
                                // or just "Make" when no quote matched.
                                String lineType = "";
                                if (bet != null) {
                                    lineType = " " + bet.getLineType();
                                }

                                Bundle params = new Bundle();
                                params.putString("customCategory", "Bet");
                                params.putString("customAction", "Make" + lineType);
                                params.putString("customLabel", "Success");
                                params.putString("customValue", String.valueOf(coupon.getAmount()));
                                params.putString("pCurrency", MeldalorApplication.getAuthManager().getCurrency());

                                FirebaseAnalytics.getInstance(MeldalorApplication.getContext()).logEvent("customEvent", params);
                            } else {
                                String lineType = "";
                                if (bet != null) {
                                    lineType = " " + bet.getLineType();
                                }

                                Bundle params = new Bundle();
                                params.putString("customCategory", "Bet");
                                params.putString("customAction", "Make" + lineType);
                                params.putString("customLabel", "Failure");
                                params.putString("customValue", String.valueOf(coupon.getAmount()));
                                params.putString("pCurrency", MeldalorApplication.getAuthManager().getCurrency());

                                FirebaseAnalytics.getInstance(MeldalorApplication.getContext()).logEvent("customEvent", params);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Called when the placer reports a wait before the next attempt; the delay is in
         * milliseconds.
         */
        @Override
        public void onTimeoutViolation(long delay) {
            // Short waits retry the current coupon automatically after the delay; longer ones
            // (4000 ms or more) stop and tell the user how long to wait.
            if (delay < 4000L) {
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Retries the coupon that hit the limit and keeps the result lists, so
                        // coupons already placed in this run are not sent again.
                        currentBetIndex--;
                        placeNextBetOrFinish(betSource);
                    }
                }, delay);
            } else {
                // This branch does not call placeNextBetOrFinish, so the batch stops here:
                // remaining coupons are not sent and no summary appears.
                dialog = new MaterialDialog.Builder(context)
                        .title(R.string.general_Attention)
                        .content(String.format(context.getString(R.string.error_ToManyBetAttemptsFmt),
                                UiUtil.convertTimestampToHumanReadable(context, delay, true)))
                        .positiveText(R.string.general_Ok)
                        .cancelable(false)
                        .build();

                getProgressDialog().hide();
                dialog.show();
            }
        }

        /**
         * Result 2 is logged as a quote change. Result 100 is logged as insufficient funds only
         * when a known balance is below the coupon amount. Any other result is logged as "Other".
         */
        private void logFlurryFailEvent(final int result) {
            String reason;
            if (result == 2) {
                reason = "Quote changed";
            } else if (result == 100 && MeldalorApplication.getAuthManager().getBalance() != null && MeldalorApplication.getAuthManager().getBalance() < getCoupon().getAmount()) {
                reason = "Insufficient funds";
            } else {
                reason = "Other";
            }

            final String s = reason;
            FlurryAgent.logEvent("Basket Bet Fail", new HashMap<String, String>() {{
                put("Reason", s);
                put("Result code", Integer.toString(result));
            }});
        }

        @Override
        public void onBetDelayed(long delay) {
            // The seconds shown are rounded up past whole seconds: a 4500 ms delay gives 1 + 4 =
            // 5.
            if (delay >= NON_NEGLIGIBLE_DELAY) {
                if (getProgressDialog().isShowing()) {
                    getProgressDialog().setMessage(context.getString(R.string.string_betRegisteredIn, 1 + delay / 1000));
                }
            }
        }

        /**
         * Counts down on the progress dialog while a delayed attempt waits. Updates happen only
         * for totals of at least NON_NEGLIGIBLE_DELAY and only while the dialog is visible.
         */
        @Override
        public void onTick(int attempt, long currentDelay, long totalDelay) {
            if (totalDelay >= NON_NEGLIGIBLE_DELAY) {
                if (getProgressDialog().isShowing()) {
                    // On the final tick the regular processing message is restored, so the
                    // countdown text never shows zero.
                    boolean isLastTick = currentDelay == totalDelay;
                    if (isLastTick) {
                        String message = isSingleBet ? context.getString(R.string.general_PleaseWait) :
                                String.format(context.getString(R.string.string_ProcessingBet),
                                        currentBetIndex + 1, getCart().getBets().size());
                        getProgressDialog().setMessage(message);
                    } else {
                        // Remaining whole seconds plus one: with totalDelay 5000 and currentDelay
                        // 1200 this is 1 + 3800 / 1000 = 4.
                        long tickCount = 1 + (totalDelay - currentDelay) / 1000;
                        // The first attempt shows only the countdown. Later attempts also show the
                        // attempt number and getMaxAttempts().
                        if (attempt <= 1) {
                            getProgressDialog().setMessage(context.getString(R.string.string_betRegisteredIn, tickCount));
                        } else {
                            getProgressDialog().setMessage(context.getString(R.string.string_betRegisteredInWithAttempt, attempt, getMaxAttempts(), tickCount));
                        }
                    }
                }
            }
        }

        @Override
        public void onError(int resultCode, String errorMessage, boolean isUnknownBetState) {
            String errorString = isUnknownBetState ? context.getString(R.string.error_ServerError) + '\n' + context.getString(R.string.error_BetResultUnknown) :
                    context.getString(R.string.error_ServerError) + '\n' + context.getString(R.string.error_BetFailed);
            // Writes the code and message onto the submitted coupon, since no returned coupon
            // exists; the summary then lists this message.
            getCoupon().setResultCode(resultCode);
            getCoupon().setErrorMessage(errorString);
            failedCoupons.add(getCoupon());
            getProgressDialog().hide();
            placeNextBetOrFinish(betSource);
        }

        @Override
        public void onNetworkException(boolean isUnknownBetState) {
            String errorString = isUnknownBetState ? context.getString(R.string.error_ServerError) + '\n' + context.getString(R.string.error_BetResultUnknown) :
                    context.getString(R.string.error_ServerError) + '\n' + context.getString(R.string.error_BetFailed);
            dialog = new MaterialDialog.Builder(context)
                    .title(R.string.general_Attention)
                    .content(errorString)
                    .positiveText(R.string.general_Ok)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // On phones, closing the error dialog also leaves the current screen;
                            // on tablets the screen stays.
                            if (!DeviceInfoUtils.isTablet(context)) {
                                context.onBackPressed();
                            }
                        }
                    })
                    .cancelable(false)
                    .build();

            getProgressDialog().hide();
            dialog.show();
        }

        @Override
        public void onNoConnection(boolean isUnknownBetState) {
            String errorString = isUnknownBetState ? context.getString(R.string.error_NoInternetConnection) + '\n' + context.getString(R.string.error_BetResultUnknown) :
                    context.getString(R.string.error_NoInternetConnection) + '\n' + context.getString(R.string.error_BetFailed);

            dialog = new MaterialDialog.Builder(context)
                    .title(R.string.general_Attention)
                    .content(errorString)
                    .positiveText(R.string.general_Ok)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!DeviceInfoUtils.isTablet(context)) {
                                context.onBackPressed();
                            }
                        }
                    })
                    .cancelable(false)
                    .build();

            getProgressDialog().hide();
            dialog.show();
        }

        /**
         * The line type "line" is requested as "full_line"; other values pass through unchanged.
         * Casting the activity requires it to be a TabletBaseActivity, otherwise a
         * ClassCastException is thrown here.
         */
        public void getSubcategoriesForEvent(Event event, String lineType,
                                             OnSubcategoriesUpdateCallback onSubcategoriesUpdateCallback) {
            if (lineType.equals("line")) {
                lineType = "full_line";
            }
            QuotesRequest quotesRequest = new QuotesRequest(lineType, event.getId());
            TabletBaseActivity context = (TabletBaseActivity) BetPlacerUI.this.context;
            context.getLineSpiceManager().execute(quotesRequest, null, -1L,
                    new QuotesRequestListener(quotesRequest, context, onSubcategoriesUpdateCallback));
        }

        /**
         * Works on a copy of the response. It first applies the quotes filter for the response's
         * sport kind, then keeps subcategories with exactly two quotes and type 1 or 2, or with id
         * 1 and type 0. For example, a type-2 subcategory with three quotes is dropped.
         */
        public List<Subcategory> getSubcategories(QuotesResponse data) {
            data = new QuotesResponse(data);

            List<Subcategory> filteredSubcategories = new ArrayList<>();
            for (Subcategory subcategory : data.getSubcategories()) {
                if (MeldalorApplication.getQuotesFilterManager().shouldShow(data.getSportKind(), subcategory)) {
                    filteredSubcategories.add(subcategory);
                }
            }
            data.setSubcategories(filteredSubcategories);

            List<Subcategory> subcategories = new LinkedList<>();

            for (int i = 0; i < data.getSubcategories().size(); i++) {
                Subcategory tempSubcategory = data.getSubcategories().get(i);

                if (((tempSubcategory.getQuotes().size() == 2) && (tempSubcategory.getType() == 2 || tempSubcategory.getType() == 1))
                        || (tempSubcategory.getId() == 1 && tempSubcategory.getType() == 0)) {
                    subcategories.add(tempSubcategory);
                }
            }

            return subcategories;
        }

        /**
         * Delivers one event's quotes to the waiting callback. The callback runs only on success,
         * so on errors or lost connection the bet gets no history entry and no analytics event.
         */
        private class QuotesRequestListener extends BaseJsAgentRequestListener<QuotesResponse> {

            private QuotesRequest request;
            private OnSubcategoriesUpdateCallback onSubcategoriesUpdateCallback;

            public QuotesRequestListener(QuotesRequest request, TabletBaseActivity context, OnSubcategoriesUpdateCallback onSubcategoriesUpdateCallback) {
                super(BetPlacerUI.this.context, context.getLineSpiceManager(), context.getAuthSpiceManager());
                this.request = request;
                this.onSubcategoriesUpdateCallback = onSubcategoriesUpdateCallback;
            }

            @Override
            public boolean handleError(QuotesResponse quotesResponse) {
                // Returns true for every error response without inspecting it.
                return true;
            }

            /**
             * Does nothing, so the callback for this bet never runs.
             */
            @Override
            public void handleNoConnection() { }

            @Override
            public void handleNetworkException(SpiceException spiceException) {
                Crashlytics.logException(spiceException);
                Toast.makeText(MeldalorApplication.getContext(), MeldalorApplication.getContext().getString(R.string.error_ServerError), Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean retry() {
                // Reissues the same request through the outer placer's makeRequest and reports the
                // retry as handled.
                DefaultBetPlacer.this.makeRequest(request);
                return true;
            }

            @Override
            public void success(QuotesResponse quotesResponse) {
                onSubcategoriesUpdateCallback.onSubcategoriesReceived(DefaultBetPlacer.this.getSubcategories(quotesResponse));
            }
        }
    }
}

/*
 * Runs the asynchronous bet-placement chain and reports each outcome through abstract callbacks
 * that subclasses turn into UI. placeBet resets per-bet state, stages history items, enforces the
 * bet-to-bet delay from the session restrictions, and sends a registration-id request. Each
 * listener's success sends the next request through makeRequest, so the order is id, then
 * registration, then, when the server imposes a delay, one or more result requests started by a
 * countdown timer. All steps share the coupon, auth, requestId, delay and attempt counter fields,
 * which a new placeBet overwrites, and cancel stops any further request.
 */
package com.elsaren.util.bet_placer;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.CouponRegistrationIdResponse;
import com.elsaren.model.response.CouponRegistrationResponse;
import com.elsaren.model.response.CouponResultResponse;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.listener.BaseJsAgentRequestListener;
import com.elsaren.network.request.BetTrackRequest;
import com.elsaren.network.request.CouponRegistrationIdRequest;
import com.elsaren.network.request.CouponRegistrationRequest;
import com.elsaren.network.request.CouponResultRequest;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.util.BetHistoryManager;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.RequestMaker;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * BetPlacer - class, that traces all bet possible behaviour. Another classes are implementations.
 */
public abstract class BetPlacer implements RequestMaker {

    /**
     * Milliseconds added to a nonzero server bet delay before the result is requested; a server
     * delay of 3000 becomes a 3500 ms countdown.
     */
    private static final int DELAY_EXTRA = 500;

    /**
     * Values passed as betSource and sent unchanged as the "From" analytics parameter; a null
     * source is logged as "(unknown)".
     */
    public static final String SOURCE_EVENTS = "Events";
    public static final String SOURCE_EVENT = "Event";
    public static final String SOURCE_BASKET = "Basket";
    public static final String SOURCE_EXPRESS_CONSTRUCTOR = "Express Constructor";
    public static final String SOURCE_DRAGGABLE_VIDEO = "Draggable Video";
    public static final String SOURCE_TRACKER = "Following";
    public static final String SOURCE_TABLET_BASKET = "Tablet Basket";

    /**
     * Allowed placeBet sources
     */
    public @interface BetSource {}
    /**
     * Source of the current placeBet call, replaced on each call; BetSource is a marker annotation
     * with no members.
     */
    @BetSource protected String betSource;

    /**
     * Used here only for the tracking request of a successful coupon; it is protected so
     * subclasses can reach it.
     */
    protected final SpiceManager trackingSpiceManager;
    private final Context context;
    /**
     * Runs the three coupon requests; authSpiceManager is handed to every listener through
     * BaseJsAgentRequestListener.
     */
    private final SpiceManager betSpiceManager;
    private final SpiceManager authSpiceManager;
    /**
     * Upper bound on result requests answered with error code 200 before the error is reported;
     * the default constructor sets 3.
     */
    private final int resultRetrievalMaxAttempts;
    /**
     * Tick period for the countdown timer; 0 makes the timer tick every 100 ms and suppresses the
     * onTick callback.
     */
    private final long countDownInterval;

    private Coupon coupon;
    /**
     * Read at construction and re-read at the start of every placeBet and every registration-id
     * retry, so later requests use the latest auth.
     */
    private Auth auth = MeldalorApplication.getAuthManager().getAuth();
    /**
     * requestId comes from the registration-id response and ties the registration and result
     * requests to it; delay holds the server bet delay, padded by DELAY_EXTRA when nonzero.
     */
    private long requestId, delay;
    /**
     * Counts result requests sent; raised when a countdown finishes and reset by placeBet and
     * cancel.
     */
    private int resultRetrievalAttempts;

    /**
     * Set by cancel to block makeRequest; placeBet clears it for the next chain.
     */
    private boolean cancelled = false;
    /**
     * Latest countdown, kept so cancel can stop a pending result request; each new countdown
     * replaces it.
     */
    private ResultRequestCountDownTimer timer;

    public BetPlacer(Context context, SpiceManager betSpiceManager, SpiceManager trackingSpiceManager, SpiceManager authSpiceManager) {
        // Defaults to countDownInterval 0, so no tick callbacks, and at most 3 result attempts.
        this(context, betSpiceManager, trackingSpiceManager, authSpiceManager, 0, 3);
    }

    public BetPlacer(Context context, SpiceManager betSpiceManager, SpiceManager trackingSpiceManager, SpiceManager authSpiceManager, long countDownInterval, int resultRetrievalMaxAttempts) {
        this.context = context;
        this.betSpiceManager = betSpiceManager;
        this.trackingSpiceManager = trackingSpiceManager;
        this.authSpiceManager = authSpiceManager;
        this.countDownInterval = countDownInterval;
        this.resultRetrievalMaxAttempts = resultRetrievalMaxAttempts;
    }

    /**
     * Method to place a bet.
     * Sends a sequence of async requests to the JsAgent.
     * Listens to all changes and eventually calls onSuccess, onFail or onError if something is wrong.
     */
    public void placeBet(@NonNull Coupon coupon, @BetSource String betSource) {
        placeBet(coupon, betSource, null);
    }

    public void placeBet(@NonNull Coupon coupon, @BetSource String betSource, String eventName) {
        placeBet(coupon, betSource, eventName, null);
    }

    public void placeBet(@NonNull Coupon coupon, @BetSource String betSource, String eventName, Map<String, String> params) {
        // Per-chain state is reset first so values from a cancelled or finished bet do not leak
        // into this one.
        this.coupon = coupon;
        auth = MeldalorApplication.getAuthManager().getAuth();
        cancelled = false;
        requestId = 0;
        delay = 0;
        resultRetrievalAttempts = 0;

        this.betSource = betSource;

        // DefaultBetPlacer instances skip history staging; other placers stage items as temporary
        // history keyed by event id, moved into real history only when the coupon succeeds.
        BetHistoryManager manager = MeldalorApplication.getBetHistoryManager();
        if (manager != null && !(this instanceof BetPlacerUI.DefaultBetPlacer)) {
            List<Integer> ids = new ArrayList<>();
            boolean breaked = false;
            List<BetHistoryManager.HistoryItem> history = new ArrayList<>();
            for (Coupon.BetWrapper wrapper : coupon.getBets()) {
                ids.add(wrapper.getEventId());
                if (wrapper.getBet() != null) {
                    BetHistoryManager.HistoryItem item = new BetHistoryManager.HistoryItem(wrapper, wrapper.getBet().getEvent(), wrapper.getBet().getQuote().getCartEventName(), wrapper.getBet().getQuote().getCartQuoteName(), coupon, wrapper.getBet().getLineType());
                    history.add(item);
                } else {
                    // A wrapper without a Bet cannot build a history item, so nothing is staged at
                    // all rather than a partial list.
                    breaked = true;
                    break;
                }
            }
            if (!breaked) {
                manager.addTempHistoryItems(ids, history);
            }
        }

        // Remaining wait is betToBetDelay + lastBet - now: with a delay of 5000, last bet at 10000
        // and now 12000, 3000 ms remain, so onTimeoutViolation(3000) fires and no request is sent;
        // lastBet of 0 skips the check.
        SessionLoginResponse.Attributes bl = MeldalorApplication.getAuthManager().getRestrictions();
        if (bl != null) {
            long lastBet = MeldalorApplication.getAuthManager().getLastBetPlaced();
            int betToBetDelay = MeldalorApplication.getAuthManager().getRestrictions().getBetToBetDelay();
            long bet2bet = betToBetDelay + lastBet - System.currentTimeMillis();
            if (lastBet > 0 && bet2bet > 0) {
                onTimeoutViolation(bet2bet);
                return;
            }
        }

        // The Flurry event is logged only when a name is given, with params when they are present
        // too.
        if (eventName != null && params != null){
            FlurryAgent.logEvent(eventName, params);
        } else if (eventName != null){
            FlurryAgent.logEvent(eventName);
        }

        // First link of the chain; its listener's success sends the registration request.
        makeRequest(new CouponRegistrationIdRequest(auth));
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public int getMaxAttempts() {
        return resultRetrievalMaxAttempts;
    }

    /**
     * Method used to externally cancel bet chain
     */
    @CallSuper
    public void cancel() {
        // The flag stops makeRequest from sending anything more, and cancelling the timer drops a
        // result request still waiting on its countdown.
        cancelled = true;
        resultRetrievalAttempts = 0;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        // Requests of other types are ignored; each request gets a fresh listener that performs
        // the next step of the chain.
        if (!cancelled) {
            if (request instanceof CouponRegistrationIdRequest) {
                betSpiceManager.execute(request, null, -1L, new CouponRegistrationIdRequestListener(context));
            } else if (request instanceof CouponRegistrationRequest) {
                betSpiceManager.execute(request, null, -1L, new CouponRegistrationRequestListener(context));
            } else if (request instanceof CouponResultRequest) {
                betSpiceManager.execute(request, null, -1L, new CouponResultRequestListener(context));
            }
        }
    }

    private void onCouponReceived(Coupon coupon) {
        // Result code 0 is success; any other code goes to onFail with that code.
        int code = coupon.getResultCode();
        if (code == 0) {
            BetHistoryManager manager = MeldalorApplication.getBetHistoryManager();
            // This timestamp feeds the bet-to-bet check of the next placeBet.
            MeldalorApplication.getAuthManager().setLastBetPlaced(System.currentTimeMillis());

            List<BetHistoryManager.HistoryItem> temp = null;
            // On phones only, staged items matching these event ids move into bet history with one
            // Firebase event each; on tablets temp stays null, so the ready-bet marking below is
            // skipped too.
            if (manager != null && !DeviceInfoUtils.isTablet(MeldalorApplication.getContext())) {
                List<Integer> ids = new ArrayList<>();
                for (Coupon.BetWrapper wrapper : coupon.getBets()) {
                    ids.add(wrapper.getEventId());
                }

                if ((temp = manager.checkAndReturnTempHistoryItems(ids, coupon)) != null) {
                    for (BetHistoryManager.HistoryItem item : temp) {
                        manager.addBet(item);

                        // Action suffix: a line type X gives the action "Make X", a missing or
                        // empty one gives plain "Make".
                        String parString = "";
                        if (item != null && item.getLineType() != null && !item.getLineType().isEmpty()){
                            parString = " " + item.getLineType();
                        }

                        // Firebase log
                        Bundle bundle = new Bundle();
                        bundle.putString("customCategory", "Bet");
                        bundle.putString("customAction", "Make" + parString);
                        bundle.putString("customLabel", "Success");
                        bundle.putString("customValue", String.valueOf(coupon.getAmount()));
                        bundle.putString("pCurrency", MeldalorApplication.getAuthManager().getCurrency());
                        FirebaseAnalytics.getInstance(MeldalorApplication.getContext()).logEvent("customEvent", bundle);
                    }
                }
            }

            onSuccess(coupon);

            // Tablet activities refresh their cart fragment after the success callback.
            if (context instanceof TabletBaseActivity) {
                ((TabletBaseActivity) context).getCartFragment().updateState();
            }

            // isFromReadyBet is set after onSuccess but before the tracking request, so the
            // tracked coupon carries it.
            if (temp != null) {
                for (BetHistoryManager.HistoryItem item : temp) {
                    for (Coupon.BetWrapper wrapper : coupon.getBets()) {
                        if (wrapper.getEventId() == item.getWrapper().getEventId() && item.getWrapper().getBet().isReadyBet) {
                            coupon.isFromReadyBet = true;
                        }
                    }
                }
            }

            //sending ended coupon data for analytics...
            trackingSpiceManager.execute(BetTrackRequest.forCoupon(coupon), null, -1L, null);

            sendAmplitudeLog(true);
        } else {
            // The returned coupon gets the flex settings of the submitted coupon before onFail
            // sees it.
            coupon.setFlexBet(this.getCoupon().getFlexBet());
            coupon.setFlexParam(this.getCoupon().isFlexParam());
            onFail(code, coupon);

            sendAmplitudeLog(false);
        }
    }

    private void sendAmplitudeLog(boolean success) {
        // Reports the finished bet with the current BetChangeSettings, grouped as Bet_Single,
        // Bet_Express or Bet_System.
        if(coupon == null)return;

        BetChangeSettings betChangeSettings = MeldalorApplication.getAuthManager().getBetChangeSettings();
        Pair<String, String> resultParam = new Pair<>("Success", success ? "1" : "0");
        Pair<String, String> fastBetParam = new Pair<>("Fast Bet", betChangeSettings.isFastBet() ? "1" : "0");
        Pair<String, String> oddsChangeParam =  new Pair<>("Odds Settings", betChangeSettings.getApplyChangesType().getJsonValue());
        Pair<String, String> handTotalParam = new Pair<>("Hand&Total Parameters Change", betChangeSettings.isApplyHandTotalChanges() ? "1" : "0");
        Pair<String, String> fromParam = new Pair<>("From", betSource == null ? "(unknown)" : betSource);
        Pair<String, String> fastBetSumParam;
        // The fast bet sum is multiplied by the currency rate only when a currency is set, it is
        // not "rub" and getAuth is non-null; otherwise the raw sum is logged.
        if(!TextUtils.isEmpty(MeldalorApplication.getAuthManager().getCurrency()) && !"rub".equals(MeldalorApplication.getAuthManager().getCurrency()) && MeldalorApplication.getAuthManager().getAuth() != null) {
            fastBetSumParam = new Pair<>("Fast Bet Value",
                    Double.toString(betChangeSettings.getFastBetSum() * MeldalorApplication.getAuthManager().getCurrencyRate()));
        } else {
            fastBetSumParam = new Pair<>("Fast Bet Value", Double.toString(betChangeSettings.getFastBetSum()));
        }

        // Single bets get an odds bucket: 1.2 gives "<1.5", 2.0 and exactly 1.5 or 3 give
        // ">1.5<3", 3.4 gives ">3"; several bets with system 0 count as express, any other system
        // value as system.
        if (coupon.getBets().size() == 1) {
            double value = coupon.getBets().get(0).getValue();
            Pair<String, String> valueParam  = new Pair<>("Value", value < 1.5 ? "<1.5" : (value > 3 ? ">3" : ">1.5<3"));
            DeviceInfoUtils.amplitudeLog("Bet_Single", fromParam, valueParam, resultParam, fastBetParam, fastBetSumParam, oddsChangeParam, handTotalParam);
        } else if(coupon.getSystem() == 0) {
            DeviceInfoUtils.amplitudeLog("Bet_Express", fromParam, resultParam, fastBetParam, fastBetSumParam, oddsChangeParam, handTotalParam);
        } else {
            DeviceInfoUtils.amplitudeLog("Bet_System", fromParam, resultParam, fastBetParam, fastBetSumParam, oddsChangeParam, handTotalParam);
        }
    }

    /**
     * Callback methods to implement ui conditions
     */
    public abstract void onError(int code, String message, boolean betPlaced);

    /**
     * Receives the padded delay, the same length as the countdown that follows.
     */
    public abstract void onBetDelayed(long delay);

    /**
     * betPlaced in these callbacks is false only for the registration-id step and true once the
     * coupon itself has been sent.
     */
    public abstract void onNoConnection(boolean betPlaced);

    public abstract void onNetworkException(boolean betPlaced);

    public abstract void onFail(int code, Coupon coupon);

    public abstract void onSuccess(Coupon coupon);

    /**
     * Receives the milliseconds left before another bet is allowed; no request is sent in that
     * case.
     */
    public abstract void onTimeoutViolation(long timeout);

    /**
     * tryNumber is 1-based and millisInFuture is elapsed, not remaining, time: delay 3500 with
     * 1000 left gives 2500 of 3500; called only when countDownInterval is nonzero.
     */
    public abstract void onTick(int tryNumber, long millisInFuture, long millisMax);

    /**
     * Implement ui coupon request listener to implement this behaviour.
     * This listener supposed to do failure and success listening and make next sequential request.
     */
    private abstract class CouponRequestListener<T extends BaseJsAgentResponse> extends BaseJsAgentRequestListener<T> {
        /**
         * Shares the placer's bet and auth spice managers with the base listener.
         */
        public CouponRequestListener(Context context) {
            super(context, betSpiceManager, authSpiceManager);
        }

        /**
         * Tells the error callbacks whether the coupon may already have been submitted.
         */
        protected abstract boolean isBetPlaced();

        @Override
        public boolean handleError(T failure) {
            onError(failure.getErrorCode(), failure.getErrorMessage(), isBetPlaced());
            return true;
        }

        @Override
        public void handleNetworkException(SpiceException e) {
            onNetworkException(isBetPlaced());
        }

        @Override
        public void handleNoConnection() {
            onNoConnection(isBetPlaced());
        }
    }

    private class CouponRegistrationIdRequestListener extends CouponRequestListener<CouponRegistrationIdResponse> {
        public CouponRegistrationIdRequestListener(Context context) {
            super(context);
        }

        @Override
        protected boolean isBetPlaced() {
            return false;
        }

        @Override
        public void success(CouponRegistrationIdResponse result) {
            // The id returned here is reused by the registration and every result request of this
            // chain.
            requestId = result.getRequestId();
            makeRequest(new CouponRegistrationRequest(auth, coupon, requestId));
        }

        @Override
        public boolean retry() {
            // Auth is re-read before the retry so the repeated request carries the current auth.
            auth = MeldalorApplication.getAuthManager().getAuth();
            makeRequest(new CouponRegistrationIdRequest(auth));
            return true;
        }
    }

    private class CouponRegistrationRequestListener extends CouponRequestListener<CouponRegistrationResponse> {
        public CouponRegistrationRequestListener(Context context) {
            super(context);
        }

        @Override
        protected boolean isBetPlaced() {
            return true;
        }

        @Override
        public void success(CouponRegistrationResponse result) {
            // A delay of 0 means the registration response already holds the final coupon;
            // otherwise a countdown of delay + 500 precedes the first result request.
            delay = result.getBetDelay();
            if (delay == 0) {
                onCouponReceived(result.getCoupon());
            } else {
                // extra margin before requesting the result
                delay = delay + DELAY_EXTRA;
                onBetDelayed(delay);
                timer = new ResultRequestCountDownTimer(delay);
                timer.start();
            }
        }

        @Override
        public boolean retry() {
            // Reuses the same requestId and auth as the first attempt.
            makeRequest(new CouponRegistrationRequest(auth, coupon, requestId));
            return true;
        }
    }

    private class CouponResultRequestListener extends CouponRequestListener<CouponResultResponse> {
        public CouponResultRequestListener(Context context) {
            super(context);
        }

        @Override
        protected boolean isBetPlaced() {
            return true;
        }

        @Override
        public void success(CouponResultResponse result) {
            onCouponReceived(result.getCoupon());
        }

        @Override
        public boolean retry() {
            makeRequest(new CouponResultRequest(auth, requestId));
            return true;
        }

        @Override
        public boolean handleError(CouponResultResponse failure) {
            // Code 200 with attempts left schedules another result request; otherwise the default
            // path calls onError. With max 3: after the first result request attempts is 1, so the
            // wait is 2000 ms, then 4000 ms, and the third failure goes to onError.
            if (failure.getErrorCode() == 200 && resultRetrievalAttempts < resultRetrievalMaxAttempts) {
                timer = new ResultRequestCountDownTimer(getNextDelay());
                timer.start();
                return true;
            } else {
                return super.handleError(failure);
            }
        }

        private long getNextDelay() {
            // Zero attempts reuses the registration delay; later waits grow by 2000 ms per attempt
            // already made.
            return resultRetrievalAttempts == 0 ? delay : resultRetrievalAttempts * 2000;
        }
    }

    /**
     * Counts down one wait, forwards progress through onTick and sends the result request on
     * finish.
     */
    private class ResultRequestCountDownTimer extends CountDownTimer {

        private final long delay;
        private static final long COUNTDOWN_INTERVAL_DEFAULT = 100;

        public ResultRequestCountDownTimer(long delay) {
            // A zero interval still needs a positive tick period, so 100 ms is used.
            super(delay, countDownInterval == 0 ? COUNTDOWN_INTERVAL_DEFAULT : countDownInterval);
            this.delay = delay;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            if (countDownInterval != 0) {
                BetPlacer.this.onTick(resultRetrievalAttempts + 1, delay - millisUntilFinished, delay);
            }
        }

        @Override
        public void onFinish() {
            if (countDownInterval != 0) {
                // The final tick reports the full delay so progress reaches its end before the
                // request.
                BetPlacer.this.onTick(resultRetrievalAttempts + 1, delay, delay);
            }
            // The counter is raised before sending, so getNextDelay and the max-attempt check
            // count the request just made.
            resultRetrievalAttempts++;
            makeRequest(new CouponResultRequest(auth, requestId));
        }
    }

}

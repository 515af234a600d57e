/*
 * Shows tap-to-bet quotes for one event and places those bets, with progress and result dialogs.
 * setCurrentEvent or an OnTabletAdapterUpdateEvent sends a QuotesRequest, and its listener stores
 * the response and fills readyBetView with the subcategories that getSubcategories keeps. A tap
 * from the view goes through the ready-bet helper's delayed callback, which builds a Bet from the
 * quote and the stored response and hands it to a new OrdinarBetPlacer. That placer updates its
 * progress dialog from BetPlacer's callbacks, shows the outcome, logs Flurry events, and can start
 * a new placer to try again.
 */
package com.elsaren.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Quote;
import com.elsaren.model.line.Subcategory;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.network.listener.BaseJsAgentRequestListener;
import com.elsaren.network.request.QuotesRequest;
import com.elsaren.ui.view.BetProgressDialog;
import com.elsaren.ui.view.recyclerview.ReadyBetView;
import com.elsaren.util.UiUtil;
import com.elsaren.util.bet_placer.BetPlacer;
import com.elsaren.util.listeners.Callback;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReadyBetFragment extends BaseSpiceFragment {

    @Bind(R.id.readyBetView)
    ReadyBetView readyBetView;

    /**
     * Set by setCurrentEvent; while it is null, update sends no request.
     */
    private Event event;
    /**
     * Holds "full_line" in place of "line"; other values are stored as given.
     */
    private String lineType;
    /**
     * Latest successful quotes response; composeBet reads it to find a quote's subcategory, so it
     * stays null until the first success.
     */
    private QuotesResponse response;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout is not attached to the container.
        View view = inflater.inflate(R.layout.fragment_ready_rate, null);
        ButterKnife.bind(this, view);

        readyBetView.setBetObservableCallback(new ReadyBetView.BetObservable() {
            @Override
            public void onBetNeeded(final Quote quote, final Double amount) {
                FlurryAgent.logEvent("Tap'n'Bet Placed");
                // The bet is composed only when the helper fires the callback, so it uses the
                // event and response current at that moment, not at the tap.
                MeldalorApplication.getReadyBetHelper().makeDalayedBet(new Callback() {
                    @Override
                    public void onCallback() {
                        Bet bet = composeBet(quote);
                        bet.isReadyBet = true;
                        // A new placer is made for each bet, so each bet has its own progress
                        // dialog and result dialog.
                        new OrdinarBetPlacer(getActivity(), jsSpiceManager, meldalorSpiceManager, getAuthSpiceManager())
                                .placeBet(new Coupon(amount, bet), "Event", getFlurryBetEvent(), getFlurryBetParams());
                    }
                }, getActivity(), getFragmentManager());
            }
        });

        // Registered here and unregistered in onDestroyView, so update events only arrive while
        // the view exists.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by EventBus for each posted OnTabletAdapterUpdateEvent, and re-requests quotes for
     * the current event.
     */
    public void onEvent(OnTabletAdapterUpdateEvent event) {
        update();
    }

    /**
     * lineType must not be null, because equals is called on it; the request is sent at once.
     */
    public void setCurrentEvent(String lineType, Event event) {
        this.event = event;
        this.lineType = lineType;
        if (lineType.equals("line")) {
            this.lineType = "full_line";
        }
        update();
    }

    private void update() {
        if (this.event != null) {
            makeRequest(new QuotesRequest(lineType, event.getId()));
        }
    }

    /**
     * The view is filled in every case, but it is only shown while the auth manager holds an auth.
     */
    private void showReadyBets(QuotesResponse response) {
        if (MeldalorApplication.getAuthManager().getAuth() != null) {
            readyBetView.setVisibility(View.VISIBLE);
        } else {
            readyBetView.setVisibility(View.GONE);
        }

        readyBetView.initByCategories(getSubcategories(response));
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the views are unbound, so an update event cannot reach this fragment
        // after readyBetView is cleared.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Only QuotesRequest instances are run, and each gets its own listener; any other request type
     * is ignored.
     */
    public void makeRequest(SpiceRequest request) {
        if (request instanceof QuotesRequest) {
            lineSpiceManager.execute(request, null, -1L, new QuotesRequestListener((QuotesRequest) request));
        }
    }

    /**
     * Keeps the subcategories that the quotes filter allows for the response's sport kind, then
     * narrows them by shape. Each quote in a kept subcategory gets that subcategory's id, so
     * composeBet can later find the subcategory again.
     */
    public List<Subcategory> getSubcategories(QuotesResponse response) {
        // The filtered list is set on this copy, so the subcategory list of the passed response is
        // not replaced.
        QuotesResponse filteredResponse = new QuotesResponse(response);

        List<Subcategory> filteredSubcategories = new ArrayList<Subcategory>();
        for (Subcategory subcategory : filteredResponse.getSubcategories()) {
            if (MeldalorApplication.getQuotesFilterManager().shouldShow(response.getSportKind(), subcategory)) {
                filteredSubcategories.add(subcategory);
            }
        }
        filteredResponse.setSubcategories(filteredSubcategories);

        List<Subcategory> groups = new LinkedList<Subcategory>();
        for (int i = 0; i < filteredResponse.getSubcategories().size(); i++) {
            Subcategory subcategory = filteredResponse.getSubcategories().get(i);
            // && binds tighter than ||, so a subcategory is kept if it has exactly two quotes and
            // type 1 or 2, or if it has id 1 and type 0. For example, type 2 with three quotes is
            // dropped, and id 1 with type 0 is kept whatever its quote count.
            if (subcategory.getQuotes().size() == 2 && (subcategory.getType() == 2 || subcategory.getType() == 1) ||
                    subcategory.getId() == 1 && subcategory.getType() == 0) {
                groups.add(subcategory);
            }
        }

        for (Subcategory subcategory : groups) {
            for (Quote quote : subcategory.getQuotes()) {
                quote.setSubcategotyId(subcategory.getId());
            }
        }

        return groups;
    }

    /**
     * The subcategory comes from the stored response by the id stamped in getSubcategories; it is
     * null if no response has arrived yet.
     */
    public Bet composeBet(Quote quote) {
        return new Bet(
                event,
                quote,
                response == null ? null : response.getSubcategoryById(quote.getSubcategotyId()),
                lineType
        );
    }

    /**
     * Keeps its request so that retry can send the same request again.
     */
    private class QuotesRequestListener extends com.elsaren.network.listener.BaseJsAgentRequestListener<QuotesResponse> {

        private QuotesRequest request;

        public QuotesRequestListener(QuotesRequest request) {
            super(getActivity(), lineSpiceManager, getAuthSpiceManager());
            this.request = request;
        }

        @Override
        public void success(QuotesResponse quotesResponse) {
            // Stored before showing, so taps on the newly shown quotes can resolve their
            // subcategory.
            response = quotesResponse;
            showReadyBets(response);
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public boolean handleError(QuotesResponse quotesResponse) {
            // A server error hides the view, so stale quotes cannot be tapped.
            readyBetView.setVisibility(View.GONE);

            // error code 5: the event is no longer available
            if (quotesResponse.getErrorCode() == 5) {
                MeldalorApplication.getSubscriptionManager().removeEvent(event);
            }
            return true;
        }

        @Override
        public void handleNetworkException(SpiceException ex) {
            readyBetView.setVisibility(View.GONE);

            Crashlytics.logException(ex);
            Toast.makeText(MeldalorApplication.getContext(),
                    getString(R.string.error_ServerError),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void handleNoConnection() {

        }
    }

    /**
     * Event name passed to BetPlacer with each bet.
     */
    private String getFlurryBetEvent() {
        return "Bet";
    }

    /**
     * Needs the auth manager's bet change settings to be non-null. "Live" is used only for
     * "live_line"; "full_line" and any other line type report "Line".
     */
    private Map<String, String> getFlurryBetParams() {
        BetChangeSettings settings = MeldalorApplication.getAuthManager().getBetChangeSettings();

        Map<String, String> params = new HashMap<>();
        params.put("Line Type", ("live_line".equals(lineType) ? "Live" : "Line"));
        params.put("Quick", String.valueOf(settings.isFastBet()));
        params.put("Quotes change applied", settings.getApplyChangesType().getJsonValue());
        params.put("Hand change applied", String.valueOf(settings.isApplyHandTotalChanges()));

        return params;
    }

    /**
     * Bet placer for tap-to-bet that shows a BetProgressDialog while BetPlacer works and reports
     * each outcome in a dialog.
     */
    public class OrdinarBetPlacer extends BetPlacer {
        /**
         * Most recent result dialog, kept so cancel can close it.
         */
        private MaterialDialog dialog;
        private BetProgressDialog progressDialog;
        /**
         * Milliseconds; delays below this leave the progress message as it is.
         */
        private final int NON_NEGLIGIBLE_DELAY = 3000;
        /**
         * Kept from placeBet so that onTimeoutViolation can pass the same values to the next
         * placer.
         */
        private String flurryEvent;
        private Map<String, String> flurryParams;

        public OrdinarBetPlacer(Context context, SpiceManager betSpiceManger, SpiceManager trackingSpiceManager, SpiceManager authSpiceManager) {
            super(context, betSpiceManger, trackingSpiceManager, authSpiceManager, 300L, 3);
            this.progressDialog = new BetProgressDialog(context);
        }

        @Override
        public void placeBet(final Coupon coupon, final @BetSource String betSource, String flurryEvent, Map<String, String> flurryParams) {
            this.flurryEvent = flurryEvent;
            this.flurryParams = flurryParams;
            // Shown before delegating, so the delay and tick callbacks find it showing and can
            // update its text.
            progressDialog.show();

            super.placeBet(coupon, betSource, flurryEvent, flurryParams);
        }

        @Override
        public void cancel() {
            super.cancel();

            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.cancel();
            }
        }

        @Override
        public void onSuccess(final Coupon coupon) {
            FlurryAgent.logEvent("Tap'n'Bet Accepted", new HashMap<String, String>() {
                {
                    put("Amount", Double.toString(coupon.getAmount()));
                }
            });


            progressDialog.hide();
            UiUtil.showBetPlaced(coupon, event, getActivity(), false);
        }

        @Override
        public void onBetDelayed(long delay) {
            // Whole seconds are rounded up: a delay of 3500 gives 1 + 3 = 4.
            if (delay >= NON_NEGLIGIBLE_DELAY && progressDialog != null && progressDialog.isShowing()) {
                String message = String.format(getString(R.string.string_betRegisteredIn), 1 + delay / 1000);
                progressDialog.setMessage(message);
            }
        }

        @Override
        public void onTick(int attempt, long currentDelay, long totalDelay) {
            // With totalDelay 5000 and currentDelay 1200, timeLeft is 1 + 3800 / 1000 = 4 seconds;
            // when currentDelay reaches totalDelay, only "please wait" is shown.
            if (totalDelay >= NON_NEGLIGIBLE_DELAY && progressDialog != null && progressDialog.isShowing()) {
                boolean isLastTick = currentDelay == totalDelay;
                if (isLastTick) {
                    progressDialog.setMessage(getString(R.string.general_PleaseWait));
                } else {
                    long timeLeft = 1 + (totalDelay - currentDelay) / 1000;
                    // The attempt count appears only from the second attempt on, shown against
                    // getMaxAttempts.
                    if (attempt <= 1) {
                        progressDialog.setMessage(getString(R.string.string_betRegisteredIn, timeLeft));
                    } else {
                        progressDialog.setMessage(getString(R.string.string_betRegisteredInWithAttempt, attempt, getMaxAttempts(), timeLeft));
                    }
                }
            }
        }

        @Override
        public void onFail(int resultCode, final Coupon coupon) {
            // Logged once without parameters, then again with reason and code by
            // logFlurryFailEvent.
            FlurryAgent.logEvent("Tap'n'Bet Rejected");
            logFlurryFailEvent(resultCode);

            progressDialog.hide();
            String message;
            // Codes 1 and 100 show the coupon's error message with only OK; code 2 asks whether to
            // accept the changes. Any other code only hides the progress dialog.
            switch (resultCode) {
                case 1:
                    dialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.general_Attention)
                            .content(coupon.getErrorMessage())
                            .positiveText(R.string.general_Ok)
                            .cancelable(false)
                            .build();
                    dialog.show();
                    break;
                case 2:
                    // Builds the text by comparing the placer's current coupon with the coupon
                    // returned with the changes.
                    message = UiUtil.showChangesMessageBetScreen(getActivity(), coupon.getErrorMessage(), getCoupon(), coupon);
                    StringBuilder sb = new StringBuilder();
                    sb.append(message).append("\n\n").append(getString(R.string.string_ChangesConfirmation));
                    dialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.general_Attention)
                            .content(sb.toString())
                            .positiveText(R.string.general_Yes)
                            .negativeText(R.string.general_No)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    progressDialog.show();
                                    // On Yes the returned coupon is placed again, with the same
                                    // betSource and freshly read Flurry parameters.
                                    placeBet(coupon, betSource, getFlurryBetEvent(), getFlurryBetParams());
                                }
                            })
                            .cancelable(false)
                            .build();
                    dialog.show();
                    break;
                case 100:
                    dialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.general_Attention)
                            .content(coupon.getErrorMessage())
                            .positiveText(R.string.general_Ok)
                            .cancelable(false)
                            .build();
                    dialog.show();
                    break;
            }
        }

        /**
         * Code 100 counts as insufficient funds only when a balance is known and is below the
         * coupon amount; for example, balance 50 against amount 80. A null balance gives "Other".
         */
        private void logFlurryFailEvent(final int resultCode) {
            String reason;
            if (resultCode == 2) {
                reason = "Quote changed";
            } else if (resultCode == 100 && MeldalorApplication.getAuthManager().getBalance() != null &&
                    MeldalorApplication.getAuthManager().getBalance() < getCoupon().getAmount()) {
                reason = "Insufficient funds";
            } else {
                reason = "Other";
            }

            final String s = reason;

            FlurryAgent.logEvent("Tap'n'Bet Rejected", new HashMap<String, String>() {
                {
                    put("Reason", s);
                    put("Result code", Integer.toString(resultCode));
                }
            });

        }

        @Override
        public void onTimeoutViolation(long millis) {
            // Waits under 4000 ms are retried automatically after the wait; longer waits show the
            // wait time in a dialog and do not retry.
            if (millis < 4000) {
                progressDialog.hide();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the retry if the fragment has been detached from its activity
                        // during the wait.
                        if (getActivity() == null) {
                            return;
                        }
                        // The retry uses a new placer with the same coupon, betSource and Flurry
                        // values.
                        new OrdinarBetPlacer(getActivity(), jsSpiceManager, meldalorSpiceManager, getAuthSpiceManager())
                                .placeBet(getCoupon(), betSource, flurryEvent, flurryParams);
                    }
                }, millis);
            } else {
                dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.general_Attention)
                        .content(String.format(getString(R.string.error_ToManyBetAttemptsFmt),
                                UiUtil.convertTimestampToHumanReadable(ReadyBetFragment.this.getContext(), millis, true)))
                        .positiveText(R.string.general_Ok)
                        .cancelable(false)
                        .build();
                progressDialog.hide();
                dialog.show();
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage, boolean betResultUnknown) {
            StringBuilder sb = new StringBuilder();
            // The first line always reports a server error; the second says whether the bet's
            // result is unknown or the bet failed.
            if (betResultUnknown) {
                sb.append(getString(R.string.error_ServerError)).append("\n")
                        .append(getString(R.string.error_BetResultUnknown));
            } else {
                sb.append(getString(R.string.error_ServerError)).append("\n")
                        .append(getString(R.string.error_BetFailed));
            }

            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(sb.toString())
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .build();
            progressDialog.hide();
            dialog.show();
        }

        @Override
        public void onNetworkException(boolean betResultUnknown) {
            StringBuilder sb = new StringBuilder();
            if (betResultUnknown) {
                // Same text as in onError, chosen by the same flag.
                sb.append(getString(R.string.error_ServerError)).append("\n")
                        .append(getString(R.string.error_BetResultUnknown));
            } else {
                sb.append(getString(R.string.error_ServerError)).append("\n")
                        .append(getString(R.string.error_BetFailed));
            }

            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(sb.toString())
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .build();
            progressDialog.hide();
            dialog.show();
        }

        @Override
        public void onNoConnection(boolean betResultUnknown) {
            StringBuilder sb = new StringBuilder();
            if (betResultUnknown) {
                // Same layout as the other error dialogs, but the first line reports no internet
                // connection.
                sb.append(getString(R.string.error_NoInternetConnection)).append("\n")
                        .append(getString(R.string.error_BetResultUnknown));
            } else {
                sb.append(getString(R.string.error_NoInternetConnection)).append("\n")
                        .append(getString(R.string.error_BetFailed));
            }

            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(sb.toString())
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .build();
            progressDialog.hide();
            dialog.show();
        }
    }

    /**
     * Empty marker event; posting it through EventBus makes each registered fragment reload quotes
     * for its current event.
     */
    public static class OnTabletAdapterUpdateEvent {
    }
}

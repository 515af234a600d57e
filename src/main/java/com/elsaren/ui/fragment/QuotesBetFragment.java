/*
 * Shows a single bet on one quote, lets the user enter a stake, and either places the bet at once
 * or adds it to the cart. Bet and quote come from the arguments built by forBet. Stake limits are
 * fetched through makeRequest, which routes each request to a spice manager and a listener that
 * writes min and max into sumView. Stake changes arrive as EventBus events that update the
 * possible win and enable the bet button only within limits. Placing a bet goes through
 * OrdinarBetPlacer, whose callbacks hide the progress dialog, show result dialogs, apply quote
 * changes or schedule retries; EventBus delivery only happens between onStart and onStop.
 */
package com.elsaren.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.model.core.Error;
import com.elsaren.model.core.MinBet;
import com.elsaren.model.line.Quote;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.model.response.CheckBetResponse;
import com.elsaren.model.response.CouponLimitsResponse;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.request.CheckBetRequest;
import com.elsaren.network.request.CouponLimitsRequest;
import com.elsaren.network.request.PaymentRequest;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.activity.ExpressConstructorActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.helper.QuotesMenuAdjustable;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.ui.view.BetProgressDialog;
import com.elsaren.ui.view.CurrencyInputLayout;
import com.elsaren.ui.view.ExpressConstructorCardView;
import com.elsaren.ui.view.ExpressConstructorSeekBar;
import com.elsaren.util.AuthSessionUpdater;
import com.elsaren.util.Cart;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.PaymentFloatingMenu;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.UiUtil;
import com.elsaren.util.bet_placer.BetPlacer;
import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * As the RequestMaker of the activity's payment menu, it receives the menu's requests through
 * makeRequest; as the seek bar's QuotePickerListener, a picked quote opens the express
 * constructor.
 */
public class QuotesBetFragment extends BaseSpiceFragment
        implements RequestMaker,
        QuotesMenuAdjustable,
        ExpressConstructorSeekBar.QuotePickerListener {
    /**
     * Nullable because the card is looked up optionally; each use below checks for null first.
     */
    @Bind(R.id.express_constructor_card)
    @Nullable
    ExpressConstructorCardView expressConstructorView;

    /**
     * Keys for the arguments bundle (bet, quote, cart flag, stream flag) and for saved state
     * (amount, currency, limits).
     */
    private static final String BET_KEY = "Bet";
    private static final String QUOTE_KEY = "Quote";
    private static final String AMOUNT_KEY = "Amount";
    private static final String CURRENCY_KEY = "Currency";
    private static final String LIMITS_KEY = "LimitsKey";
    private static final String SHOW_CART = "ShowCart";
    private static final String TRANSLATION_SCREEN = "TranslationScreen";
    /**
     * Request code for the express constructor screen, matched in onActivityResult.
     */
    private static final int REQUEST_EXPRESS_CONSTRUCTOR = 33;

    /**
     * quote starts as the argument quote. After a quote change in onFail it is replaced by the
     * bet's quote, and onEvent(Error.Change) edits it in place.
     */
    private Bet bet;
    private Quote quote;

    @Bind(R.id.header_root)
    View headerRoot;
    @Bind(R.id.event_name)
    TextView eventName;
    @Bind(R.id.quote_name)
    TextView quoteName;
    @Bind(R.id.possible_win)
    TextView possibleWin;
    @Bind(R.id.sum_layout)
    CurrencyInputLayout sumView;
    @Bind(R.id.error_layout)
    View errorLayout;
    @Bind(R.id.error_text)
    TextView errorText;
    @Bind(R.id.ordinar_bet_button)
    Button ordinarBetBtn;
    @Bind(R.id.add_to_cart)
    Button addToCartBtn;

    /**
     * Created in onActivityCreated, shown when a bet is submitted, and hidden by the placer's
     * result callbacks.
     */
    private ProgressDialog progressDialog;
    private boolean showAddToCartBtn;
    /**
     * Owned by the activity; this fragment registers itself as the menu's request maker and hides
     * the menu in onStop.
     */
    private PaymentFloatingMenu paymentMenu;
    /**
     * Found in the activity's view tree, not in this fragment's layout.
     */
    private TextView balance;
    /**
     * Placer for the latest submission. onDestroy cancels it, and delayed retries resubmit through
     * this field.
     */
    private BetPlacer betPlacer;

    /**
     * Last stake event received, replayed in onBackstackChange so the possible win and button
     * state come back when the fragment is shown again.
     */
    private CurrencyInputLayout.Value lastValue;
    /**
     * showCart controls the add-to-cart button, and translationScreen switches the analytics event
     * name in getFlurryBetEvent. Bet and quote must be Serializable to go into the bundle.
     */
    public static QuotesBetFragment forBet(Bet bet, Quote quote, boolean showCart, boolean translationScreen) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(BET_KEY, bet);
        arguments.putSerializable(QUOTE_KEY, quote);
        arguments.putBoolean(SHOW_CART, showCart);
        arguments.putBoolean(TRANSLATION_SCREEN, translationScreen);
        QuotesBetFragment fragment = new QuotesBetFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Shows the add-to-cart button and logs bets under the plain event name.
     */
    public static QuotesBetFragment forBet(Bet bet, Quote quote) {
        return forBet(bet, quote, true, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quote_bet, null);
        // Binding must come first, because every view field below is null until ButterKnife fills
        // it.
        ButterKnife.bind(this, v);

        // Arguments are required, so the fragment must be created through forBet. Because they are
        // read on every view creation, quote edits written back by onEvent(Error.Change) survive
        // recreation.
        bet = (Bet) getArguments().getSerializable(BET_KEY);
        quote = (Quote) getArguments().getSerializable(QUOTE_KEY);
        // A missing flag defaults to showing the cart button.
        showAddToCartBtn = getArguments().getBoolean(SHOW_CART, true);

        headerRoot.setBackgroundResource(UiUtil.getColorResId(bet.getEvent().getSportKind()));
        paymentMenu = getBaseActivity().getPaymentMenu();
        // From here on, payment-system and operator-icon requests issued by the menu go through
        // this fragment's makeRequest.
        paymentMenu.setRequestMaker(this);
        this.addToCartBtn.setVisibility(showAddToCartBtn ? View.VISIBLE : View.GONE);

        // On first creation only the currency is set. On restore, the saved amount is put back
        // with the saved currency, or with the account currency if none was saved.
        if (savedInstanceState == null) {
            this.sumView.setCurrency(MeldalorApplication.getAuthManager().getCurrency());
        } else {
            double amount = savedInstanceState.getDouble(AMOUNT_KEY);
            String currency = savedInstanceState.getString(CURRENCY_KEY);
            PaymentFacility.Limits limits = (PaymentFacility.Limits)  savedInstanceState.getSerializable(LIMITS_KEY);
            this.sumView.setAmount(amount, currency != null ? currency : MeldalorApplication.getAuthManager().getCurrency());
            // Limits are saved only when set. When they are restored, a new stake event is
            // replayed by hand so the possible win and button state match the restored amount
            // without waiting for typing.
            if (limits != null) {
                this.sumView.setLimits(limits);
                onEvent(new CurrencyInputLayout.Value(sumView));
            }
        }

        if (expressConstructorView != null) {
            // The card appears only for full_line bets when the host catalog enables the
            // constructor. It then takes its range from the bet and reports picks to this
            // fragment.
            if ("full_line".equals(bet.getLineType()) &&
                    MeldalorApplication.getHostCatalog().isExpressConstructorEnabled(getActivity())) {
                expressConstructorView.setMinMax(bet);
                expressConstructorView.setQuotePickerListener(this);
                expressConstructorView.setVisibility(View.VISIBLE);
            } else {
                expressConstructorView.setVisibility(View.GONE);
            }
        }

        balance = (TextView) ButterKnife.findById(getActivity(), R.id.balance);

        return v;
    }

    @Override
    public int getTitleColor() {
        return android.R.color.white;
    }

    @Override
    public boolean lockedInPortraitMode() {
        return false;
    }

    /**
     * Runs when the back stack changes. With a logged-in user it replays the last stake, asks for
     * fresh limits, and refreshes currency and labels; the menu is refreshed whenever the host is
     * a BetActivity.
     */
    @Override
    public void onBackstackChange() {
        super.onBackstackChange();
        Auth auth = MeldalorApplication.getAuthManager().getAuth();
        if (auth != null) {
            if (lastValue != null) {
                // Replayed before requestMinAndMax, whose makeRequest clears the limits, so this
                // check still uses the limits in place.
                onEvent(lastValue);
            }
            requestMinAndMax(auth);
            this.sumView.setCurrency(MeldalorApplication.getAuthManager().getCurrency());
            updateUi();
        }
        if (getActivity() instanceof BetActivity) {
            ((BetActivity)getActivity()).getMenuHelper().update();
        }
    }

    /**
     * Limits are stored only when set, which is what onCreateView checks before replaying a stake
     * event.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble(AMOUNT_KEY, sumView.getValue());
        outState.putString(CURRENCY_KEY, sumView.getCurrency());
        if (sumView.isLimitsSet()) {
            outState.putSerializable(LIMITS_KEY, sumView.getLimits());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog needs the activity, so it is created here; placeBet relies on it existing.
        progressDialog = new BetProgressDialog(getActivity());
    }

    /**
     * Registration here pairs with unregister in onStop. A logged-in user gets limits from the
     * server unless restored ones are already set, plus a payment menu refresh; without a login
     * the local minimum bet is used.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        updateUi();
        Auth auth = MeldalorApplication.getAuthManager().getAuth();
        if (auth != null) {
            if (!sumView.isLimitsSet()) {
                requestMinAndMax(auth);
            }
            paymentMenu.request(true);
        } else {
            setMinBet();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Hides the activity's shared payment menu while this screen is stopped.
        paymentMenu.setGone();
    }

    /**
     * Closes a showing progress dialog and cancels the current placer, which also drops its
     * pending retries and any open dialog.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        if(betPlacer != null) {
            betPlacer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the express constructor is handled. A missing Quote extra
        // falls back to the seek bar's current quote, which leaves it unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EXPRESS_CONSTRUCTOR:
                    if (expressConstructorView != null) {
                        double quote = data.getDoubleExtra("Quote", expressConstructorView.getSeekBar().getCurrentQuote());
                        expressConstructorView.getSeekBar().setCurrentQuote(quote, false);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean requiresPaymentMenu() {
        return true;
    }

    /**
     * Empty names use INVISIBLE rather than GONE, so the header keeps its height. The quote line
     * joins the cart quote name and the quote with two spaces, for example Total and 2.5 give
     * "Total  2.5".
     */
    private void updateUi() {
        if (TextUtils.isEmpty(quote.getCartEventName())) {
            eventName.setVisibility(View.INVISIBLE);
        } else {
            eventName.setText(quote.getCartEventName());
            eventName.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(quote.getQuote())) {
            quoteName.setVisibility(View.INVISIBLE);
        } else {
            quoteName.setText(String.format("%s  %s", quote.getCartQuoteName(), quote.getQuote()));
            quoteName.setVisibility(View.VISIBLE);
        }

        this.sumView.setCurrency(MeldalorApplication.getAuthManager().getCurrency());

        // Balance is shown only when logged in, formatted in the account currency after the
        // localized label.
        if (MeldalorApplication.getAuthManager().getAuth() != null) {
            balance.setVisibility(View.VISIBLE);
            balance.setText(getString(R.string.string_YourBalance) + ": " +CurrencyUtils.format(MeldalorApplication.getAuthManager().getBalance(), MeldalorApplication.getAuthManager().getCurrency()));
        } else {
            balance.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(CurrencyInputLayout.Value sumValue) {
        lastValue = sumValue;
        if (sumValue.getView() == this.sumView) {
            if (sumView.isEmpty()) {
                possibleWin.setVisibility(View.INVISIBLE);
                ordinarBetBtn.setEnabled(false);
            } else {
                double sum = sumValue.getValue() * bet.getQuote().getValue();
                possibleWin.setText(getString(R.string.string_PossibleWin) + CurrencyUtils.format(sum, MeldalorApplication.getAuthManager().getCurrency()));
                possibleWin.setVisibility(View.VISIBLE);
                ordinarBetBtn.setEnabled(sumValue.withinLimits());
            }
        }
    }

    public PaymentFloatingMenu getPaymentMenu() {
        return paymentMenu;
    }

    /**
     * Goes through makeRequest, which clears the current limits and shows loading before the
     * request runs; CouponLimitsRequestListener then fills them in.
     */
    void requestMinAndMax(Auth auth) {
        makeRequest(new CouponLimitsRequest(auth, new Coupon(bet)));
    }

    /**
     * Sets fallback limits when there is no login or the check request fails. The minimum sum is
     * derived from the bet's quote value with a coefficient of 1, and nothing changes when no
     * MinBet is known.
     */
    private void setMinBet() {
        MinBet minBet = MeldalorApplication.getAuthManager().getMinBet();
        if (minBet != null) {
            int coef = 1;
            sumView.setLimits(minBet.getMinBetSum(bet.getQuote().getValue(), coef), MeldalorApplication.getAuthManager().getCurrency());
        }
    }

	/**
	 * Without a login it opens LineActivity with extras asking for authorization and places
	 * nothing. Otherwise it shows the progress dialog and starts a new OrdinarBetPlacer with a
	 * coupon for the current stake; any previous placer is replaced in betPlacer.
	 */
	@OnClick(R.id.ordinar_bet_button)
    void placeBet() {
        UiUtil.hideKeyboard(getActivity());

		if(MeldalorApplication.getAuthManager().getAuth() == null) {
			Intent intent = new Intent(getActivity(), LineActivity.class);
			intent.putExtra("DrawerItemClicked", R.id.header);
            intent.putExtra("AuthRequest", true);
            FlurryAgent.logEvent("Auth Bet");
			startActivity(intent);
		} else {
			progressDialog.show();
            FlurryAgent.logEvent("Quote Bet", new HashMap<String, String>() {{
               put("Action", "Single bet");
            }});
            betPlacer = new OrdinarBetPlacer(getActivity(), jsSpiceManager, meldalorSpiceManager, getAuthSpiceManager());
			betPlacer.placeBet(new Coupon(sumView.getValue(), bet), "Event", getFlurryBetEvent(), getFlurryBetParams());
		}
	}

	/**
	 * Adds or replaces the bet in the cart and reports the result in a toast. A newly added bet
	 * also posts an empty SessionLoginResponse on EventBus for other subscribers. The screen is
	 * closed afterwards for every result, including a full cart.
	 */
	@OnClick(R.id.add_to_cart)
	void addToCart() {
		final Cart.UpdateResult updateResult = MeldalorApplication.getCart().updateBet(bet);
        FlurryAgent.logEvent("Quote Bet", new HashMap<String, String>() {{
            put("Action", "Add to basket");
            put("Result", updateResult.toString());
        }});
        DeviceInfoUtils.amplitudeLog("Bet_Add to Basket", "From", "Bet Screen");
		switch (updateResult) {
			case REPLACED: {
				Toast.makeText(this.getActivity(), R.string.string_UpdatedInBasket, Toast.LENGTH_SHORT).show();
				break;
			}
			case ADDED: {
				Toast.makeText(this.getActivity(), R.string.string_AddedToBasket, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new SessionLoginResponse());
				break;
			}
			case LIMIT_EXCEEDED: {
				// The cart-full message is formatted with 30 as the maximum count.
				Toast.makeText(this.getActivity(), String.format(getString(R.string.error_CartMaxBets), String.valueOf(30)), Toast.LENGTH_SHORT).show();
				break;
			}
		}
		getActivity().onBackPressed();
	}

	@Override
	public String getTitle() {
		return getActivity().getString(R.string.string_Bet);
	}

    /**
     * Same sport-kind color as the header background set in onCreateView.
     */
    @Override
    public int getToolbarColor() {
        return UiUtil.getColorResId(bet.getEvent().getSportKind());
    }

    /**
     * Connects BetPlacer's result callbacks to this fragment: it hides the progress dialog, shows
     * result dialogs, applies quote changes and schedules short retries, using the outer
     * fragment's fields throughout; onDestroy cancels it.
     */
    private class OrdinarBetPlacer extends BetPlacer {

        /**
         * Latest dialog shown by a callback, closed by cancel.
         */
        private MaterialDialog dialog;
        /**
         * Holds the retries scheduled by onTimeoutViolation so that cancel can remove them.
         */
        private final Handler retryHandler = new Handler();
        /**
         * Threshold in milliseconds below which progress messages are left unchanged.
         */
        private int NON_NEGLIGIBLE_DELAY = 3000;

        public OrdinarBetPlacer(Context context, SpiceManager betSpiceManager, SpiceManager trackingSpiceManager, SpiceManager authSpiceManager) {
            super(context, betSpiceManager, trackingSpiceManager, authSpiceManager, 300L, 3);
        }

        /**
         * Besides the base cancellation, drops scheduled retries and closes any open dialog.
         */
        @Override
        public void cancel() {
            super.cancel();
            retryHandler.removeCallbacksAndMessages(null);
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        }

        @Override
        public void onSuccess(Coupon coupon) {
            MeldalorApplication.getCart().deleteBet(QuotesBetFragment.this.bet);
            FlurryAgent.logEvent("Bet Succeed");
            QuotesBetFragment.this.progressDialog.hide();
            UiUtil.showBetPlaced(coupon, QuotesBetFragment.this.bet.getEvent(), QuotesBetFragment.this.getActivity(), true);
        }

        @Override
        public void onFail(int result, Coupon coupon) {
            logFlurryFailEvent(result);
            QuotesBetFragment.this.progressDialog.hide();
            switch (result) {
                case 1:
                    dialog = new MaterialDialog.Builder(QuotesBetFragment.this.getActivity())
                            .title(R.string.general_Attention)
                            .content(coupon.getErrorMessage())
                            .positiveText(R.string.general_Ok)
                            .cancelable(false)
                            .build();
                    dialog.show();
                    break;

                // The bet takes the changed values from the returned coupon and the quote field
                // follows it, so labels and later possible-win values use the new quote. The
                // change is shown as flashing error text and in a Yes/No dialog; Yes resubmits the
                // returned coupon, and No leaves the screen open with the new values.
                case 2:
                    QuotesBetFragment.this.bet.applyChange(coupon);
                    QuotesBetFragment.this.quote = QuotesBetFragment.this.bet.getQuote();
                    QuotesBetFragment.this.updateUi();
                    String message = UiUtil.showChangesMessageBetScreen(QuotesBetFragment.this.getActivity(), coupon.getErrorMessage(), getCoupon(), coupon);
                    QuotesBetFragment.this.errorLayout.setVisibility(View.VISIBLE);
                    showErrorMessage(message);
                    StringBuilder content = new StringBuilder();
                    content.append(message).append("\n\n").append(getString(R.string.string_ChangesConfirmation));
                    dialog = new MaterialDialog.Builder(QuotesBetFragment.this.getActivity())
                            .title(R.string.general_Attention)
                            .content(content.toString())
                            .positiveText(R.string.general_Yes)
                            .negativeText(R.string.general_No)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    QuotesBetFragment.this.progressDialog.show();
                                    OrdinarBetPlacer.this.placeBet(coupon, "Event",
                                            getFlurryBetEvent(),
                                            getFlurryBetParams());
                                }
                            })
                            .cancelable(false)
                            .build();
                    dialog.show();
                    break;

                case 100:
                    dialog = new MaterialDialog.Builder(QuotesBetFragment.this.getActivity())
                            .title(R.string.general_Attention)
                            .content(coupon.getErrorMessage())
                            .positiveText(R.string.general_Ok)
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // The fragment may be detached by the time the dialog is
                                    // dismissed, so the activity is checked first.
                                    if (getActivity() != null) {
                                        getActivity().onBackPressed();
                                    }
                                }
                            })
                            .cancelable(false)
                            .build();
                    dialog.show();
                    break;
            }
        }

        @Override
        public void onTimeoutViolation(long timeout) {
            if (timeout < 1000 * 4) {
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resubmits through the betPlacer field, so a retry runs on whichever
                        // placer is current when it fires.
                        betPlacer.placeBet(new Coupon(sumView.getValue(), bet), "Event",
                                getFlurryBetEvent(),
                                getFlurryBetParams());
                    }
                }, timeout);
            } else {
                dialog = new MaterialDialog.Builder(QuotesBetFragment.this.getActivity())
                        .title(R.string.general_Attention)
                        .content(String.format(getString(R.string.error_ToManyBetAttemptsFmt),
                                UiUtil.convertTimestampToHumanReadable(QuotesBetFragment.this.getContext(), timeout, true)))
                        .positiveText(R.string.general_Ok)
                        .cancelable(false)
                        .build();
                QuotesBetFragment.this.progressDialog.hide();
                dialog.show();
            }
        }

        /**
         * Reason mapping: 2 is a quote change, 100 counts as insufficient funds only when a
         * balance is known and is below the coupon amount, and everything else is Other. The null
         * check keeps the boxed balance from being unboxed when it is absent.
         */
        private void logFlurryFailEvent(final int result) {
            final String s;
            if (result == 2) {
                s = "Quote changed";
            } else if (result == 100 && MeldalorApplication.getAuthManager().getBalance() != null &&
                    MeldalorApplication.getAuthManager().getBalance() < getCoupon().getAmount()) {
                s = "Insufficient funds";
            } else {
                s = "Other";
            }
            FlurryAgent.logEvent("Bet Fail", new HashMap<String, String>() {{
                put("Reason", s);
                put("Result code", Integer.toString(result));
            }});
        }

        @Override
        public void onBetDelayed(long delay) {
            if(delay >= NON_NEGLIGIBLE_DELAY && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage(getString(R.string.string_betRegisteredIn, 1 + delay / 1000));
            }
        }

        @Override
        public void onTick(int currentAttempt, long delay, long total) {
            if(total >= NON_NEGLIGIBLE_DELAY && progressDialog != null && progressDialog.isShowing()) {
                boolean lastTick = (delay == total);
                if(lastTick) {
                    progressDialog.setMessage(getString(R.string.general_PleaseWait));
                } else {
                    long seconds = 1 + (total - delay) / 1000;
                    if(currentAttempt <= 1) {
                        progressDialog.setMessage(getString(R.string.string_betRegisteredIn, seconds));
                    } else {
                        progressDialog.setMessage(getString(R.string.string_betRegisteredInWithAttempt, currentAttempt, getMaxAttempts(), seconds));
                    }
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorText, boolean isBetMaybePlaced)
        {
            String message = isBetMaybePlaced
                    ? getString(R.string.error_ServerError) + "\n" + getString(R.string.error_BetResultUnknown)
                    : getString(R.string.error_ServerError) + "\n" + getString(R.string.error_BetFailed);
            dialog = new MaterialDialog.Builder(QuotesBetFragment.this.getActivity())
                    .title(R.string.general_Attention)
                    .content(message)
                    .positiveText(R.string.general_Ok)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (QuotesBetFragment.this.getActivity() != null) {
                                QuotesBetFragment.this.getActivity().onBackPressed();
                            }
                        }
                    })
                    .cancelable(false)
                    .build();
            QuotesBetFragment.this.progressDialog.hide();
            dialog.show();
        }

        @Override
        public void onNetworkException(boolean isBetMaybePlaced)
        {
            String message = isBetMaybePlaced
                    ? getString(R.string.error_ServerError) + "\n" + getString(R.string.error_BetResultUnknown)
                    : getString(R.string.error_ServerError) + "\n" + getString(R.string.error_BetFailed);
            dialog = new MaterialDialog.Builder(QuotesBetFragment.this.getActivity())
                    .title(R.string.general_Attention)
                    .content(message)
                    .positiveText(R.string.general_Ok)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (QuotesBetFragment.this.getActivity() != null) {
                                QuotesBetFragment.this.getActivity().onBackPressed();
                            }
                        }
                    })
                    .cancelable(false)
                    .build();
            QuotesBetFragment.this.progressDialog.hide();
            dialog.show();
        }

        @Override
        public void onNoConnection(boolean isBetMaybePlaced) {
            String message = isBetMaybePlaced
                    ? getString(R.string.error_NoInternetConnection) + "\n" + getString(R.string.error_BetResultUnknown)
                    : getString(R.string.error_NoInternetConnection) + "\n" + getString(R.string.error_BetFailed);
            dialog = new MaterialDialog.Builder(QuotesBetFragment.this.getActivity())
                    .title(R.string.general_Attention)
                    .content(message)
                    .positiveText(R.string.general_Ok)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (QuotesBetFragment.this.getActivity() != null) {
                                QuotesBetFragment.this.getActivity().onBackPressed();
                            }
                        }
                    })
                    .cancelable(false)
                    .build();
            QuotesBetFragment.this.progressDialog.hide();
            dialog.show();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(Error.Change change) {
        quote.setCartEventName(change.getCartEventName());
        quote.setCartQuoteName(change.getCartQuoteName());
        quote.setQuote(change.getQuote());
        quote.setValue(change.getValue());
        getArguments().putSerializable(QUOTE_KEY, quote);
        if (TextUtils.isEmpty(quote.getCartEventName())) {
            eventName.setVisibility(View.INVISIBLE);
        } else {
            eventName.setText(quote.getCartEventName());
            eventName.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(quote.getQuote())) {
            quoteName.setVisibility(View.INVISIBLE);
        } else {
            quoteName.setText(String.format("%s: %s", quote.getCartQuoteName(), quote.getQuote()));
            quoteName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        if (request instanceof PaymentRequest) {
            PaymentRequest paymentRequest = (PaymentRequest) request;
            if (paymentRequest.getType() == PaymentRequest.Type.RETRIEVE_PAYMENT_SYSTEMS) {
                paymentMenu.setLoading(true);
                this.paymentSpiceManager.execute(request, null, -1L, new PaymentRequestListener((PaymentRequest) request));
            } else if (paymentRequest.getType() == PaymentRequest.Type.RETRIEVE_OPERATOR_ICON) {
                this.paymentSpiceManager.execute(request, null, -1L, new IconRequestListener((PaymentRequest) request));
            }
        } else if (request instanceof CheckBetRequest) {
            sumView.setLimits();
            sumView.setLoading(true);
            this.meldalorSpiceManager.execute(request, null, -1L, new CheckBetListener((CheckBetRequest) request));
        } else if (request instanceof CouponLimitsRequest) {
            sumView.setLimits();
            sumView.setLoading(true);
            this.jsSpiceManager.execute(request, null, -1L, new CouponLimitsRequestListener());
        }
    }

    /**
     * Feeds payment systems into the menu. A failure ends the menu's loading state. An auth error
     * refreshes the session, then asks the menu to reload, or ends loading if the refresh fails.
     */
    public class PaymentRequestListener extends BaseJsAgentRequestListener<PaymentRequest.PaymentSystemsRetrievedResponse> {

        private PaymentRequest request;

        public PaymentRequestListener(PaymentRequest request) {
            super();
            this.request = request;
        }

        @Override
        public void success(PaymentRequest.PaymentSystemsRetrievedResponse paymentSystemsRetrievedResponse) {
            paymentMenu.handleResponse(paymentSystemsRetrievedResponse);
            paymentMenu.setLoading(false);
        }

        /**
         * Retry reissues the same request through makeRequest, which turns the loading state back
         * on.
         */
        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            super.onRequestFailure(spiceException);
            paymentMenu.setLoading(false);
        }

        @Override
        public boolean handleAuthError() {
            AuthSessionUpdater updater = new AuthSessionUpdater() {
                @Override
                public void onSuccess() {
                    paymentMenu.request(true);
                }

                @Override
                public void onFail() {
                    paymentMenu.setLoading(false);
                }
            };
            updater.update(getActivity(), getAuthSpiceManager());
            return true;
        }
    }

    /**
     * Stores an operator icon when one arrives. Without a connection, or on a network error, it
     * stores a default icon for the operator carried in the request extra, if there is one.
     */
    private class IconRequestListener extends BaseJsAgentRequestListener<PaymentRequest.IconRetrievedResponse> {

        private PaymentRequest request;

        public IconRequestListener(PaymentRequest request) {
            super();
            this.request = request;
        }

        @Override
        public void success(PaymentRequest.IconRetrievedResponse iconRetrievedResponse) {
            if (iconRetrievedResponse.getIcon() != null) {
                ProfileHelper.storeOperatorIcon(getActivity(), iconRetrievedResponse.getItem(), iconRetrievedResponse.getIcon());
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
            PaymentFacility.Item operator = (PaymentFacility.Item) request.getExtra();
            if (operator != null) {
                ProfileHelper.storeOperatorIcon(getActivity(), operator);
            }
        }
    }

    /**
     * Applies limits from a bet check, using the response currency or the account currency when
     * the response has none.
     */
    public class CheckBetListener extends BaseErrorReturningRequestListener<CheckBetResponse> {

        private CheckBetRequest request;

        public CheckBetListener(CheckBetRequest request) {
            super();
            this.request = request;
        }

        @Override
        public void success(CheckBetResponse checkBetResponse) {
            double min = checkBetResponse.getMinSum();
            double max = checkBetResponse.getMaxSum();
            String currency = checkBetResponse.getCurrency() == null ?
                    MeldalorApplication.getAuthManager().getCurrency() :
                    checkBetResponse.getCurrency();
            sumView.setLimits(min, max, currency);
            sumView.setLoading(false);
        }

        @Override
        public void fail(Error error) {
            sumView.setLoading(false);
            // Only the first change in the list is looked at.
            if (error.getChanges() != null && error.getChanges().size() > 0) {
                StringBuilder message = new StringBuilder();
                Error.Change change = error.getChanges().get(0);

                // Change types 5 and 9 are shown in a dialog instead of being applied
                boolean showError = (change.getType() != 5 && change.getType() != 9);
                if (!showError) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.title_Changes)
                            .content(UiUtil.getErrorMessage(change, getActivity()))
                            .positiveText(R.string.general_Ok)
                            .cancelable(false)
                            .show();
                } else {
                    // After the change is applied, limits are requested again with a
                    // CouponLimitsRequest rather than with this check request.
                    QuotesBetFragment.this.bet.applyChange(error.getChanges().get(0));
                    QuotesBetFragment.this.updateUi();
                    requestMinAndMax(MeldalorApplication.getAuthManager().getAuth());
                }
            } else {
                // Without changes, local minimum-bet limits are set before the base error handling
                // runs.
                setMinBet();
                handleError(error);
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
            setMinBet();
        }
    }

    /**
     * Loading is cleared in onRequestComplete rather than in success, and limits are applied in
     * the account currency.
     */
    public class CouponLimitsRequestListener extends BaseJsAgentRequestListener<CouponLimitsResponse> {

        @Override
        public void onRequestComplete() {
            sumView.setLoading(false);
        }

        @Override
        public void success(CouponLimitsResponse response) {
            sumView.setLimits(response.getMin(), response.getMax(), MeldalorApplication.getAuthManager().getCurrency());
        }

        @Override
        public boolean retry() {
            makeRequest(new CouponLimitsRequest(MeldalorApplication.getAuthManager().getAuth(), new Coupon(bet)));
            return true;
        }
    }

    @Override
    public boolean hasFastBetIndicator() {
        return false;
    }

    @Override
    public boolean hasOptionsIndicator() {
        return true;
    }

    @Override
    public void onQuotePicking() {

    }

    /**
     * Opens the express constructor with the bet and the picked quote. When the card is present,
     * its seek bar becomes a shared element under the transition name from resources. The picked
     * quote comes back in onActivityResult.
     */
    @Override
    public void onQuotePicked(double quotePicked) {
        Intent intent = ExpressConstructorActivity.createIntent(getActivity(), bet, quotePicked);
        if (expressConstructorView == null) {
            startActivityForResult(intent, REQUEST_EXPRESS_CONSTRUCTOR);
        } else {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    Pair.create((View)expressConstructorView.getSeekBar(), getString(R.string.transition_express_seekbar)));
            startActivityForResult(intent, REQUEST_EXPRESS_CONSTRUCTOR, options.toBundle());
        }
    }

    /**
     * Fades the text in over 300 ms and reverses 10 times, 11 runs in all, so it blinks for about
     * 3.3 seconds.
     */
    private void showErrorMessage(String message) {
        Animation animation = new AlphaAnimation(0.f, 1.f);
        animation.setDuration(300);
        animation.setRepeatCount(10);
        animation.setRepeatMode(Animation.REVERSE);
        errorText.setText(message);
        errorText.startAnimation(animation);
    }

    /**
     * Screens opened with translationScreen log bets as Livestream Bet.
     */
    private String getFlurryBetEvent() {
        return getArguments().getBoolean(TRANSLATION_SCREEN, false) ? "Livestream Bet" : "Bet";
    }

    /**
     * live_line bets log as Live and every other line type as Line; the other values come from the
     * account's bet-change settings.
     */
    private Map<String, String> getFlurryBetParams() {
        BetChangeSettings betChangeSettings = MeldalorApplication.getAuthManager().getBetChangeSettings();
        Map<String, String> params = new HashMap<>();
        params.put("Line Type", "live_line".equals(bet.getLineType()) ? "Live" : "Line");
        params.put("Quick", String.valueOf(betChangeSettings.isFastBet()));
        params.put("Quotes change applied", betChangeSettings.getApplyChangesType().getJsonValue());
        params.put("Hand change applied", String.valueOf(betChangeSettings.isApplyHandTotalChanges()));
        return params;
    }

    /**
     * Returns the current quote, which onFail may have replaced after a quote change.
     */
    public Quote getQuote() {
        return quote;
    }
}

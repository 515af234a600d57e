package com.elsaren.ui.adapter.tablet.cart;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.badoo.mobile.util.WeakHandler;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.CouponQuoteState;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.TableEntry;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.helper.CartCallback;
import com.elsaren.ui.fragment.helper.ChangesAcceptanceListener;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.view.recyclerview.WeakHolderTracker;
import com.elsaren.ui.view.tablet.EmbeddedCurrencyInputLayout;
import com.elsaren.util.Cart;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The tablet cart tab's rows, one per bet of the application cart. A row shows the quote as the
 * user last accepted it and, while a changed quote or param waits for consent, the new one with
 * an accept button; blocked and finished events are marked. On the single tab a tap makes a row
 * the active one, whose own amount input the keyboard then types into.
 */
public class CartTabAdapter extends RecyclerView.Adapter<CartTabAdapter.ViewHolder> implements CartHelper.Bettable {

    /**
     * Told when a row's amount input becomes the active one (isOn) or stops being it.
     */
    public interface Listener {
        void onActiveInputChanged(boolean isOn, int position);
    }

    private final FragmentActivity context;
    private final TabletBaseActivity activity;
    @Nullable
    private final ChangesAcceptanceListener acceptanceListener;
    private final Cart cart;
    private final WeakHolderTracker holderTracker = new WeakHolderTracker();
    private final WeakHandler handler = new WeakHandler();
    /**
     * What the acceptance listener was last told of each bet, so it hears only of changes.
     */
    private final Map<Bet, Boolean> reportedAccepted = new HashMap<>();
    private final Map<Bet, Boolean> reportedBlocked = new HashMap<>();
    private final Map<Bet, Boolean> reportedExpired = new HashMap<>();

    private CartHelper.BetType activeType = CartHelper.BetType.SINGLE;
    @Nullable
    private Listener inputChangeListener;
    @Nullable
    private Bet activeBet;
    @Nullable
    private WeakReference<EmbeddedCurrencyInputLayout> activeInput;

    /**
     * @param activity the tablet activity; its cart panel hears of every bet added, replaced or
     *                 removed here
     */
    public CartTabAdapter(FragmentActivity context, TabletBaseActivity activity,
                          @Nullable ChangesAcceptanceListener acceptanceListener) {
        this.context = context;
        this.activity = activity;
        this.acceptanceListener = acceptanceListener;
        this.cart = MeldalorApplication.getCart();

        // Posted, so the panel hears of the bets already in the cart once it is set up.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CartCallback callback = getCartCallback();
                if (callback != null) {
                    for (Bet bet : cart.getBets()) {
                        callback.cartBetAdded(cart, bet);
                    }
                }
            }
        });
    }

    @Nullable
    private CartCallback getCartCallback() {
        return activity.getCartFragment();
    }

    public void setInputChangeListener(@Nullable Listener inputChangeListener) {
        this.inputChangeListener = inputChangeListener;
    }

    public Cart getCart() {
        return cart;
    }

    public List<Bet> getBets() {
        return cart.getBets();
    }

    @Override
    public CartHelper.BetType getBetType() {
        return activeType;
    }

    /**
     * Leaving the single tab leaves no row active. A system of more than 16 bets is refused with
     * a dialog.
     */
    public void setBetType(CartHelper.BetType type) {
        if (activeType != type) {
            activeType = type;
            if (type != CartHelper.BetType.SINGLE) {
                setActiveBet(null);
            }
            if (type == CartHelper.BetType.SYSTEM && getBets().size() > 16) {
                new MaterialDialog.Builder(context)
                        .title(R.string.general_Attention)
                        .content(context.getString(R.string.error_SystemMaxBets))
                        .positiveText(R.string.general_Ok)
                        .cancelable(false)
                        .show();
            }
        }
    }

    // active row

    @Nullable
    public Bet getActiveBet() {
        return activeBet;
    }

    @Nullable
    public EmbeddedCurrencyInputLayout getActiveInputField() {
        return activeInput == null ? null : activeInput.get();
    }

    /**
     * Leaves no row active, without telling the listener: the keyboard has already gone.
     */
    public void deselectBets() {
        setActiveBet(null);
    }

    /**
     * Makes the first row that can be bet on, not blocked nor finished, the active one.
     */
    public void selectFirstBettableItem() {
        for (Bet bet : getBets()) {
            if (isBettable(bet)) {
                setActiveBet(bet);
                notifyInputChanged(true, getBets().indexOf(bet));
                return;
            }
        }
    }

    private static boolean isBettable(Bet bet) {
        return !bet.isExpired() && !bet.getEvent().isBlocked() && !bet.getQuote().isBlocked();
    }

    private void setActiveBet(@Nullable Bet bet) {
        Bet previous = activeBet;
        activeBet = bet;
        activeInput = null;
        if (previous != null) {
            ViewHolder holder = findHolder(previous);
            if (holder != null) {
                holder.showInput(false);
            }
        }
        if (bet != null) {
            ViewHolder holder = findHolder(bet);
            if (holder != null) {
                holder.showInput(true);
            }
        }
    }

    private void notifyInputChanged(boolean isOn, int position) {
        if (inputChangeListener != null) {
            inputChangeListener.onActiveInputChanged(isOn, position);
        }
    }

    // updates

    public void update(CartHelper.BetsChangedEvent event, boolean removeIfFound) {
        CartHelper.updateBetInAdapter(context, cart, getCartCallback(), this, event, removeIfFound);
        if (activeBet != null && !cart.getBets().contains(activeBet)) {
            setActiveBet(null);
        }
    }

    public void update(Event event) {
        // Here and below the loop walks a copy: updateBet takes the bet out of the cart's list and
        // puts it back.
        for (Bet bet : new ArrayList<>(getBets())) {
            if (bet.getEvent().getId() == event.getId()) {
                bet.setEvent(event);
                cart.updateBet(bet, true);
                redraw(bet);
            }
        }
    }

    /**
     * A line update of one quote: its value, names and param, and whether it is blocked.
     */
    public void update(int eventId, TableEntry entry) {
        for (Bet bet : new ArrayList<>(getBets())) {
            if (bet.getEvent().getId() == eventId && entry.getFactorId() != null
                    && bet.getQuote().getId() == entry.getFactorId()) {
                if (entry.getValue() != null) {
                    setQuoteValue(bet, entry.getValue());
                    bet.getQuote().setCartEventName(entry.getCartEventName());
                    bet.getQuote().setCartQuoteName(entry.getCartQuoteName());
                    bet.getQuote().setParam(entry.getParam());
                    if (entry.getParamValue() != null) {
                        bet.getQuote().setParamValue(entry.getParamValue());
                    }
                }
                bet.getQuote().setBlocked(entry.isBlocked());
                updateAcceptanceStatus(bet);
                cart.updateBet(bet, true);
                redraw(bet);
            }
        }
    }

    /**
     * A coupon check's or a refused coupon's state of one quote.
     */
    public void update(CouponQuoteState state) {
        for (Bet bet : new ArrayList<>(getBets())) {
            if (bet.getEvent().getId() == state.getEventId() && bet.getQuote().getId() == state.getFactorId()) {
                if (state.getValue() != null) {
                    setQuoteValue(bet, state.getValue());
                }
                if (state.getParamValue() != null) {
                    bet.getQuote().setParamValue(state.getParamValue());
                }
                if (state.getParam() != null) {
                    bet.getQuote().setParam(state.getParam());
                }
                bet.getQuote().setBlocked(state.isBlocked());
                updateAcceptanceStatus(bet);
                cart.updateBet(bet, true);
                redraw(bet);
            }
        }
    }

    /**
     * Weighs the quote's change against the user's change settings; a bet with no quote history
     * has nothing to weigh it against.
     */
    private static void updateAcceptanceStatus(Bet bet) {
        if (bet.getTrackerOptions() != null) {
            CartHelper.updateAcceptanceStatus(bet);
        }
    }

    private static void setQuoteValue(Bet bet, double value) {
        bet.getQuote().setValue(value);
        if (bet.getTrackerOptions() != null) {
            bet.getTrackerOptions().setLastQuoteValue(value);
        }
    }

    /**
     * Every bet of the event is marked finished.
     */
    public void expire(int eventId) {
        for (Bet bet : new ArrayList<>(getBets())) {
            if (bet.getEvent().getId() == eventId) {
                bet.setExpired(true);
                cart.updateBet(bet, true);
                if (bet.equals(activeBet)) {
                    setActiveBet(null);
                    notifyInputChanged(false, getBets().indexOf(bet));
                }
                redraw(bet);
            }
        }
    }

    /**
     * Takes every waiting change as accepted.
     */
    public void acceptAllChanges() {
        for (Bet bet : new ArrayList<>(getBets())) {
            bet.acceptChanges();
            cart.updateBet(bet, true);
            redraw(bet);
        }
    }

    /**
     * A shown row is redrawn in place; one not shown is redrawn when it is bound.
     */
    private void redraw(Bet bet) {
        ViewHolder holder = findHolder(bet);
        if (holder != null) {
            holder.draw(bet);
        } else {
            report(bet);
        }
    }

    @Nullable
    private ViewHolder findHolder(Bet bet) {
        int position = getBets().indexOf(bet);
        RecyclerView.ViewHolder holder = position < 0 ? null : holderTracker.getHolder(position);
        return holder instanceof ViewHolder && bet.equals(((ViewHolder) holder).bet) ? (ViewHolder) holder : null;
    }

    /**
     * Tells the acceptance listener of the bet's state where it changed.
     */
    private void report(Bet bet) {
        if (acceptanceListener == null) {
            return;
        }
        boolean blocked = bet.getEvent().isBlocked() || bet.getQuote().isBlocked();
        if (!Boolean.valueOf(blocked).equals(reportedBlocked.put(bet, blocked))) {
            acceptanceListener.onChangeBlocked(bet, blocked);
        }
        if (bet.isExpired() && !Boolean.TRUE.equals(reportedExpired.put(bet, true))) {
            acceptanceListener.onChangeExpired(bet);
        }
        boolean accepted = bet.isAccepted() || bet.isExpired();
        if (!Boolean.valueOf(accepted).equals(reportedAccepted.put(bet, accepted))) {
            acceptanceListener.onChangeAccepted(bet, accepted);
        }
    }

    // adapter

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context.getLayoutInflater().inflate(R.layout.list_item_cart_tablet, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Bet bet = getBets().get(position);
        holder.draw(bet);
        holderTracker.bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return getBets().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView eventNameView;
        final TextView eventScoreView;
        final TextView quoteNameView;
        final TextView quoteValueView;
        final ImageView quoteChangeIndicator;
        final View changeContainer;
        final TextView quoteValueAcceptedView;
        final TextView paramValueView;
        final View expirationIndicator;
        final EmbeddedCurrencyInputLayout amountInput;

        Bet bet;

        ViewHolder(View itemView) {
            super(itemView);
            eventNameView = (TextView) itemView.findViewById(R.id.event_name);
            eventScoreView = (TextView) itemView.findViewById(R.id.event_score);
            quoteNameView = (TextView) itemView.findViewById(R.id.quote_name);
            quoteValueView = (TextView) itemView.findViewById(R.id.quote_value);
            quoteChangeIndicator = (ImageView) itemView.findViewById(R.id.quote_change_indicator);
            changeContainer = itemView.findViewById(R.id.bet_info);
            quoteValueAcceptedView = (TextView) itemView.findViewById(R.id.quote_value_accepted_wrapped);
            paramValueView = (TextView) itemView.findViewById(R.id.param_value);
            expirationIndicator = itemView.findViewById(R.id.quote_removed_notif);
            amountInput = (EmbeddedCurrencyInputLayout) itemView.findViewById(R.id.embedded_amount_input);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick();
                }
            });
            itemView.findViewById(R.id.remove_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRemoveClick();
                }
            });
            itemView.findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAcceptClick();
                }
            });
            amountInput.setListener(new EmbeddedCurrencyInputLayout.Listener() {
                @Override
                public void onExpand() {
                    notifyInputChanged(true, getAdapterPosition());
                }
            });
        }

        void draw(Bet bet) {
            this.bet = bet;
            boolean blocked = bet.getEvent().isBlocked() || bet.getQuote().isBlocked();

            eventNameView.setText(bet.getQuote().getCartEventName());
            eventNameView.setTextColor(ContextCompat.getColor(context,
                    blocked ? R.color.quote_down : android.R.color.black));
            if (!TextUtils.isEmpty(bet.getEvent().getScore()) && !bet.isExpired()) {
                eventScoreView.setText(bet.getEvent().getScore());
                eventScoreView.setVisibility(View.VISIBLE);
            } else {
                eventScoreView.setVisibility(View.GONE);
            }
            quoteNameView.setText(bet.getQuote().getCartQuoteName());

            // The value shown is the accepted one; a change waiting for consent shows beside it.
            double accepted = bet.getTrackerOptions() == null
                    ? bet.getQuote().getValue() : bet.getTrackerOptions().getLastAcceptedQuoteValue();
            double current = bet.getQuote().getValue();
            quoteValueView.setText(bet.isExpired() ? "—" : String.format(Locale.US, "%.2f", accepted));

            boolean waiting = !bet.isAccepted() && !bet.isExpired();
            if (blocked) {
                quoteChangeIndicator.setImageResource(R.drawable.ic_lock);
            } else if (waiting && current > accepted) {
                quoteChangeIndicator.setImageResource(R.drawable.value_up);
            } else if (waiting && current < accepted) {
                quoteChangeIndicator.setImageResource(R.drawable.value_down);
            } else {
                quoteChangeIndicator.setImageResource(android.R.color.transparent);
            }

            if (waiting) {
                quoteValueAcceptedView.setText(bet.isQuoteAccepted() ? ""
                        : String.format(Locale.US, "%.2f → %.2f", accepted, current));
                quoteValueAcceptedView.setTextColor(ContextCompat.getColor(context,
                        current >= accepted ? R.color.quote_up : R.color.quote_down));
                if (bet.isParamAccepted() || bet.getTrackerOptions() == null
                        || bet.getTrackerOptions().getLastAcceptedParamValue() == null) {
                    paramValueView.setVisibility(View.GONE);
                } else {
                    // Params are kept in hundredths: 250 is shown as 2.5.
                    paramValueView.setText(String.format(Locale.US, "%.1f → %.1f",
                            bet.getTrackerOptions().getLastAcceptedParamValue() / 100.0,
                            bet.getQuote().getParamValue() / 100.0));
                    paramValueView.setVisibility(View.VISIBLE);
                }
                changeContainer.setVisibility(View.VISIBLE);
            } else {
                changeContainer.setVisibility(View.GONE);
            }

            expirationIndicator.setVisibility(bet.isExpired() ? View.VISIBLE : View.GONE);
            itemView.setBackgroundColor(ContextCompat.getColor(context, blocked || bet.isExpired()
                    ? R.color.tablet_blocked_quote_background : android.R.color.white));

            boolean active = bet.equals(activeBet) && activeType == CartHelper.BetType.SINGLE;
            if (active && !isBettable(bet)) {
                activeBet = null;
                active = false;
            }
            showInput(active);
            report(bet);
        }

        void showInput(boolean show) {
            if (show) {
                amountInput.setCurrency(MeldalorApplication.getAuthManager().getCurrency());
                amountInput.setVisibility(View.VISIBLE);
                activeInput = new WeakReference<>(amountInput);
            } else {
                amountInput.setVisibility(View.GONE);
                if (getActiveInputField() == amountInput) {
                    activeInput = null;
                }
            }
        }

        /**
         * On the single tab a tap makes the row active, or leaves it when it already is.
         */
        void onRowClick() {
            int position = getAdapterPosition();
            if (activeType != CartHelper.BetType.SINGLE || position == RecyclerView.NO_POSITION
                    || !isBettable(bet)) {
                return;
            }
            if (bet.equals(activeBet)) {
                setActiveBet(null);
                notifyInputChanged(false, position);
            } else {
                setActiveBet(bet);
                notifyInputChanged(true, position);
            }
        }

        void onRemoveClick() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Bet removed = getBets().get(position);
            boolean wasActive = removed.equals(activeBet);
            if (wasActive) {
                setActiveBet(null);
            }
            cart.deleteBet(position);
            reportedAccepted.remove(removed);
            reportedBlocked.remove(removed);
            reportedExpired.remove(removed);
            notifyItemRemoved(position);

            CartCallback callback = getCartCallback();
            if (callback != null) {
                callback.cartBetRemoved(cart, removed);
            }
            if (wasActive) {
                notifyInputChanged(false, position);
            }
            if (cart.getBets().isEmpty()) {
                EventBus.getDefault().post(new CartHelper.CartEmptyEvent(cart));
            }
        }

        void onAcceptClick() {
            if (bet != null) {
                bet.acceptChanges();
                cart.updateBet(bet, true);
                draw(bet);
            }
        }
    }
}

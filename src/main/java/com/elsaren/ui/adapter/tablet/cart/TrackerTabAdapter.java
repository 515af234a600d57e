package com.elsaren.ui.adapter.tablet.cart;

import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.CouponQuoteState;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.TableEntry;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.helper.CartCallback;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.view.recyclerview.WeakHolderTracker;
import com.elsaren.util.Cart;

import java.util.List;
import java.util.Locale;

/**
 * The tablet tracker tab's rows, one per tracked quote: its current value and how far it has
 * moved since tracking began, coloured up, down, unchanged, or blocked and finished. A tap opens
 * the stake keyboard for the quote; the cross stops tracking it.
 */
public class TrackerTabAdapter extends RecyclerView.Adapter<TrackerTabAdapter.ViewHolder> {

    private final FragmentActivity context;
    private final TabletBaseActivity activity;
    private final Cart cart;
    private final WeakHolderTracker holderTracker = new WeakHolderTracker();
    private final WeakHandler handler = new WeakHandler();

    /**
     * @param activity the tablet activity: its cart panel hears of the tracked bets, and its stake
     *                 keyboard takes a tapped quote
     */
    public TrackerTabAdapter(FragmentActivity context, TabletBaseActivity activity) {
        this.context = context;
        this.activity = activity;
        this.cart = MeldalorApplication.getTrackerCart();

        // Posted, so the panel hears of the bets already tracked once it is set up.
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

    private List<Bet> getBets() {
        return cart.getBets();
    }

    public void update(CartHelper.BetsChangedEvent event, boolean removeIfFound) {
        CartHelper.updateBetInAdapter(context, cart, getCartCallback(), this, event, removeIfFound);
    }

    public void update(Event event) {
        for (Bet bet : getBets()) {
            if (bet.getEvent().getId() == event.getId()) {
                bet.setEvent(event);
                cart.updateBet(bet, true);
                redraw(bet);
            }
        }
    }

    public void update(int eventId, TableEntry entry) {
        for (Bet bet : getBets()) {
            if (bet.getEvent().getId() == eventId && entry.getFactorId() != null
                    && bet.getQuote().getId() == entry.getFactorId()) {
                if (entry.getValue() != null) {
                    setQuoteValue(bet, entry.getValue());
                }
                bet.getQuote().setBlocked(entry.isBlocked());
                cart.updateBet(bet, true);
                redraw(bet);
            }
        }
    }

    public void update(CouponQuoteState state) {
        for (Bet bet : getBets()) {
            if (bet.getEvent().getId() == state.getEventId() && bet.getQuote().getId() == state.getFactorId()) {
                if (state.getValue() != null) {
                    setQuoteValue(bet, state.getValue());
                }
                bet.getQuote().setBlocked(state.isBlocked());
                cart.updateBet(bet, true);
                redraw(bet);
            }
        }
    }

    private static void setQuoteValue(Bet bet, double value) {
        bet.getQuote().setValue(value);
        bet.getQuote().setQuote(String.format(Locale.US, "%.2f", value));
        if (bet.getTrackerOptions() != null) {
            bet.getTrackerOptions().setLastQuoteValue(value);
        }
    }

    /**
     * Tracked quotes of a finished event stay, marked finished.
     */
    public void expire(int eventId) {
        for (Bet bet : getBets()) {
            if (bet.getEvent().getId() == eventId) {
                bet.setExpired(true);
                cart.updateBet(bet, true);
                redraw(bet);
            }
        }
    }

    private void redraw(Bet bet) {
        int position = getBets().indexOf(bet);
        RecyclerView.ViewHolder holder = position < 0 ? null : holderTracker.getHolder(position);
        if (holder instanceof ViewHolder && bet.equals(((ViewHolder) holder).bet)) {
            ((ViewHolder) holder).draw(bet);
        } else if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    private static boolean isFinished(Bet bet) {
        return bet.isExpired() || (bet.getTrackerOptions() != null && bet.getTrackerOptions().isFinished());
    }

    /**
     * The value's move since tracking began: "+0.15", "-0.30", or a dash when it has not moved.
     */
    static String formatDelta(double delta) {
        return delta == 0 ? "—" : String.format(Locale.US, delta > 0 ? "+%.2f" : "%.2f", delta);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context.getLayoutInflater().inflate(R.layout.list_item_tracker_tablet, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.draw(getBets().get(position));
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
        final TextView quoteDeltaView;

        Bet bet;

        ViewHolder(View itemView) {
            super(itemView);
            eventNameView = (TextView) itemView.findViewById(R.id.event_name);
            eventScoreView = (TextView) itemView.findViewById(R.id.event_score);
            quoteNameView = (TextView) itemView.findViewById(R.id.quote_name);
            quoteValueView = (TextView) itemView.findViewById(R.id.quote_value);
            quoteDeltaView = (TextView) itemView.findViewById(R.id.quote_delta);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bet != null && !isFinished(bet) && !bet.getQuote().isBlocked()
                            && !bet.getEvent().isBlocked()) {
                        activity.showSingleBetKeyboard(bet);
                    }
                }
            });
            itemView.findViewById(R.id.remove_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Bet removed = getBets().get(position);
                    cart.deleteBet(position);
                    notifyItemRemoved(position);
                    CartCallback callback = getCartCallback();
                    if (callback != null) {
                        callback.cartBetRemoved(cart, removed);
                    }
                }
            });
        }

        void draw(Bet bet) {
            this.bet = bet;
            eventNameView.setText(bet.getEvent().getFullName());
            if (!TextUtils.isEmpty(bet.getEvent().getScore()) && !isFinished(bet)) {
                eventScoreView.setText(bet.getEvent().getScore());
                eventScoreView.setVisibility(View.VISIBLE);
            } else {
                eventScoreView.setVisibility(View.GONE);
            }
            quoteNameView.setText(bet.getQuote().getCartQuoteName());
            quoteValueView.setText(String.format(Locale.US, "%.2f", bet.getQuote().getValue()));

            double delta = bet.getTrackerOptions() == null ? 0
                    : bet.getQuote().getValue() - bet.getTrackerOptions().getOriginalQuoteValue();
            @ColorRes int colorResId;
            if (isFinished(bet)) {
                colorResId = R.color.tracker_quote_finished;
            } else if (bet.getQuote().isBlocked() || bet.getEvent().isBlocked()) {
                colorResId = R.color.tracker_quote_blocked;
            } else if (delta > 0) {
                colorResId = R.color.tracker_quote_up;
            } else if (delta < 0) {
                colorResId = R.color.tracker_quote_down;
            } else {
                colorResId = R.color.tracker_quote_neutral;
            }
            quoteDeltaView.setText(isFinished(bet) ? context.getString(R.string.error_EventIsFinished) : formatDelta(delta));
            quoteDeltaView.setTextColor(ContextCompat.getColor(context, colorResId));
            quoteValueView.setTextColor(ContextCompat.getColor(context, colorResId));
        }
    }
}

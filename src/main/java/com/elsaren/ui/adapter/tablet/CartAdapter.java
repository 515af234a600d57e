/*
 * Backs a RecyclerView of the bets held in the application-wide Cart and draws each bet on a
 * tablet card, tracking quote and parameter changes the user has to accept. Live data comes in
 * through update(Event), update(eventId, TableEntry) and expire. Each of these changes the
 * matching Bet, saves it with cart.updateBet, and then either redraws the holder found in
 * betByContainer or asks the RecyclerView to rebind the row. redrawItem is the one drawing path:
 * it shows timer, score, blocked and expired states, compares current values with the last
 * accepted ones, and reports each state to the ChangesAcceptanceListener. The nested ViewHolder
 * handles remove and accept clicks, the flash animation and the live timer, and QuoteTextView
 * renders a quote name followed by its bold value.
 */
package com.elsaren.ui.adapter.tablet;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.badoo.mobile.util.WeakHandler;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.TableEntry;
import com.elsaren.ui.fragment.helper.CartCallback;
import com.elsaren.ui.fragment.helper.ChangesAcceptanceListener;
import com.elsaren.ui.fragment.helper.TimerCallback;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.view.helper.UpdateAnimatorsPool;
import com.elsaren.util.Cart;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;

public class CartAdapter
    extends RecyclerView.Adapter<CartAdapter.ViewHolder>
    implements CartHelper.Bettable {

    private final FragmentActivity context;
    private final CartCallback callback;
    private final ChangesAcceptanceListener acceptanceListener;
    /**
     * Adapter positions are indices into cart.getBets(). That list is read and changed in place,
     * so every notify call must match a change made to this same list.
     */
    private Cart cart;
    private final WeakHandler handler;
    private final UpdateAnimatorsPool animators;
    /**
     * Maps each holder to the event id of the bet it last drew. Being bidirectional, it lets the
     * update methods find the holder now showing a given event. forcePut in redrawItem keeps both
     * sides unique, so at most one holder is recorded per event id.
     */
    private BiMap<ViewHolder, Integer> betByContainer;

    /**
     * Starts as SINGLE and is exposed to CartHelper through getBetType.
     */
    private CartHelper.BetType activeType = CartHelper.BetType.SINGLE;

    public CartAdapter(final FragmentActivity context, final CartCallback callback,
                       ChangesAcceptanceListener listener, String updateSource) {
        this.context = context;
        this.callback = callback;
        this.acceptanceListener = listener;
        this.cart = MeldalorApplication.getCart();
        this.handler = new WeakHandler();
        this.animators = new UpdateAnimatorsPool(3);
        this.betByContainer = HashBiMap.create();
        // The callback calls for bets already in the cart are posted to the handler rather than
        // made inline, so they run after the constructor has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    for (Bet bet : cart.getBets()) {
                        callback.cartBetAdded(cart, bet);
                    }
                }
            }
        });
    }

    /**
     * In edit mode, a change for a bet already in the cart removes the list entry at the result's
     * position and reports the removal. Otherwise ADDED and REPLACED notify the RecyclerView and
     * the callback, and any other result does nothing.
     */
    public void update(final CartHelper.BetsChangedEvent changes, boolean isEditMode) {
        if (isEditMode && cart.getBets().contains(changes.getResult().getBet())) {
            cart.getBets().remove(changes.getResult().getPosition());
            if (callback != null) {
                callback.cartBetRemoved(cart, changes.getResult().getBet());
            }
        } else {
            switch (changes.getResult()) {
                case ADDED:
                    notifyItemInserted(changes.getResult().getPosition());
                    if (callback != null) {
                        // The added bet is read back from the cart at the reported position, so
                        // the cart must already hold it when this runs.
                        callback.cartBetAdded(cart, cart.getBets().get(changes.getResult().getPosition()));
                    }
                    break;
                case REPLACED:
                    notifyItemChanged(changes.getResult().getPosition());
                    if (callback != null) {
                        // Passes the result's bet first and the bet now stored at that position
                        // second.
                        callback.cartBetReplaced(cart, changes.getResult().getBet(), cart.getBets().get(changes.getResult().getPosition()));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unlike the private update, this loop does not stop at the first match, so every bet of the
     * event is marked expired and saved.
     */
    public void expire(int eventId) {
        for (int i = 0; i < cart.getBets().size(); i++) {
            Bet bet = cart.getBets().get(i);
            if (bet.getEvent().getId() == eventId) {
                bet.setExpired(true);
                cart.updateBet(bet, true);
                BiMap<Integer, ViewHolder> map = betByContainer.inverse();
                // A holder that is bound is redrawn in place without recomputing acceptance. An
                // unbound row gets notifyItemChanged, which rebinds it through bindItem, and that
                // path does recompute acceptance.
                if (map.containsKey(bet.getEvent().getId())) {
                    redrawItem(bet, map.get(bet.getEvent().getId()), false);
                } else {
                    notifyItemChanged(i);
                }
            }
        }
    }

    public void update(Event event) {
        update(event.getId(), event, null);
    }

    public void update(int eventId, TableEntry tableEntry) {
        update(eventId, null, tableEntry);
    }

    /**
     * Walks the bets until the first one whose event id matches, applies the update and then
     * stops, so later bets of the same event are left untouched.
     */
    private void update(int eventId, @Nullable Event event, @Nullable TableEntry tableEntry) {
        int i = 0;
        while (i < cart.getBets().size()) {
            Bet bet = cart.getBets().get(i);
            if (bet.getEvent().getId() == eventId) {
                // Table data is applied only when the bet's quote id equals the entry's factor id.
                // An event-only update skips both the copy and the acceptance check.
                if (tableEntry != null && bet.getQuote().getId() == tableEntry.getFactorId()) {
                    // A null value leaves the value, names and param as they were but still copies
                    // the blocked flag. A null param value keeps the previous one.
                    if (tableEntry.getValue() != null) {
                        bet.getQuote().setValue(tableEntry.getValue());
                        bet.getQuote().setCartEventName(tableEntry.getCartEventName());
                        bet.getQuote().setCartQuoteName(tableEntry.getCartQuoteName());
                        bet.getQuote().setParam(tableEntry.getParam());
                        if (tableEntry.getParamValue() != null) {
                            bet.getQuote().setParamValue(tableEntry.getParamValue());
                        }
                    }
                    bet.getQuote().setBlocked(tableEntry.isBlocked());
                    // Acceptance is recomputed here because the redraw below passes false and
                    // would otherwise show stale acceptance state.
                    updateAcceptanceStatus(bet);
                }
                if (event != null) {
                    bet.setEvent(event);
                }
                cart.updateBet(bet, true);
                BiMap<Integer, ViewHolder> map = betByContainer.inverse();
                if (map.containsKey(bet.getEvent().getId())) {
                    redrawItem(bet, map.get(bet.getEvent().getId()), false);
                } else {
                    notifyItemChanged(i);
                }
                break;
            }
            i++;
        }
    }

    public Cart getCart() {
        return cart;
    }

    public List<Bet> getBets() {
        return cart.getBets();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout params but not attached; RecyclerView
        // attaches it itself.
        return new ViewHolder(context.getLayoutInflater().inflate(R.layout.list_item_cart_tablet_old, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every bind goes through redrawItem with acceptance recomputation turned on.
        holder.bindItem(position);
    }

    @Override
    public int getItemCount() {
        return cart.getBets().size();
    }

    @Override
    public CartHelper.BetType getBetType() {
        return activeType;
    }

    /**
     * Acts only when the type really changes. Switching to SYSTEM with more than 16 bets still
     * sets the type, but it shows a non-cancelable warning: 17 bets show the dialog and 16 do not.
     */
    public void setBetType(CartHelper.BetType type) {
        if (activeType != type) {
            activeType = type;
            if (activeType == CartHelper.BetType.SYSTEM && getBets().size() > 16) {
                new MaterialDialog.Builder(context)
                        .title(R.string.general_Attention)
                        .content(context.getString(R.string.error_SystemMaxBets))
                        .positiveText(R.string.general_Ok)
                        .cancelable(false)
                        .show();
            }
        }
    }

    private Bet getBet(int viewPosition) {
        // The position indexes the cart list directly, so it must be in range of that list.
        return cart.getBets().get(viewPosition);
    }

    /**
     * Decides whether the current quote value and param may stand without the user's approval. If
     * the bet then reports itself accepted, they become the new baseline.
     */
    private void updateAcceptanceStatus(Bet bet) {
        double quoteValue = bet.getQuote().getValue();
        double lastAccepted = bet.getTrackerOptions().getLastAcceptedQuoteValue();
        Integer quoteParamValue = bet.getQuote().getParamValue();
        Integer lastAcceptedQuoteParamValue = bet.getTrackerOptions().getLastAcceptedParamValue();

        BetChangeSettings.ApplyChangesType settings = MeldalorApplication.getAuthManager()
                .getBetChangeSettings().getApplyChangesType();

        // a zero quote marks the bet as expired
        bet.setExpired(bet.isExpired() || quoteValue == 0);

        // Because && binds tighter than ||, the test below reads: equal, or (higher and UP), or
        // ALL. With a last accepted value of 1.85 under UP, 1.90 is accepted and 1.80 is not;
        // under ALL both are accepted.
        boolean isQuoteAccepted = false;

        // verify quote acceptance conditions
        if (quoteValue == lastAccepted
                || (quoteValue > lastAccepted) && settings == BetChangeSettings.ApplyChangesType.UP
                || settings == BetChangeSettings.ApplyChangesType.ALL) {
            isQuoteAccepted = true;
        }

        // A null last accepted param always passes. A null current param fails against a non-null
        // baseline unless the setting is ALL.
        boolean isParamAccepted = false;

        if (lastAcceptedQuoteParamValue == null
                || lastAcceptedQuoteParamValue.equals(quoteParamValue)
                || settings == BetChangeSettings.ApplyChangesType.ALL) {
            isParamAccepted = true;
        }

        bet.setQuoteAccepted(isQuoteAccepted);
        bet.setParamAccepted(isParamAccepted);

        // Moving the baseline only on acceptance means a rejected change keeps being compared with
        // the old value on later updates.
        if (bet.isAccepted()) {
            bet.getTrackerOptions().setLastAcceptedQuoteValue(quoteValue);
            bet.getTrackerOptions().setLastAcceptedParam(quoteParamValue, bet.getQuote().getParam());
        }
    }

    /**
     * Pass updateAcceptanceStatus as true only when the caller has not already recomputed
     * acceptance. The bind path does this, while the update paths do it before calling.
     */
    private void redrawItem(Bet bet, final ViewHolder holder, boolean updateAcceptanceStatus) {
        if (updateAcceptanceStatus) {
            updateAcceptanceStatus(bet);
            cart.updateBet(bet, true);
        }

        // The timer runs only for live, non-expired events that have timer text. It is started
        // with the time elapsed since the last timer update, so it counts from when the timer
        // value was received.
        if (bet.getEvent().isLive() && !TextUtils.isEmpty(bet.getEvent().getTimer()) && !bet.isExpired()) {
            holder.getTimerUpdater().start(
                    bet.getEvent().getTimer(),
                    System.currentTimeMillis() - bet.getEvent().getTimerLastUpdate()
            );
            holder.timer.setVisibility(View.VISIBLE);
            holder.timerIcon.setVisibility(View.VISIBLE);
        } else {
            holder.timer.setVisibility(View.GONE);
            holder.timerIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(bet.getEvent().getScore()) && !bet.isExpired()) {
            holder.eventScoreView.setText(bet.getEvent().getScore());
            holder.eventScoreView.setVisibility(View.VISIBLE);
        } else {
            holder.eventScoreView.setVisibility(View.GONE);
        }

        // Blocked styling is applied first. Expiry below then sets the same blocked background
        // even for a bet that is not blocked.
        if (bet.getEvent().isBlocked() || bet.getQuote().isBlocked()) {
            holder.root.setCardBackgroundColor(ContextCompat.getColor(context, R.color.tablet_blocked_quote_background));
            holder.quoteChangeIndicator.setImageResource(R.drawable.ic_lock);
            holder.eventNameView.setTextColor(ContextCompat.getColor(context, R.color.quote_down));
            holder.quoteTextView.setTextColor(ContextCompat.getColor(context, R.color.semitransparent_black));
            if (acceptanceListener != null) {
                acceptanceListener.onChangeBlocked(bet, true);
            }
        } else {
            holder.root.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            holder.quoteChangeIndicator.setImageResource(android.R.color.transparent);
            holder.eventNameView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            holder.quoteTextView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            if (acceptanceListener != null) {
                acceptanceListener.onChangeBlocked(bet, false);
            }
        }

        if (bet.isExpired()) {
            if (acceptanceListener != null) {
                acceptanceListener.onChangeExpired(bet);
            }
            holder.root.setCardBackgroundColor(ContextCompat.getColor(context, R.color.tablet_blocked_quote_background));
        }

        // Accepted or expired rows hide the change panel. The quote value next to the name is
        // hidden for expired bets.
        if (bet.isAccepted() || bet.isExpired()) {
            holder.changeContainer.setVisibility(View.GONE);
            holder.quoteTextView.showQuoteValue(!bet.isExpired());
            holder.quoteValueAcceptedWrappedView.setVisibility(View.GONE);

            if (acceptanceListener != null) {
                acceptanceListener.onChangeAccepted(bet, true);
            }
        } else {
            // For a pending change, the inline value is shown only when the quote itself was
            // accepted and only the param changed.
            holder.quoteTextView.showQuoteValue(!bet.isExpired() && bet.isQuoteAccepted());
            if (bet.isQuoteAccepted()) {
                holder.quoteChangeContainer.setVisibility(View.GONE);
            } else {
                double oldFactor = bet.getTrackerOptions().getLastAcceptedQuoteValue();
                double newFactor = bet.getQuote().getValue();

                // The flash runs only when this holder already shows this same bet, so a freshly
                // bound holder does not flash. Storing newFactor prevents a second flash for the
                // same value.
                if (bet.equals(holder.bet)) {
                    double quoteValue = bet.getTrackerOptions().getLastQuoteValue();
                    if (quoteValue != newFactor) {
                        holder.blink(quoteValue, newFactor);
                        bet.getTrackerOptions().setLastQuoteValue(newFactor);
                    }
                }

                // Compares the last accepted value with the current one: 1.85 falling to 1.70
                // gives the down color and arrow, and an equal value gives black with no arrow.
                if (oldFactor > newFactor) {
                    holder.quoteValueView.setTextColor(ContextCompat.getColor(context, R.color.quote_down));
                    holder.quoteChangeIndicator.setImageResource(R.drawable.value_down);
                } else if (oldFactor < newFactor) {
                    holder.quoteValueView.setTextColor(ContextCompat.getColor(context, R.color.quote_up));
                    holder.quoteChangeIndicator.setImageResource(R.drawable.value_up);
                } else {
                    holder.quoteValueView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                    holder.quoteChangeIndicator.setImageResource(android.R.color.transparent);
                }

                holder.quoteValueView.setText(String.format(Locale.US, "%.2f", bet.getQuote().getValue()));
                holder.quoteValueAcceptedWrappedView.setVisibility(View.VISIBLE);
                holder.quoteChangeContainer.setVisibility(View.VISIBLE);
            }

            if (bet.isParamAccepted()) {
                holder.paramChangeContainer.setVisibility(View.GONE);
            } else {
                // Param values are held as hundredths, so 250 is shown as "2.5".
                holder.paramValueView.setText(String.format(Locale.US, "%.1f", (double) bet.getQuote().getParamValue() / 100.0));
                holder.paramValueAcceptedView.setText(String.format(Locale.US, "%.1f", (double) bet.getTrackerOptions().getLastAcceptedParamValue() / 100.0));
                holder.paramChangeContainer.setVisibility(View.VISIBLE);
            }

            // The change panel becomes visible only while the bet is still unaccepted, and the
            // listener is told so.
            if (!bet.isAccepted()) {
                holder.changeContainer.setVisibility(View.VISIBLE);
                if (acceptanceListener != null) {
                    acceptanceListener.onChangeAccepted(bet, false);
                }
            }
        }

        holder.expirationIndicator.setVisibility(bet.isExpired() ? View.VISIBLE : View.GONE);

        holder.eventNameView.setText(bet.getQuote().getCartEventName());
        holder.quoteTextView.setQuoteName(bet.getQuote().getCartQuoteName());
        // The inline quote text and the wrapped view always show the last accepted value, while
        // quoteValueView shows the current one.
        holder.quoteTextView.setQuoteValue(
                String.format(Locale.US, "%.2f", bet.getTrackerOptions().getLastAcceptedQuoteValue())
        );
        holder.quoteValueAcceptedWrappedView.setText(
                String.format(Locale.US, "%.2f", bet.getTrackerOptions().getLastAcceptedQuoteValue())
        );

        // Recording the holder last means update paths find it only after it has been drawn.
        // forcePut drops this holder's previous event id and any other holder's claim on this one.
        betByContainer.forcePut(holder, bet.getEvent().getId());
        holder.bet = bet;
    }

    /**
     * TextView whose text is rebuilt as "name  value" each time the name, value, color or value
     * visibility changes. The overridden setTextColor colors only the name span, while initialize
     * keeps the base text color black.
     */
    public static class QuoteTextView extends TextView {

        private final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        private String quoteName;
        private String quoteValue;
        private int textColor = Color.BLACK;
        private boolean showQuoteValue = true;

        public QuoteTextView(Context context) {
            super(context);
            initialize(context);
        }

        public QuoteTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        public QuoteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initialize(context);
        }

        private void initialize(Context context) {
            super.setTextColor(Color.BLACK);
        }

        public String getQuoteName() {
            return quoteName;
        }

        public void setQuoteName(String quoteName) {
            this.quoteName = quoteName;
            update();
        }

        public String getQuoteValue() {
            return quoteValue;
        }

        public void setQuoteValue(String quoteValue) {
            this.quoteValue = quoteValue;
            update();
        }

        @Override
        public void setTextColor(@ColorInt int color) {
            this.textColor = color;
            update();
        }

        public void showQuoteValue(boolean show) {
            this.showQuoteValue = show;
            update();
        }

        /**
         * Null parts become empty strings. For name "Win 1" and value "1.85", the body is "Win 1
         * 1.85" (length 11). The color span covers indices 0 to 5, and the bold span starts at 11
         * - 4 - 1 = 6, so it also covers the second space.
         */
        private void update() {
            if (quoteName == null) {
                quoteName = "";
            }

            if (quoteValue == null) {
                quoteValue = "";
            }

            String body;

            if (showQuoteValue) {
                body = String.format("%s  %s", quoteName, quoteValue);
            } else {
                body = quoteName;
            }

            SpannableStringBuilder span = new SpannableStringBuilder(body);
            CharacterStyle colorSpan = new ForegroundColorSpan(this.textColor);

            if (!TextUtils.isEmpty(quoteName)) {
                span.setSpan(colorSpan, 0, quoteName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (showQuoteValue && !TextUtils.isEmpty(quoteValue)) {
                span.setSpan(boldSpan, body.length() - quoteValue.length() - 1, body.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            setText(span);
        }
    }

    /**
     * An inner class, so it reaches the adapter's cart, callback, handler, animators and getBet.
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder
            implements TimerCallback.TimerUpdatable {

        @Bind(R.id.root) CardView root;
        @Bind(R.id.background) View background;
        @Bind(R.id.event_name) TextView eventNameView;
        @Bind(R.id.event_score) TextView eventScoreView;
        @Bind(R.id.timer_icon) ImageView timerIcon;
        @Bind(R.id.timer) TextView timer;
        @Bind(R.id.bet_info) ViewGroup changeContainer;
        @Bind(R.id.quote_change_container) View quoteChangeContainer;
        @Bind(R.id.param_change_container) View paramChangeContainer;
        @Bind(R.id.quote_value) TextView quoteValueView;
        @Bind(R.id.quote_value_accepted_wrapped) TextView quoteValueAcceptedWrappedView;
        @Bind(R.id.quote_change_indicator) ImageView quoteChangeIndicator;

        @Bind(R.id.quote_text_view) QuoteTextView quoteTextView;

        @Bind(R.id.param_value) TextView paramValueView;
        @Bind(R.id.param_value_accepted) TextView paramValueAcceptedView;
        @Bind(R.id.quote_removed_notif) View expirationIndicator;
        @Bind(R.id.accept_btn) Button acceptButton;

        /**
         * Set at the end of redrawItem. acceptChanges acts on it, and the flash check compares
         * against it.
         */
        private Bet bet;
        /**
         * The running flash animation; it is cleared when the animation ends or is cancelled.
         */
        private Animator animator;
        private TimerCallback.Updater timerUpdater;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick({R.id.remove_btn, R.id.quote_change_indicator})
        public void onRemoveClick() {
            // NO_POSITION means the holder is not currently tied to an item, so the click is
            // ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Bet bet = getBet(position);
            // The adapter position is read once, before the removal shifts later positions.
            cart.deleteBet(position);
            notifyItemRemoved(position);
            if (callback != null) {
                callback.cartBetRemoved(cart, bet);
            }
            // Emptying the cart is announced on the default EventBus after the callback has run.
            if (cart.getBets().isEmpty()) {
                EventBus.getDefault().post(new CartHelper.CartEmptyEvent(cart));
            }
        }

        @OnClick(R.id.accept_btn)
        public void acceptChanges() {
            // Works on the bet this holder last drew. The current value and param become the
            // baseline before the bet is marked accepted and saved.
            bet.getTrackerOptions().setLastAcceptedQuoteValue(bet.getQuote().getValue());
            bet.getTrackerOptions().setLastAcceptedParam(bet.getQuote().getParamValue(), bet.getQuote().getParam());
            bet.setAccepted(true);
            cart.updateBet(bet, true);
            BiMap<Integer, ViewHolder> map = betByContainer.inverse();
            if (map.containsKey(bet.getEvent().getId())) {
                redrawItem(bet, map.get(bet.getEvent().getId()), false);
            } else {
                notifyItemChanged(getAdapterPosition());
            }
        }

        public void bindItem(int position) {
            Bet bet = getBet(position);
            redrawItem(bet, this, true);
        }

        /**
         * An unchanged or higher value counts as a rise. The colored background is then animated
         * by an animator taken from the pool of three created in the constructor.
         */
        public void blink(double oldFactor, double newFactor) {
            if (newFactor >= oldFactor) {
                background.setBackgroundResource(R.color.quote_up);
            } else {
                background.setBackgroundResource(R.color.quote_down);
            }
            animator = animators.obtainForView(background);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animator = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }

        /**
         * Created lazily once per holder on the adapter's handler and reused across rebinds, so
         * starting the timer again restarts the same updater.
         */
        public TimerCallback.Updater getTimerUpdater() {
            if (timerUpdater == null) {
                timerUpdater = TimerCallback.get(handler).create(this);
                timerUpdater.forceUpdates(true);
            }
            return timerUpdater;
        }

        @Override
        public void onTimerUpdate(long timeLeft) {
            // Formats milliseconds as minutes and seconds: 125000 gives "2:05". Minutes are not
            // capped, so 3725000 gives "62:05".
            long seconds = timeLeft / 1000;
            timer.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        }

        @Override
        public void onTimerError(Exception error) {
            // INVISIBLE keeps the layout space, unlike the GONE that redrawItem uses.
            timer.setVisibility(View.INVISIBLE);
            timerIcon.setVisibility(View.INVISIBLE);
        }
    }
}

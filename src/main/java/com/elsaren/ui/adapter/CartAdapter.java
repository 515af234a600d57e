/*
 * Backs the bet cart list, with one row per bet in the shared cart followed by a single footer
 * holding the stake form. The footer appears only while the cart has bets. While bound, the footer
 * subscribes to EventBus and sends bet check requests for the active bet type. It matches each
 * response to its request through a FIFO queue of type ordinals and caches the resulting stake
 * limits per type. A data observer rebinds the list after every change notification and clears
 * that cache, while swipe dismissal stores removed bets with their positions so undo can reinsert
 * them.
 */
package com.elsaren.ui.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.badoo.mobile.util.WeakHandler;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.bets.PlaceBetBody;
import com.elsaren.model.core.MinBet;
import com.elsaren.model.line.Event;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.model.response.CheckBetResponse;
import com.elsaren.model.response.CouponLimitsResponse;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.request.CheckBetRequest;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.activity.ExpressConstructorActivity;
import com.elsaren.ui.activity.MeldalorBaseActivity;
import com.elsaren.ui.adapter.helper.SwipeableAdapter;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.CartFragment;
import com.elsaren.ui.fragment.SignInFragment;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.view.CurrencyInputLayout;
import com.elsaren.ui.view.ExpressConstructorCardView;
import com.elsaren.ui.view.ExpressConstructorSeekBar;
import com.elsaren.ui.view.LineCategoryView;
import com.elsaren.ui.view.QuoteView;
import com.elsaren.ui.view.input.FormInputDialog;
import com.elsaren.util.Cart;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.UiUtil;
import com.elsaren.util.listeners.OnCartBetListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.AbstractViewHolder> implements SwipeableAdapter, CartHelper.Bettable {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    final FragmentActivity context;
    final RequestMaker requestMaker;

    final OnCartBetListener listener;
    /**
     * Supplies the fragment that starts the express constructor; when it throws or yields null the
     * activity starts it instead.
     */
    final Callable<Fragment> fragmentCallable;
    /**
     * Refetched from the application whenever the bet type changes.
     */
    Cart cart;
    private CartHelper.BetType activeType = CartHelper.BetType.SINGLE;
    /**
     * Outcome count for a system bet; -1 until the user picks one, and no SYSTEM check request is
     * sent while it is not positive.
     */
    private int outcomes = -1;
    /**
     * Checked or removed bets mapped to their adapter position at that time, which undo uses as
     * the insert index.
     */
    final Map<Bet, Integer> selectedBets = new HashMap<>();
    /**
     * Stake limits cached per bet type ordinal; an entry stops requestMinAndMax from sending new
     * check requests for that type until it is cleared or forced.
     */
    final Map<Integer, PaymentFacility.Limits> minAndMaxes = new HashMap<>();
    /**
     * Running intersection of the per-bet limits for SINGLE: the highest minimum and the lowest
     * maximum seen since the last reset.
     */
    final PaymentFacility.Limits ordinarBetLimits = new PaymentFacility.Limits();
    /**
     * One entry per outstanding check request, holding the bet type ordinal it was sent for; each
     * response handler polls the oldest entry, so responses are matched to requests in send order.
     */
    final Queue<Integer> requestQueue = new LinkedBlockingQueue<>();
    final WeakHandler handler;
    /**
     * Selection mode: rows show checkboxes and the footer is hidden.
     */
    boolean checkableState = false;
    /**
     * One-shot flag; the next footer bind skips requesting limits and clears it.
     */
    boolean suppressBetChecking = false;
    /**
     * Snapshot of removed bets and their positions for undo; replaced on each removal and emptied
     * on restore or finalize.
     */
    Map<Bet, Integer> betsToRestore;

    /**
     * Kept so the response handlers can trigger a quiet rebind that keeps freshly cached limits.
     */
    BetsObserver recyclerViewObserver;

    /**
     * The currently bound footer, or null once it is recycled.
     */
    @Nullable
    private FooterViewHolder footerViewHolder;

    public CartAdapter(FragmentActivity context, Callable<Fragment> fragmentCallable, RequestMaker requestMaker, OnCartBetListener listener) {
        this.context = context;
        this.fragmentCallable = fragmentCallable;
        this.requestMaker = requestMaker;
        this.listener = listener;

        cart = MeldalorApplication.getCart();
        handler = new WeakHandler();

        // SINGLE limits start wide open so the first response can only narrow them.
        ordinarBetLimits.setMin(0.0d);
        ordinarBetLimits.setMax(Double.MAX_VALUE);

        recyclerViewObserver = new BetsObserver();
        // Every notification this adapter sends passes through BetsObserver, which rebinds the
        // list and may clear the cached limits.
        registerAdapterDataObserver(recyclerViewObserver);
    }

    public Cart getCart() {
        return cart;
    }

    /**
     * Stake and system type saved when the footer is recycled, so the getters below still answer
     * while no footer is bound.
     */
    private double amount;
    private int systemType;

    public double getAmount() {
        return footerViewHolder == null ? amount : footerViewHolder.getAmount();
    }

    public int getSystemType() {
        return footerViewHolder == null ? systemType : footerViewHolder.getSystemType();
    }

    /**
     * A full rebind lets every row toggle its checkbox and the footer re-check whether it is
     * hidden.
     */
    public void setCheckableState(boolean state) {
        checkableState = state;
        notifyDataSetChanged();
    }

    public boolean isCheckableState() {
        return checkableState;
    }

    /**
     * Returns a new list, so callers can change it without touching the selection.
     */
    public List<Bet> getCheckedBets() {
        return new ArrayList<>(selectedBets.keySet());
    }

    /**
     * Moves the selection into the undo snapshot and empties it; the bets are not removed from the
     * cart here.
     */
    public void clearCheckedBets() {
        betsToRestore = new HashMap<>(selectedBets);
        selectedBets.clear();
    }

    /**
     * Builds an undo snapshot of every bet at its current index (three bets give positions 0, 1
     * and 2), then leaves the selection empty; the cart itself is not changed here.
     */
    public void clearAllBets() {
        selectedBets.clear();
        for (int i = 0; i < cart.getBets().size(); i++) {
            Bet bet = cart.getBets().get(i);
            selectedBets.put(bet, i);
        }
        betsToRestore = new HashMap<>(selectedBets);
        selectedBets.clear();
    }

    /**
     * Selects each bet at its index and rebinds so the checkboxes show it.
     */
    public void selectAllBets() {
        selectedBets.clear();
        for (int i = 0; i < cart.getBets().size(); i++) {
            Bet bet = cart.getBets().get(i);
            selectedBets.put(bet, i);
        }
        notifyDataSetChanged();
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractViewHolder holder = null;

        // getItemViewType yields only these two types; any other value returns null.
        switch (viewType) {
            case TYPE_ITEM:
                View v = context.getLayoutInflater().inflate(R.layout.list_item_cart, parent, false);
                holder = new QuoteViewHolder(v);
                break;
            case TYPE_FOOTER:
                v = context.getLayoutInflater().inflate(R.layout.list_item_cart_footer, parent, false);
                holder = new FooterViewHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        // Keeps a reference to the bound footer and subscribes it when it is not already
        // subscribed, because recycling or detaching unsubscribes it.
        if (holder instanceof FooterViewHolder) {
            footerViewHolder = (FooterViewHolder) holder;
            if (!EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().register(holder);
            }
        }
        holder.bindItem(position);
    }

    @Override
    public void onViewRecycled(AbstractViewHolder holder) {
        // Saves stake and system type before dropping the reference, which the getters then fall
        // back to.
        if (holder instanceof FooterViewHolder) {
            if (footerViewHolder != null) {
                amount = footerViewHolder.getAmount();
                systemType = footerViewHolder.getSystemType();
            }
            footerViewHolder = null;
            if (EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().unregister(holder);
            }
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Resubscribes a footer that was unsubscribed when the adapter was detached.
        if (footerViewHolder != null && !EventBus.getDefault().isRegistered(footerViewHolder)) {
            EventBus.getDefault().register(footerViewHolder);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Unsubscribes the footer so it stops reacting to responses while the adapter is detached.
        if (footerViewHolder != null && EventBus.getDefault().isRegistered(footerViewHolder)) {
            EventBus.getDefault().unregister(footerViewHolder);
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // The footer exists only when there are bets: 3 bets give 4 items with the footer at
        // position 3, and an empty cart gives 0.
        return cart.getBets().size() > 0 ? cart.getBets().size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the position right after the last bet; every other position is a bet
        // row.
        return position == cart.getBets().size() && cart.getBets().size() > 0 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onItemDismiss(int viewPosition) {
        // Swipes on the footer are ignored.
        if (getItemViewType(viewPosition) == TYPE_ITEM) {
            Bet bet = getBet(viewPosition);
            cart.deleteBet(bet);
            // The removed bet and its position become the only undo entry through
            // clearCheckedBets, which also drops any earlier selection.
            selectedBets.clear();
            selectedBets.put(bet, viewPosition);
            clearCheckedBets();

            int cartSize = cart.getBets().size();
            // When the last bet goes, the footer disappears too, so the count drops by two and a
            // full refresh is used instead of a single removal.
            if (cartSize > 0) {
                if (activeType == CartHelper.BetType.SYSTEM) {
                    notifyItemChanged(cartSize - 1);
                }
                notifyItemRemoved(viewPosition);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getSwipeDirections(int viewPosition) {
        // Only bet rows can be swiped, and only to the left; 0 disables swiping for the footer.
        return getItemViewType(viewPosition) == TYPE_ITEM ? ItemTouchHelper.LEFT : 0;
    }

    @Override
    public float getSwipeThreshold(int viewPosition) {
        // The row must be dragged three quarters of its width before it counts as dismissed.
        return 0.75f;
    }

    @Override
    public void onDismissedItemsRestore() {
        // Entries are ordered by saved position, so each bet goes back at its original index. With
        // bets removed from 1 and 3, inserting at 1 first restores the shifted row before
        // inserting at 3. The set keeps one entry per position value.
        SortedSet<Map.Entry<Bet, Integer>> betsToRestoreSorted = new TreeSet<>(new Comparator<Map.Entry<Bet, Integer>>() {
            @Override
            public int compare(Map.Entry<Bet, Integer> e1, Map.Entry<Bet, Integer> e2) {
                return e1.getValue().compareTo(e2.getValue());
            }
        });
        betsToRestoreSorted.addAll(betsToRestore.entrySet());
        for (Map.Entry<Bet, Integer> entry : betsToRestoreSorted) {
            Bet bet = entry.getKey();
            int position = entry.getValue();
            // Bets with autobet options go back to the autobet cart rather than the regular cart.
            if (bet.getAutobetOptions() == null) {
                MeldalorApplication.getCart().addBet(bet, position);
            } else {
                MeldalorApplication.getAutobetCart().addBet(bet, position);
            }
        }
        betsToRestore.clear();
        notifyDataSetChanged();
    }

    /**
     * Applies the quote returned by the express constructor to the footer's seek bar, keeping the
     * current quote when the result has no "Quote" extra. Nothing happens when the footer is not
     * currently laid out.
     */
    public void onExpressConstructorFinish(RecyclerView recyclerView, Intent data) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(getItemCount() - 1);
        if (holder instanceof CartAdapter.FooterViewHolder) {
            CartAdapter.FooterViewHolder footer = (CartAdapter.FooterViewHolder) holder;
            double quote = data.getDoubleExtra("Quote", footer.expressConstructorView.getSeekBar().getCurrentQuote());
            footer.expressConstructorView.getSeekBar().setCurrentQuote(quote, false);
        }
    }

    @Override
    public void onDismissedItemsFinalize(Object callback) {
        // The undo window has closed; the snapshot is discarded and the bets stay removed.
        betsToRestore.clear();
    }

    private Bet getBet(int viewPosition) {
        return cart.getBets().get(viewPosition);
    }

    /**
     * Body for a single bet, used for the per-bet SINGLE checks.
     */
    public PlaceBetBody composeRequestBody(Bet bet) {
        return CartHelper.composeRequestBody(bet);
    }

    /**
     * Body for the whole cart under the active type and outcome count, used for EXPRESS and SYSTEM
     * checks.
     */
    public PlaceBetBody composeRequestBody() {
        return CartHelper.composeRequestBody(activeType, cart, outcomes);
    }

    /**
     * Returns the sport header content for a bet row, or null for the footer position.
     */
    private LineCategoryView.Content getTitle(int position) {
        LineCategoryView.Content content = null;
        if (getItemViewType(position) == TYPE_ITEM) {
            Bet bet = getBet(position);
            Event event = bet.getEvent();
            content = new LineCategoryView.Content(event.getSportKind(), event.getSportName());
        }
        return content;
    }

    @Override
    public CartHelper.BetType getBetType() {
        return activeType;
    }

    /**
     * A type change refetches the cart and defers a full rebind through the handler until after
     * this call returns. Choosing SYSTEM with more than 16 bets shows a warning, matching the
     * range in which the footer stays hidden.
     */
    public void setBetType(CartHelper.BetType betType) {
        if (activeType != betType) {
            activeType = betType;
            cart = MeldalorApplication.getCart();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });

            if (activeType == CartHelper.BetType.SYSTEM && cart.getBets().size() > 16) {
                new MaterialDialog.Builder(context)
                        .title(R.string.general_Attention)
                        .content(context.getString(R.string.error_SystemMaxBets))
                        .positiveText(R.string.general_Ok)
                        .cancelable(false).show();
            }
        }
    }

    /**
     * Carries the outcome of coupon placement to the footer; a null list counts as no failures.
     */
    public static class CouponPlacedEvent {
        private List<Coupon> failedCoupons;

        public CouponPlacedEvent(List<Coupon> failedCoupons) {
            this.failedCoupons = failedCoupons;
        }

        public boolean hasFailedCoupons() {
            return failedCoupons != null && failedCoupons.size() > 0;
        }

        public List<Coupon> getFailedCoupons() {
            return failedCoupons;
        }
    }

    /**
     * Carries the outcome of bet placement to the footer; a null list counts as no errors.
     */
    public static class BetsPlacedEvent {
        private List<Bet> betErrors;

        public BetsPlacedEvent(List<Bet> betErrors) {
            this.betErrors = betErrors;
        }

        public boolean hasErrors() {
            return betErrors != null && betErrors.size() > 0;
        }

        public List<Bet> getBetErrors() {
            return betErrors;
        }
    }

    /**
     * Sends every kind of change notification to onDataSetChanged.
     */
    private class BetsObserver extends RecyclerView.AdapterDataObserver {
        /**
         * Bet type ordinal seen at the last notification; a change of type skips one refresh and
         * updates this value.
         */
        private int activeTabLast = activeType.ordinal();

        BetsObserver() {
        }

        @Override
        public void onChanged() {
            super.onChanged();
            onDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            onDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            onDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            onDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            onDataSetChanged();
        }

        private void onDataSetChanged() {
            onDataSetChanged(false);
        }

        /**
         * When the bet type is unchanged and no event is blocked, rebinds the list. The observer
         * unregisters itself first because notifyDataSetChanged would otherwise call onChanged
         * again and recurse. A SessionLoginResponse is posted in every case.
         */
        public void onDataSetChanged(boolean quiet) {
            if (activeType.ordinal() == activeTabLast && !cart.hasBlockedEvents()) {
                unregisterAdapterDataObserver(this);
                // A non-quiet call drops the cached limits so the next footer bind requests new
                // ones; quiet calls come from response handlers that have just stored limits.
                if (!quiet) {
                    minAndMaxes.clear();
                    ordinarBetLimits.setMin(Double.MIN_VALUE);
                    ordinarBetLimits.setMax(Double.MAX_VALUE);
                }
                notifyDataSetChanged();
                registerAdapterDataObserver(this);
            } else {
                activeTabLast = activeType.ordinal();
            }

            EventBus.getDefault().post(new SessionLoginResponse());
        }
    }

    /**
     * Row for one bet, showing the sport header, date, names, quote and selection checkbox.
     */
    public class QuoteViewHolder extends AbstractViewHolder {
        @Bind(R.id.category)
        LineCategoryView category;
        @Bind(R.id.selected_box)
        CheckBox selectedBox;
        @Bind(R.id.event_info)
        ViewGroup eventInfoContainer;
        @Bind(R.id.date)
        TextView date;
        @Bind(R.id.event_name)
        TextView eventName;
        @Bind(R.id.quote_name)
        TextView quoteName;
        @Bind(R.id.quote)
        QuoteView quote;
        @Bind(R.id.ic_block)
        View blockIcon;

        public QuoteViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindItem(final int position) {
            final Bet bet = getBet(position);

            // A sport header shows on the first row and wherever the title text differs from the
            // previous row's, compared by hash code, so consecutive bets of one sport share a
            // single header.
            if (position > 0) {
                LineCategoryView.Content betTitle = getTitle(position);
                LineCategoryView.Content prevBetTitle = getTitle(position - 1);
                if (Math.abs(betTitle.getText().hashCode()) != Math.abs(prevBetTitle.getText().hashCode())) {
                    category.setVisibility(View.VISIBLE);
                    category.setContent(betTitle);
                } else {
                    category.setVisibility(View.GONE);
                }
            } else {
                category.setVisibility(View.VISIBLE);
                category.setContent(getTitle(position));
            }

            date.setText(bet.getEvent().getDate());
            eventName.setText(bet.getQuote().getCartEventName());
            quoteName.setText(bet.getQuote().getCartQuoteName());

            // Blocked events use the locked text color and the lock icon, and lose their click
            // action below.
            if (bet.getEvent().isBlocked()) {
                eventName.setTextColor(ContextCompat.getColor(context, R.color.locked_event_text));
                blockIcon.setVisibility(View.VISIBLE);
            } else {
                eventName.setTextColor(Color.BLACK);
                blockIcon.setVisibility(View.GONE);
            }

            selectedBox.setVisibility(checkableState ? View.VISIBLE : View.GONE);
            // The listener is removed before setChecked; otherwise restoring the state on a
            // recycled view would fire the previous row's listener and change selectedBets.
            selectedBox.setOnCheckedChangeListener(null);
            selectedBox.setChecked(selectedBets.containsKey(bet));
            selectedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Stores the position at bind time, which undo later uses as the insert
                        // index.
                        selectedBets.put(bet, position);
                    } else {
                        selectedBets.remove(bet);
                    }
                }
            });

            if (bet.getEvent().isBlocked()) {
                itemView.setOnClickListener(null);
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BetActivity.startForBet(context, bet, bet.getQuote(), false);
                    }
                });
            }

            // Must run after the date and block icon are set: the info area shows when there is a
            // date or the icon is visible.
            eventInfoContainer.setVisibility(!TextUtils.isEmpty(date.getText().toString())||blockIcon.getVisibility()==View.VISIBLE?View.VISIBLE:View.GONE);

            // The quote view animates only when the displayed quote differs from the bet's current
            // quote.
            if (!TextUtils.equals(quote.getCurrentQuote(), bet.getQuote().getQuote())) {
                quote.updateCurrentQuote(bet.getChange(), quote.getCurrentQuote(), bet.getQuote().getQuote());
            }
        }
    }

    /**
     * Stake form for the whole cart, with bet type controls, limits, possible win and the place
     * and sign-in actions. It shares outcomes, the limit caches and the request queue with the
     * adapter.
     */
    public class FooterViewHolder extends AbstractViewHolder {
        @Bind(R.id.place_bet_placeholder)
        TextView placeBetPlaceholder;
        @Bind(R.id.bet_container)
        View betRoot;
        @Bind(R.id.system_type_container)
        View systemTypeContainer;
        @Bind(R.id.system_type)
        FormInputDialog systemType;
        @Bind(R.id.sum_layout)
        CurrencyInputLayout sumView;
        @Bind(R.id.bet_layout)
        View betContainer;
        @Bind(R.id.sum_k)
        TextView sumK;
        @Bind(R.id.possible_win)
        TextView possibleWin;
        @Bind(R.id.place_bet_button)
        Button placeBetButton;
        @Bind(R.id.auth_layout)
        View authContainer;
        @Bind(R.id.express_constructor_card)
        ExpressConstructorCardView expressConstructorView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            // The footer receives network and input events through EventBus. It is registered
            // while bound and released when recycled or detached.
            EventBus.getDefault().register(this);
        }

        @Override
        public void bindItem(int position) {
            // Hidden but still taking space in selection mode, for SYSTEM outside 3 to 16 bets,
            // and for EXPRESS with fewer than 2 bets; for example, SYSTEM with 2 bets or EXPRESS
            // with 1 bet hides it.
            boolean footerHidden = checkableState ||
                    activeType == CartHelper.BetType.SYSTEM && (cart.getBets().size() < 3 || cart.getBets().size() > 16) ||
                    activeType == CartHelper.BetType.EXPRESS && cart.getBets().size() < 2;
            if (footerHidden) {
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                // SINGLE with several bets shows only a placeholder instead of the stake form;
                // SINGLE with one bet falls through to the form.
                if (activeType == CartHelper.BetType.SINGLE && cart.getBets().size() > 1) {
                    placeBetPlaceholder.setVisibility(View.VISIBLE);
                    betRoot.setVisibility(View.GONE);
                } else {

                    // Any bet with line type live_line keeps the express constructor hidden.
                    boolean hasLiveQuote = false;
                    for (Bet bet : cart.getBets()) {
                        hasLiveQuote = hasLiveQuote || "live_line".equals(bet.getLineType());
                    }
                    if (!hasLiveQuote && (activeType == CartHelper.BetType.SINGLE || activeType == CartHelper.BetType.EXPRESS) && MeldalorApplication.getHostCatalog().isExpressConstructorEnabled(context)) {
                        expressConstructorView.setVisibility(View.VISIBLE);
                        expressConstructorView.setMinMax(cart.getBets());
                        expressConstructorView.setQuotePickerListener(new ExpressConstructorSeekBar.QuotePickerListener() {
                            @Override
                            public void onQuotePicking() {

                            }

                            @Override
                            public void onQuotePicked(double quote) {
                                // Request code 33 identifies the constructor result, whose "Quote"
                                // extra is what onExpressConstructorFinish reads.
                                Intent intent = ExpressConstructorActivity.createIntent(context, new ArrayList<>(cart.getBets()), quote);

                                Fragment fragment = null;
                                // A failing callable is logged and treated like no fragment, so
                                // the activity starts the constructor.
                                try {
                                    fragment = fragmentCallable.call();
                                } catch (Exception e) {
                                    DeviceInfoUtils.logException(e);
                                }

                                if (expressConstructorView == null) {
                                    if (fragment == null) {
                                        context.startActivityForResult(intent, 33);
                                    } else {
                                        fragment.startActivityForResult(intent, 33);
                                    }
                                } else {
                                    // The seek bar is shared with the new activity as a scene
                                    // transition element.
                                    ActivityOptionsCompat options =
                                            ActivityOptionsCompat.makeSceneTransitionAnimation(context, Pair.create(expressConstructorView.getSeekBar(), context.getString(R.string.transition_express_seekbar)));
                                    if (fragment == null) {
                                        ActivityCompat.startActivityForResult(context, intent, 33, options.toBundle());
                                    } else {
                                        fragment.startActivityForResult(intent, 33, options.toBundle());
                                    }
                                }

                            }
                        });
                    } else {
                        expressConstructorView.setVisibility(View.GONE);
                    }

                    placeBetPlaceholder.setVisibility(View.GONE);
                    betRoot.setVisibility(View.VISIBLE);

                    // Signed out: only the sign-in prompt is shown.
                    if (MeldalorApplication.getAuthManager().getAuth() == null) {
                        sumView.setVisibility(View.GONE);
                        betContainer.setVisibility(View.GONE);
                        authContainer.setVisibility(View.VISIBLE);
                        systemTypeContainer.setVisibility(View.GONE);
                        systemType.setVisibility(View.GONE);
                    } else {
                        sumView.setVisibility(View.VISIBLE);
                        betContainer.setVisibility(View.VISIBLE);
                        authContainer.setVisibility(View.GONE);

                        if (activeType == CartHelper.BetType.EXPRESS) {
                            possibleWin.setVisibility(View.VISIBLE);
                            sumK.setVisibility(View.VISIBLE);
                            // Overall odds always use a dot separator and two decimals, e.g. 3.456
                            // shows as 3.46.
                            sumK.setText(context.getString(R.string.string_OverallOdds) + ": " + String.format(Locale.US, "%.2f", cart.getSumK()));
                            updatePossibleWin(sumView.getValue());
                        } else {
                            possibleWin.setVisibility(View.GONE);
                            sumK.setVisibility(View.GONE);
                        }
                        if (activeType == CartHelper.BetType.SYSTEM) {
                            systemTypeContainer.setVisibility(View.VISIBLE);
                            refreshOutcomes();
                            systemType.setVisibility(View.VISIBLE);
                        } else {
                            systemTypeContainer.setVisibility(View.GONE);
                            systemType.setVisibility(View.GONE);
                        }
                        placeBetButton.setText(R.string.string_PlaceBet);

                        sumView.setCurrency(MeldalorApplication.getAuthManager().getCurrency());
                        // Skips the limit request once after an error or a failed placement,
                        // keeping the limits already on the input.
                        if (suppressBetChecking) {
                            suppressBetChecking = false;
                        } else {
                            sumView.setLimits(requestMinAndMax(false));
                        }
                        // Enables the button only when the current stake is within the input's
                        // limits.
                        resetPlaceBetButton(sumView.withinLimits());
                    }
                }
            }
        }

        @OnClick(R.id.system_type)
        public void onSystemTypeClick() {
            // System types run from 2 up to one less than the bet count: 4 bets offer 2/4 and 3/4.
            // With 2 or fewer bets nothing opens.
            if (cart.getBets().size() > 2) {
                final List<String> systemTypes = new ArrayList<>();
                for (int i = 2; i < cart.getBets().size(); i++) {
                    systemTypes.add(String.format("%d/%d", i, cart.getBets().size()));
                }

                new AlertDialog.Builder(context)
                        .setAdapter(new ArrayAdapter<>(context, R.layout.dialog_list_item, systemTypes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String sysType = systemTypes.get(which);
                                // Takes the number before the slash; a new value forces a limit
                                // request, whose result arrives through the response handlers.
                                int newOutcomes = Integer.parseInt(sysType.split("[/]")[0]);
                                if (outcomes!=newOutcomes){
                                    outcomes = newOutcomes;
                                    requestMinAndMax(true);
                                }
                                systemType.setText(sysType);
                                dialog.dismiss();
                            }
                        }).show();
            }
        }

        private void refreshOutcomes() {
            // Clamps outcomes after bets were removed: outcomes 4 with 4 bets becomes 3 and shows
            // 3/4. A value of -1 or 0 leaves the text as it is.
            if (outcomes > cart.getBets().size() - 1) {
                outcomes = cart.getBets().size() - 1;
            }
            if (outcomes > 0) {
                systemType.setText(String.format("%d/%d", outcomes, cart.getBets().size()));
            }
        }

        public double getAmount() {
            return sumView.getValue();
        }

        /**
         * Parses the number before the slash, e.g. 3/5 gives 3; text without a leading number
         * gives 0.
         */
        public int getSystemType() {
            int systemTypeValue = 0;
            try {
                systemTypeValue = Integer.valueOf(systemType.getText().toString().split("/")[0]);
            } catch (NumberFormatException e) {
                // ignore
            }

            return systemTypeValue;
        }

        @OnClick(R.id.place_bet_button)
        public void placeBet() {
            UiUtil.hideKeyboard(context);

            int system = 0;
            try {
                // Only SYSTEM needs a system count; other types send 0, and text that cannot be
                // parsed shows a warning and places nothing.
                if (activeType == CartHelper.BetType.SYSTEM) {
                    system = Integer.valueOf(systemType.getText().toString().split("/")[0]);
                }
            } catch (NumberFormatException e) {
                new MaterialDialog.Builder(context)
                        .title(R.string.general_Attention)
                        .content(R.string.error_SystemTypeNotProvided)
                        .positiveText(R.string.general_Ok)
                        .cancelable(false).show();

                return;
            }

            // Coupons are built from the cart, type, system count and current stake and handed to
            // the listener.
            List<Coupon> coupons = CartHelper.composeCoupons(cart, activeType, system, getAmount());
            listener.onBetPlace(coupons);
        }

        @OnClick(R.id.auth_button)
        public void onAuthClicked() {
            BaseSpiceFragment signInFragment = new SignInFragment();

            // With an empty back stack, the sign-in screen replaces the container and is given the
            // cart fragment class as its target. Otherwise it is added over the hidden current
            // fragment on the back stack, so back returns to it.
            if (context.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                signInFragment.setTargetFragmentClass(CartFragment.class.getCanonicalName());

                context.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, signInFragment)
                        .commit();

                if (context instanceof MeldalorBaseActivity) {
                    ((MeldalorBaseActivity) context).reset(signInFragment);
                }
            } else {
                context.getSupportFragmentManager()
                        .beginTransaction()
                        .hide(context.getSupportFragmentManager().findFragmentById(R.id.container))
                        .add(R.id.container, new SignInFragment())
                        .addToBackStack(null)
                        .commit();
            }
        }

        /**
         * Returns the limits to apply now and, when needed, sends check requests whose responses
         * fill in the final limits. A cached entry for the active type is returned unless force is
         * set. Otherwise the minimum comes from MinBet: a per-cart value for SINGLE, and the
         * overall odds with 2 or 3 for EXPRESS and SYSTEM.
         */
        private PaymentFacility.Limits requestMinAndMax(boolean force) {

            final PaymentFacility.Limits result;
            if (minAndMaxes.containsKey(activeType.ordinal()) && !force) {
                result = minAndMaxes.get(activeType.ordinal());
            } else {
                result = new PaymentFacility.Limits();
                double minSum = 0;
                MinBet minBet = MeldalorApplication.getAuthManager().getMinBet();
                if (minBet != null) {
                    switch (activeType) {
                        case SINGLE:
                            minSum = minBet.getMinSingleSum(cart);
                            break;
                        case EXPRESS:
                            minSum = minBet.getMinBetSum(cart.getSumK(), 2);
                            break;
                        case SYSTEM:
                            minSum = minBet.getMinBetSum(cart.getSumK(), 3);
                            break;
                        default:
                            break;
                    }

                    result.setMin(minSum);
                    result.setCurrency(MeldalorApplication.getAuthManager().getCurrency());
                }
                // SYSTEM sends nothing until an outcome count is chosen, and then the result is
                // not cached either. The result is cached before any response arrives, so repeated
                // binds do not resend. SINGLE sends one request per bet with one queue entry each,
                // so 3 bets queue 3 entries; other types send one request for the whole cart.
                if (activeType != CartHelper.BetType.SYSTEM || outcomes > 0) {
                    sumView.setLoading(true);
                    if (activeType == CartHelper.BetType.SINGLE) {
                        for (Bet cartBet : cart.getBets()) {
                            requestQueue.add(activeType.ordinal());
                            minAndMaxes.put(activeType.ordinal(), result);
                            requestMaker.makeRequest(new CheckBetRequest(composeRequestBody(cartBet)));
                        }
                    } else {
                        requestQueue.add(activeType.ordinal());
                        minAndMaxes.put(activeType.ordinal(), result);
                        requestMaker.makeRequest(new CheckBetRequest(composeRequestBody()));

                    }
                }
            }
            return result;
        }

        private void updatePossibleWin(double sum) {
            if (possibleWin.getVisibility() == View.VISIBLE) {
                try {
                    // Possible win is stake times overall odds, e.g. 100 at 2.5 gives 250; a
                    // formatting failure leaves the previous text.
                    double possibleWinValue = sum * cart.getSumK();
                    possibleWin.setText(context.getString(R.string.string_PossibleWin) + ": " + CurrencyUtils.format(possibleWinValue, MeldalorApplication.getAuthManager().getCurrency()));
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        /**
         * Each change to the stake input updates the possible win and the button state.
         */
        public void onEvent(CurrencyInputLayout.Value value) {
            updatePossibleWin(value.getValue());
            resetPlaceBetButton(value.withinLimits());
        }

        private void resetPlaceBetButton(boolean hasValue) {
            // SYSTEM also needs a chosen system type before the button is enabled.
            if (activeType == CartHelper.BetType.SYSTEM) {
                hasValue = hasValue && !TextUtils.isEmpty(systemType.getText().toString());
            }
            placeBetButton.setEnabled(hasValue);
        }

        /**
         * Matches the response to the oldest queued request and ignores it when nothing is queued;
         * the currency falls back to the account currency.
         */
        public void onEvent(CheckBetResponse response) {
            double minBetSum = response.getMinSum();
            double maxBetSum = response.getMaxSum();
            String currency = response.getCurrency();
            if (currency == null) {
                currency = MeldalorApplication.getAuthManager().getCurrency();
            }

            Integer tabOrdinal = requestQueue.poll();
            if (tabOrdinal == null) {
                return;
            }
            // For SINGLE each per-bet response narrows the shared limits, so [10, 500] and then
            // [20, 300] give [20, 300]. They are applied only once the queue is empty, after the
            // last outstanding response.
            if (activeType.ordinal() == tabOrdinal && tabOrdinal == CartHelper.BetType.SINGLE.ordinal()) {
                if (minBetSum > ordinarBetLimits.getMin()) {
                    ordinarBetLimits.setMin(minBetSum);
                }
                if (maxBetSum < ordinarBetLimits.getMax()) {
                    ordinarBetLimits.setMax(maxBetSum);
                }
                ordinarBetLimits.setCurrency(currency);
                if (requestQueue.isEmpty()) {
                    sumView.setLoading(false);
                    cart.unblockEvents();
                    sumView.setLimits(ordinarBetLimits.getMin(), ordinarBetLimits.getMax(), ordinarBetLimits.getCurrency());
                    minAndMaxes.put(tabOrdinal, ordinarBetLimits);
                    placeBetButton.setEnabled(sumView.withinLimits());
                    // The quiet rebind keeps the limits just cached.
                    recyclerViewObserver.onDataSetChanged(true);
                }
            } else {
                // Other types take the response limits directly and cache what the input now
                // holds.
                sumView.setLoading(false);
                cart.unblockEvents();
                sumView.setLimits(minBetSum, maxBetSum, currency);
                minAndMaxes.put(tabOrdinal, sumView.getLimits());
                placeBetButton.setEnabled(sumView.withinLimits());
                recyclerViewObserver.onDataSetChanged(true);
            }
        }

        /**
         * Same flow as the CheckBetResponse handler, except that the currency always comes from
         * the account.
         */
        public void onEvent(CouponLimitsResponse response) {
            double minBetSum = response.getMin();
            double maxBetSum = response.getMax();
            String currency = MeldalorApplication.getAuthManager().getCurrency();

            int tabOrdinal = requestQueue.poll();
            if (activeType.ordinal() == tabOrdinal && tabOrdinal == CartHelper.BetType.SINGLE.ordinal()) {
                if (minBetSum > ordinarBetLimits.getMin()) {
                    ordinarBetLimits.setMin(minBetSum);
                }
                if (maxBetSum < ordinarBetLimits.getMax()) {
                    ordinarBetLimits.setMax(maxBetSum);
                }
                ordinarBetLimits.setCurrency(currency);
                if (requestQueue.isEmpty()) {
                    sumView.setLoading(false);
                    cart.unblockEvents();
                    sumView.setLimits(ordinarBetLimits.getMin(), ordinarBetLimits.getMax(), ordinarBetLimits.getCurrency());
                    minAndMaxes.put(tabOrdinal, ordinarBetLimits);
                    placeBetButton.setEnabled(sumView.withinLimits());
                    recyclerViewObserver.onDataSetChanged(true);
                }
            } else {
                sumView.setLoading(false);
                cart.unblockEvents();
                sumView.setLimits(minBetSum, maxBetSum, currency);
                minAndMaxes.put(tabOrdinal, sumView.getLimits());
                placeBetButton.setEnabled(sumView.withinLimits());
                recyclerViewObserver.onDataSetChanged(true);
            }
        }

        public void onEvent(com.elsaren.model.core.Error error) {
            // Error ids 4, 87 and 676 keep the input's current limits and cache them for the
            // queued type. Any other error clears the limits, enables the button and skips the
            // next limit request.
            Integer tab = requestQueue.poll();
            if (error.getId() == 4 || error.getId() == 87 || error.getId() == 676) {
                minAndMaxes.put(tab, sumView.getLimits());
            } else {
                sumView.setLimits();
                placeBetButton.setEnabled(true);
                suppressBetChecking = true;
            }
            sumView.setLoading(false);

            EventBus.getDefault().post(new SessionLoginResponse());
        }

        /**
         * After placement the footer rebinds; with errors, that rebind keeps the current limits
         * instead of requesting new ones.
         */
        public void onEvent(BetsPlacedEvent event) {
            EventBus.getDefault().post(new SessionLoginResponse());
            if (event.hasErrors()) {
                suppressBetChecking = true;
            }
            notifyDataSetChanged();
        }

        public void onEvent(CouponPlacedEvent event) {
            EventBus.getDefault().post(new SessionLoginResponse());
            if (event.hasFailedCoupons()) {
                suppressBetChecking = true;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Binds the annotated fields in the constructor, so subclasses can use them from bindItem on.
     */
    public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        public AbstractViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            this.itemView = itemView;
        }

        public abstract void bindItem(int position);
    }
}

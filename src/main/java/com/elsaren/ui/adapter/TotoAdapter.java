/*
 * Drives a list of toto games in which each game row offers the outcomes 1, X and 2 as checkboxes.
 * Rows are grouped under tournament headers and, on phones only, followed by one footer row with
 * the stake input and the place and save buttons. Selections live in wrappers, one bitmask per
 * game index; the checkbox listeners update it and recompute outcomes, the number of bet
 * combinations. Every change goes through notifyBetChanged: on tablets it posts the shared
 * betChangedEvent on EventBus, and on phones it rebinds the footer, which renders that same event
 * itself. showCoupon swaps in an autobet coupon's selections and restores the backed-up ones on
 * null, while makeBet packs the selections into three bitmasks for placeCallback.
 */
package com.elsaren.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.TotoBet;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.toto_autobet.TotoAutobetResponse;
import com.elsaren.ui.fragment.SignInFragment;
import com.elsaren.ui.fragment.helper.commons.TotoHelper;
import com.elsaren.ui.view.CurrencyInputLayout;
import com.elsaren.ui.view.LineCategoryView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.StickyHeadersManager;
import com.elsaren.util.UiUtil;
import com.elsaren.util.listeners.TotoAutobetCallback;
import com.elsaren.util.listeners.TotoPlaceCallback;
import com.meldalor.sdk.superexpress.model.SuperexpressCoupon;
import com.meldalor.sdk.superexpress.response.SuperexpressResponse;
import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class TotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; TYPE_FOOTER only occurs on phones.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Each outcome is a separate bit, so one game's state can hold any mix from 0 (nothing chosen)
     * to 7 (all three chosen).
     */
    private static final int BET_1 = 1;
    private static final int BET_X = 1 << 1;
    private static final int BET_2 = 1 << 2;

    private final FragmentActivity context;
    private final TotoAutobetCallback autobetCallback;
    private final SuperexpressResponse response;
    private final TotoPlaceCallback placeCallback;

    /**
     * Maps positions in the joined list of headers and games to game positions, and says which
     * joined positions are headers.
     */
    private final StickyHeadersManager<SuperexpressResponse.Game, LineCategoryView.Content> stickyHeadersManager;
    private boolean loading;

    private TotoAutobetResponse.Coupon coupon;
    /**
     * Keyed by game index, meaning the position without headers. It is a TreeMap, so iteration
     * runs in ascending game order.
     */
    private Map<Integer, TotoBetWrapper> wrappers;
    /**
     * Copies of the normal selections taken on entering coupon mode, put back by showCoupon(null).
     */
    private Map<Integer, TotoBetWrapper> wrappersRetained;

    // set once the stake input has been focused; the footer then keeps the entered stake on rebind
    private boolean shouldRetainStake;

    /**
     * The input of the footer that was bound last.
     */
    private CurrencyInputLayout sumView;

    private DateFormat fromServer;
    private DateFormat toUi;
    /**
     * Product of the number of chosen outcomes over all games; 0 when some game has none chosen.
     */
    private int outcomes;

    /**
     * A single instance reused for every post and every footer render; its fields are refreshed
     * before each use.
     */
    private TotoHelper.BetChangedEvent betChangedEvent;

    public TotoAdapter(FragmentActivity context, SuperexpressResponse loader, TotoAutobetCallback autobetCallback, TotoPlaceCallback placeCallback) {
        this.context = context;
        this.response = loader;
        wrappers = new TreeMap<>();
        this.placeCallback = placeCallback;
        this.autobetCallback = autobetCallback;
        outcomes = 1;
        fromServer = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        toUi = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        loading = false;
        betChangedEvent = new TotoHelper.BetChangedEvent();
        stickyHeadersManager = new StickyHeadersManager<SuperexpressResponse.Game, LineCategoryView.Content>(loader.getGames()) {
            @Override
            protected LineCategoryView.Content composeHeader(SuperexpressResponse.Game attrs) {
                // A header is built from a game's discipline id and tournament name.
                return new LineCategoryView.Content(attrs.getDisciplineId(), attrs.getTournamentName());
            }

            @Override
            protected boolean areHeadersEqual(LineCategoryView.Content o1, LineCategoryView.Content o2) {
                // Headers are compared by text alone, so the discipline id plays no part in
                // whether two headers are equal.
                return o1.getText().equals(o2.getText());
            }
        };

        // Every game starts with an empty wrapper (state 0), so allBetsSet is false until each
        // game has a choice.
        for (int i = 0; i < loader.getGames().size(); i++) {
            wrappers.put(i, new TotoBetWrapper());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type that getItemViewType never returns.
        RecyclerView.ViewHolder vh = null;
        View v;
        switch (viewType) {
            case TYPE_ITEM:
                v = context.getLayoutInflater().inflate(R.layout.list_item_toto, parent, false);
                vh = new ViewHolder(v);
                break;
            case TYPE_HEADER:
                v = context.getLayoutInflater().inflate(R.layout.list_item_event_header, parent, false);
                vh = new HeaderViewHolder(v);
                break;
            case TYPE_FOOTER:
                v = context.getLayoutInflater().inflate(R.layout.list_item_toto_footer, parent, false);
                vh = new FooterViewHolder(v);
                break;
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // On phones the extra last row added by getItemCount is the footer; every other position
        // is classified by stickyHeadersManager.
        if (!DeviceInfoUtils.isTablet(context) && position == getItemCount() - 1) {
            type = TYPE_FOOTER;
        } else {
            type = stickyHeadersManager.isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder kind binds itself from the joined-list position.
        if (holder instanceof ViewHolder) {
            ViewHolder h = (ViewHolder) holder;
            h.bindItem(position);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            h.bindItem(position);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder h = (FooterViewHolder) holder;
            h.bindItem(position);
        }
    }

    private String convertEventDate(String input) {
        String result = input;

        // The input is parsed with the yyyy.MM.dd HH:mm server pattern; if parsing throws, the
        // catch keeps the input text unchanged as the result.
        try {
            Date date = fromServer.parse(input);
            Calendar now = Calendar.getInstance();
            Calendar d = Calendar.getInstance();
            d.setTime(date);

            if (now.get(Calendar.DAY_OF_MONTH) == d.get(Calendar.DAY_OF_MONTH) && now.get(Calendar.MONTH) == d.get(Calendar.MONTH)) {
                // Today gives the Today and At strings followed by the time; any other day gives
                // day and month name in the default locale, then At and the time.
                result = context.getString(R.string.general_Today) + " " + context.getString(R.string.general_At) + " " + new SimpleDateFormat("HH:mm").format(date);
            } else {
                result = new SimpleDateFormat("d MMMM").format(date) + " " + context.getString(R.string.general_At) + " " + new SimpleDateFormat("HH:mm").format(date);
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    @Override
    public int getItemCount() {
        // This count covers headers and games; phones add one row for the footer.
        int count = stickyHeadersManager.getItemCount();
        return count + (DeviceInfoUtils.isTablet(context) ? 0 : 1);
    }

    public SuperexpressResponse getResponse() {
        return response;
    }

    public void setLoading(boolean loading) {
        // Notifies only when the value really changes, which avoids extra footer rebinds or posts.
        if (this.loading != loading) {
            this.loading = loading;
            notifyBetChanged();
        }
    }

    public void randomizeBets() {
        // Seeded from the clock, so each call gives a different draw.
        Random random = new Random(System.currentTimeMillis());

        for (int positionInJoinedList = 0; positionInJoinedList < stickyHeadersManager.getItemCount(); positionInJoinedList++) {
            if (stickyHeadersManager.isHeader(positionInJoinedList)) {
                continue;
            }

            int position = stickyHeadersManager.getItemPosition(positionInJoinedList); // real position, without headers
            TotoBetWrapper betWrapper = wrappers.get(position);
            // 2 to the power of 0, 1 or 2 is 1, 2 or 4, so exactly one of BET_1, BET_X or BET_2 is
            // set and any earlier multi-choice is replaced; a draw of 2 gives 4, which is BET_2.
            betWrapper.state = (int) Math.pow(2, random.nextInt(3));

            // The row is rebound so its checkboxes show the new state.
            notifyItemChanged(positionInJoinedList);
        }

        // With one outcome per game, the combination count is 1.
        outcomes = 1;
        notifyBetChanged();
    }

    public void showCoupon(@Nullable TotoAutobetResponse.Coupon coupon) {
        if (coupon == null) {
            if (wrappersRetained != null) {
                // Restoring uses put, so retained entries overwrite current ones, while a key
                // missing from the backup keeps its current wrapper.
                for (Map.Entry<Integer, TotoBetWrapper> entry : wrappersRetained.entrySet()) {
                    wrappers.put(entry.getKey(), entry.getValue());
                }
            }
        } else {
            // Because this.coupon is updated only further down, a switch from one coupon to
            // another skips the backup and keeps the selections from before the first coupon.
            if (this.coupon == null) { // backup all bets displayed when switching to a coupon
                if (wrappersRetained == null) {
                    wrappersRetained = new HashMap<>();
                } else {
                    wrappersRetained.clear();
                }
                for (Map.Entry<Integer, TotoBetWrapper> entry : wrappers.entrySet()) {
                    // The copy constructor makes separate wrappers, so checkbox changes while a
                    // coupon is shown leave the backup as it was.
                    wrappersRetained.put(entry.getKey(), new TotoBetWrapper(entry.getValue()));
                }
            }

            // A coupon without bets leaves the current selections in place.
            if (coupon.getBets() != null && !coupon.getBets().isEmpty()) {
                wrappers.clear();

                // set saved bets
                for (TotoAutobetResponse.Bet bet : coupon.getBets()) {
                    TotoBetWrapper wrapper = new TotoBetWrapper();
                    // A saved string such as 1X becomes state 1 + 2 = 3.
                    wrapper.add(bet.getBet());

                    // Keys come from the bet numbers, so only games named in the coupon get a
                    // wrapper.
                    wrappers.put(bet.getNumber(), wrapper);
                }
            }
        }

        this.coupon = coupon;

        // Tablets have no footer, so the event is posted explicitly; on phones
        // notifyDataSetChanged rebinds the footer anyway.
        if (DeviceInfoUtils.isTablet(context)) {
            notifyBetChanged();
        }

        notifyDataSetChanged();
    }

    private boolean allBetsSet() {
        // Returns false at the first game with no outcome chosen; an empty map gives true.
        boolean allBetsSet = true;
        for (TotoBetWrapper betWrapper : wrappers.values()) {
            if (betWrapper.state == 0) {
                allBetsSet = false;
                break;
            }
        }

        return allBetsSet;
    }

    private void notifyBetChanged() {
        if (DeviceInfoUtils.isTablet(context)) {
            // The shared event is filled with the current loading flag, completeness and outcome
            // count before it is posted.
            betChangedEvent.setLoading(loading);
            betChangedEvent.setAllBetsSet(allBetsSet());
            betChangedEvent.setOutcomes(outcomes);

            EventBus.getDefault().post(betChangedEvent);
        } else {
            // Rebinds the footer, whose bindItem reads the same three values and renders them.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private List<TotoBet> composeBetsToPlace() {
        List<TotoBet> result = new ArrayList<>();

        for (Iterator<Integer> iterator = wrappers.keySet().iterator(); iterator.hasNext(); ) {
            int key = iterator.next();
            TotoBet bet = wrappers.get(key).getBet(key);
            if (bet.getBet().isEmpty()) {
                Toast.makeText(context, "Заполните все события", Toast.LENGTH_SHORT).show();
                result = null;
                break;
            }

            result.add(bet);
        }

        return result;
    }

    public void makeBet(double sum) {
        // A zero or negative stake shows a toast, and nothing is placed.
        if (sum <= 0) {
            Toast.makeText(context, "Введите корректную сумму", Toast.LENGTH_SHORT).show();
            return;
        }

        // One bitmask per outcome, with bit k set when game k has that outcome chosen.
        int win1 = 0;
        int win2 = 0;
        int tie = 0;

        for (Map.Entry<Integer, TotoBetWrapper> entry : wrappers.entrySet()) {
            int key = entry.getKey();
            int state = entry.getValue().getState();
            if ((state & BET_1) > 0) {
                // For example, game 0 with state 3 and game 2 with state 4 give win1 = 1, tie = 1
                // and win2 = 4.
                win1 |= (int) Math.pow(2, key);
            }
            if ((state & BET_X) > 0) {
                tie |= (int) Math.pow(2, key);
            }
            if ((state & BET_2) > 0) {
                win2 |= (int) Math.pow(2, key);
            }
        }

        // Placing is left to placeCallback; this method only builds the coupon from the toto id,
        // the stake and the three masks.
        SuperexpressCoupon coupon = new SuperexpressCoupon(response.getTotoId(), sum, win1, tie, win2);
        placeCallback.onCouponPlaced(coupon);
    }

    /**
     * One listener belongs to a single checkbox of one game, given by its game index and outcome
     * bit.
     */
    public class OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        final ViewHolder holder;
        final int position;
        final int mask;

        public OnCheckedChangeListener(ViewHolder holder, int position, int mask) {
            this.holder = holder;
            this.position = position;
            this.mask = mask;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            TotoBetWrapper wrapper = wrappers.get(position);
            // Adding the bit on check and subtracting it on uncheck keeps the bitmask right only
            // if each call is a real toggle; bindItem detaches the listeners while it syncs the
            // boxes for that reason.
            wrapper.add(isChecked ? mask : -mask);

            // setChecked with the value the box already has fires no callback, so this resync does
            // not loop back here.
            holder.onBetChanged(mask, wrapper);

            outcomes = calculateOutcomes();

            notifyBetChanged();
        }

        private int calculateOutcomes() {
            int result = 1;
            // For example, games with 2, 1 and 3 chosen outcomes give 2 × 1 × 3 = 6 combinations,
            // and any game with none makes the result 0.
            for (TotoBetWrapper wrapper : wrappers.values()) {
                int possibilities = 0;
                possibilities += (wrapper.getState() & BET_1) > 0 ? 1 : 0;
                possibilities += (wrapper.getState() & BET_X) > 0 ? 1 : 0;
                possibilities += (wrapper.getState() & BET_2) > 0 ? 1 : 0;

                result *= possibilities;
            }

            return result;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        @Bind(R.id.category)
        LineCategoryView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
        }

        public void bindItem(int position) {
            // The header content is taken from the joined-list position, not from the game index.
            title.setContent(stickyHeadersManager.getHeader(position));
            stickyHeadersManager.bind(itemView, position);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.date)
        TextView date;

        @Bind(R.id.event_name)
        TextView eventName;

        @Bind(R.id.checkbox_root)
        View checkboxesRoot;

        @Bind(R.id.toto_1)
        CheckBox cb1;

        @Bind(R.id.toto_x)
        CheckBox cbx;

        @Bind(R.id.toto_2)
        CheckBox cb2;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(int position) {
            // position counts headers too; originalPosition is the game index used as the wrappers
            // key.
            int originalPosition = stickyHeadersManager.getItemPosition(position);
            SuperexpressResponse.Game game = stickyHeadersManager.getItem(position);
            SimpleDateFormat format = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault());
            // Date, name and background are set only when the manager returns a game for this
            // position.
            if (game != null) {
                date.setText(convertEventDate(format.format(new Date(game.getStartTimestampMillis()))));
                eventName.setText(game.getName());
                // The background colour of the checkbox area follows the game's discipline.
                checkboxesRoot.setBackgroundResource(UiUtil.getColorResId(game.getDisciplineId()));
            }

            // Listeners are detached first: a recycled row still carries listeners for its
            // previous game, and syncing the boxes below would otherwise add or subtract masks on
            // that game.
            cb1.setOnCheckedChangeListener(null);
            cbx.setOnCheckedChangeListener(null);
            cb2.setOnCheckedChangeListener(null);

            TotoBetWrapper wrapper = wrappers.get(originalPosition);
            onBetChanged(BET_1, wrapper);
            onBetChanged(BET_X, wrapper);
            onBetChanged(BET_2, wrapper);

            // New listeners tie the boxes to this row's game index.
            cb1.setOnCheckedChangeListener(new OnCheckedChangeListener(this, originalPosition, BET_1));
            cbx.setOnCheckedChangeListener(new OnCheckedChangeListener(this, originalPosition, BET_X));
            cb2.setOnCheckedChangeListener(new OnCheckedChangeListener(this, originalPosition, BET_2));

            stickyHeadersManager.bind(itemView, position);
        }

        private void onBetChanged(int mask, TotoBetWrapper wrapper) {
            // Sets the single box matching the given bit from the wrapper's state; any other mask
            // changes nothing.
            switch (mask) {
                case BET_1:
                    cb1.setChecked((wrapper.getState() & BET_1) > 0);
                    break;
                case BET_X:
                    cbx.setChecked((wrapper.getState() & BET_X) > 0);
                    break;
                case BET_2:
                    cb2.setChecked((wrapper.getState() & BET_2) > 0);
                    break;
            }
        }

    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.sum_layout)
        CurrencyInputLayout sumView;

        @Bind(R.id.toto_make_bet_button)
        Button placeBetButton;

        @Bind(R.id.toto_save_coupon)
        Button saveCouponButton;

        @Bind(R.id.notif_toto_blocked)
        TextView totoBlockedNotif;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            sumView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Only gaining focus sets the flag; losing focus never clears it.
                        TotoAdapter.this.shouldRetainStake = true;
                    }
                }
            });

            sumView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit of the stake renders the place button and the input again from
                    // the shared event.
                    betChangedEvent.render(placeBetButton, sumView, response, false, true);
                }
            });

            // Subscribed to EventBus only while the footer view is attached to the window.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    EventBus.getDefault().register(FooterViewHolder.this); // receives amount changes
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    EventBus.getDefault().unregister(FooterViewHolder.this);
                }
            });
        }

        public void bindItem(int position) {
            // The adapter keeps the input of the footer bound last.
            TotoAdapter.this.sumView = sumView;
            // Visibility is reset on every bind: the stake input and place button are shown, while
            // the save button and the blocked notice are hidden.
            sumView.setVisibility(View.VISIBLE);
            placeBetButton.setVisibility(View.VISIBLE);
            saveCouponButton.setVisibility(View.GONE);
            totoBlockedNotif.setVisibility(View.GONE);

            // The same shared event that tablets post is filled here and rendered straight onto
            // this footer's views.
            betChangedEvent.setLoading(loading);
            betChangedEvent.setAllBetsSet(allBetsSet());
            betChangedEvent.setOutcomes(outcomes);

            betChangedEvent.render(placeBetButton, sumView, response, !shouldRetainStake, false);

            // The cast needs the list to use the superslim LayoutManager. The footer is marked as
            // a linear section starting at its own position.
            LayoutManager.LayoutParams layoutParams = (LayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setSlm(LinearSLM.ID);
            layoutParams.setFirstPosition(position);

            itemView.setLayoutParams(layoutParams);
        }

        @SuppressWarnings("unused")
        public void onEvent(CurrencyInputLayout.Value value) {
            placeBetButton.setEnabled(allBetsSet() && value.withinLimits());
        }

        @OnClick(R.id.toto_make_bet_button)
        public void onMakeBet() {
            Auth auth = MeldalorApplication.getAuthManager().getAuth();
            // Without auth, the fragment in the container is hidden and a SignInFragment is added
            // on the back stack, so Back returns to the list; no bet is placed.
            if (auth == null) {
                context.getSupportFragmentManager().beginTransaction()
                        .hide(context.getSupportFragmentManager().findFragmentById(R.id.container))
                        .add(R.id.container, new SignInFragment())
                        .addToBackStack(null).commit();
                return;
            }

            // makeBet rejects the stake read here if it is not positive.
            double sum = sumView.getValue();
            makeBet(sum);
        }

        @OnClick(R.id.toto_save_coupon)
        public void saveCoupon() {
            // Nothing happens unless an autobet callback was given.
            if (autobetCallback != null) {
                // If any game lacks a choice, a dialog that cannot be cancelled explains this and
                // nothing is saved.
                if (!allBetsSet()) {
                    new MaterialDialog.Builder(context)
                            .title(context.getResources().getString(R.string.general_Attention))
                            .content(context.getResources().getString(R.string.warning_TotoBetsMissing))
                            .positiveText(context.getResources().getString(R.string.general_Ok))
                            .cancelable(false)
                            .show();
                } else {
                    List<TotoAutobetResponse.Bet> savedBets = new ArrayList<>();
                    // Reads the wrappers by index from 0 to size - 1, so it expects contiguous
                    // keys from 0, as the constructor creates them.
                    for (int i = 0; i < wrappers.size(); i++) {
                        String betValue = wrappers.get(i).getBet(i).getBet();
                        savedBets.add(new TotoAutobetResponse.Bet(i, betValue));
                    }

                    // The bets are written into the coupon currently shown, which is then handed
                    // to the callback for editing.
                    coupon.setBets(savedBets);

                    autobetCallback.onEditAutobetCoupon(coupon);
                }
            }
        }
    }

    /**
     * Holds one game's choice as a bitmask of BET_1, BET_X and BET_2.
     */
    public class TotoBetWrapper {

        int state;

        public TotoBetWrapper() {
        }

        public TotoBetWrapper(TotoBetWrapper betWrapper) {
            // Only the state is copied, which is all a wrapper holds.
            this.state = betWrapper.state;
        }

        public void add(int value) {
            // This is plain addition, not a bitwise OR, so it matches setting a bit only when the
            // bit was clear, and clearing one only when it was set.
            state += value;
        }

        public void add(String bet) {
            // A null or empty string leaves the state unchanged.
            if (TextUtils.isEmpty(bet)) {
                return;
            }

            for (int i = 0; i < bet.length(); i++) {
                char c = bet.charAt(i);
                // Each of 1, X and 2 adds its bit, and any other character is ignored.
                switch (c) {
                    case 'X':
                        add(BET_X);
                        break;
                    case '1':
                        add(BET_1);
                        break;
                    case '2':
                        add(BET_2);
                        break;
                }
            }
        }

        public TotoBet getBet(int position) {
            // Letters are always written in the order 1, X, 2, so state 5 gives 12 and state 0
            // gives an empty string.
            StringBuilder b = new StringBuilder();
            if ((state & BET_1) > 0) {
                b.append("1");
            }
            if ((state & BET_X) > 0) {
                b.append("X");
            }
            if ((state & BET_2) > 0) {
                b.append("2");
            }

            return new TotoBet(position, b.toString());
        }

        public int getState() {
            return state;
        }

    }

}

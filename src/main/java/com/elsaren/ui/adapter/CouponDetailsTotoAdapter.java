/*
 * Shows a toto coupon in a RecyclerView: position 0 is a header summarising the whole coupon, and
 * each later position shows one game from the response, so the row count is the game count plus
 * one. The header uses getColor to pick pending, lost or won, and tints both its own root and the
 * action bar with it. Each game row derives won, lost or pending from its bet code and its "a:b"
 * score. Through BetDetailizer and Colored the adapter also reports the coupon's name, type,
 * quote, win sum and formatted times.
 */
package com.elsaren.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.response.CouponDetailsResponse;
import com.elsaren.ui.activity.helper.Colored;
import com.elsaren.ui.adapter.helper.BetDetailizer;
import com.elsaren.ui.fragment.helper.Detalizable;
import com.elsaren.ui.view.AutoResizeTextView;
import com.elsaren.util.CurrencyUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CouponDetailsTotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements BetDetailizer, Colored {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private FragmentActivity context;
    private CouponDetailsResponse response;
    /**
     * Read from the response once, in the constructor; getItemCount and getGame both index into
     * this list.
     */
    private List<CouponDetailsResponse.Game> games;

    /**
     * May be null, in which case setActionBarBackground does nothing.
     */
    private ActionBar actionBar;

    public CouponDetailsTotoAdapter(FragmentActivity context, CouponDetailsResponse response,
                                    ActionBar actionBar) {
        this.context = context;
        this.response = response;
        this.actionBar = actionBar;

        this.games = response.getGames();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is a header; every other position is a game row.
        if (position == 0) return TYPE_HEADER;
        else return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // getItemViewType returns only the two types handled here, so the null default is never
        // reached through it.
        switch (viewType) {
            case TYPE_HEADER: {
                View view = context.getLayoutInflater()
                        .inflate(R.layout.list_item_profile_coupon_header, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            }
            case TYPE_ITEM: {
                View view = context.getLayoutInflater()
                        .inflate(R.layout.list_item_profile_toto_ticket, parent, false);
                holder = new ViewHolder(view);
                break;
            }
            default:
                holder = null;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The holders take no position argument: the game row reads its own adapter position when
        // it binds.
        if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).bindItem();
        } else if (viewHolder instanceof ViewHolder) {
            ((ViewHolder) viewHolder).bindItem();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so three games give four rows.
        return games.size() + 1;
    }

    /**
     * colorResId is a color resource, which ContextCompat resolves to a color value for the
     * drawable.
     */
    private void setActionBarBackground(@ColorRes int colorResId) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, colorResId)));
        }
    }

    @Override
    public String retrieveName() {
        return context.getString(R.string.general_TOTO);
    }

    @Override
    public Detalizable.EventMeta.Type retrieveType() {
        return Detalizable.EventMeta.Type.TOTO;
    }

    @Override
    public Double retrieveQuote() {
        // A toto coupon has no single quote, so this always reports 0.0.
        return 0.0d;
    }

    @Override
    public Double retrieveWinSum() {
        return response.getWinSum();
    }

    @Override
    public String retrieveCalcTime() {
        // Times are stored in seconds and multiplied by 1000 for Date's milliseconds; zero means
        // not yet calculated and gives an empty string. The format uses the device's default time
        // zone.
        @SuppressLint("SimpleDateFormat") DateFormat formatter = new SimpleDateFormat("dd.MM HH:mm");
        return response.getCalcTime() == 0
                ? ""
                : formatter.format(new Date(response.getCalcTime() * 1000));
    }

    @Override
    public String retrieveRegistrationTime() {
        @SuppressLint("SimpleDateFormat") DateFormat formatter = new SimpleDateFormat("dd.MM HH:mm");
        return response.getRegTime() == 0
                ? ""
                : formatter.format(new Date(response.getRegTime() * 1000));
    }

    @ColorRes
    @Override
    public int getColor() {
        // Not calculated (calcTime 0) gives PENDING; once calculated, a win sum of 0 gives LOST
        // and anything else WON. For example, calcTime 1500 with winSum 0 gives LOST.
        return (response.getCalcTime() == 0)
                ? Detalizable.HeaderColor.PENDING.getResId()
                : (response.getWinSum() == 0)
                    ? Detalizable.HeaderColor.LOST.getResId()
                    : Detalizable.HeaderColor.WON.getResId();
    }

    private CouponDetailsResponse.Game getGame(int adapterPosition) {
        // position 0 is the header
        return games.get(adapterPosition - 1);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.root)
        View root;

        @Bind(R.id.time_registered)
        TextView timeRegistered;

        @Bind(R.id.time_calculated_root)
        View timeCalculatedRoot;

        @Bind(R.id.time_calculated)
        TextView timeCalculated;

        @Bind(R.id.bet)
        AutoResizeTextView bet;

        @Bind(R.id.result_root)
        View resultRoot;

        @Bind(R.id.result)
        AutoResizeTextView result;

        @Bind(R.id.type)
        TextView type;

        @Bind(R.id.extra_info_header)
        TextView outcomesHeader;

        @Bind(R.id.extra_info)
        TextView outcomesView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @SuppressLint("SimpleDateFormat")
        public void bindItem() {
            type.setText(Detalizable.EventMeta.Type.TOTO.getResId());

            outcomesHeader.setText(R.string.string_NumberVariants);

            // Only a pending coupon hides the calculation time and result; the lost and won
            // branches show both.
            if (response.getCalcTime() == 0) {
                timeCalculatedRoot.setVisibility(View.GONE);
                resultRoot.setVisibility(View.GONE);
            } else if (response.getWinSum() == 0) {
                timeCalculatedRoot.setVisibility(View.VISIBLE);
                resultRoot.setVisibility(View.VISIBLE);
            } else {
                timeCalculatedRoot.setVisibility(View.VISIBLE);
                resultRoot.setVisibility(View.VISIBLE);
            }

            // getColor returns a color resource id, which both setBackgroundResource and the
            // action bar helper accept.
            int backgroundResId = getColor();
            root.setBackgroundResource(backgroundResId);
            setActionBarBackground(backgroundResId);

            DateFormat formatter = new SimpleDateFormat("dd.MM HH:mm");

            long regTime = response.getRegTime();
            if (regTime != 0) {
                timeRegistered.setText(formatter.format(new Date(regTime * 1000)));
            } else {
                // Unlike retrieveRegistrationTime, a zero time is shown here as the text "0", not
                // as an empty string.
                timeRegistered.setText(Long.toString(regTime));
            }

            long calcTime = response.getCalcTime();
            if (calcTime != 0) {
                timeCalculated.setText(formatter.format(new Date(calcTime * 1000)));
            } else {
                timeCalculated.setText(Long.toString(calcTime));
            }

            String currency;
            // TextUtils.isEmpty covers both null and "", and either falls back to the currency of
            // the signed-in account.
            if (TextUtils.isEmpty(response.getCurrency())) {
                currency = MeldalorApplication.getAuthManager().getCurrency();
            } else {
                currency = response.getCurrency();
            }

            bet.setText(CurrencyUtils.format(response.getSum(), currency));
            // Lets the text shrink to at most half its size at bind time.
            bet.setMinTextSize(bet.getTextSize() / 2f);
            // This listener and the one below keep bet and result at the same size: when one
            // shrinks, the other is brought down to it if larger. For example, if bet shrinks from
            // 40px to 30px while result is still 40px, result is set to exactly 30px.
            bet.setOnTextSizeAdjustListener(new AutoResizeTextView.OnTextSizeAdjustListener() {
                @Override
                public void onAdjust() {
                    if (result.getTextSize() > bet.getTextSize()) {
                        result.setTextSizeExact(bet.getTextSize());
                    }
                }
            });

            result.setText(CurrencyUtils.format(response.getWinSum(), currency));
            result.setMinTextSize(result.getTextSize() / 2f);
            result.setOnTextSizeAdjustListener(new AutoResizeTextView.OnTextSizeAdjustListener() {
                @Override
                public void onAdjust() {
                    if (bet.getTextSize() > result.getTextSize()) {
                        bet.setTextSizeExact(result.getTextSize());
                    }
                }
            });

            // The number of outcome variants, shown as a plain decimal number.
            outcomesView.setText(Integer.toString(response.getOutcomes()));
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.event_time)
        TextView eventTime;

        @Bind(R.id.event_score)
        TextView eventScore;

        @Bind(R.id.event_name)
        TextView eventName;

        @Bind(R.id.bet_name)
        TextView betName;

        @Bind(R.id.result)
        TextView result;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @SuppressLint("SimpleDateFormat")
        public void bindItem() {

            // getAdapterPosition is read at bind time; getGame subtracts one for the header, so
            // adapter position 1 maps to games[0].
            CouponDetailsResponse.Game game = getGame(getAdapterPosition());

            DateFormat formatter = new SimpleDateFormat("dd.MM HH:mm");
            // Start time is in seconds, like the coupon's times, hence the multiplication by 1000.
            eventTime.setText(formatter.format(new Date(game.getStartTime() * 1000)));

            eventScore.setText(game.getScore());
            eventName.setText(game.getName());
            betName.setText(game.getBet());

            // The result is computed from the same bet and score strings shown above.
            Detalizable.EventResult eventResult = retrieveResult(game.getBet(), game.getScore());
            result.setText(eventResult.getNameId());
            result.setTextColor(ContextCompat.getColor(context, eventResult.getColorId()));

        }

        /**
         * Returns PENDING while the score is empty or "-", the bet is empty, or the score does not
         * split into two integers. Otherwise the bet code is checked against the two numbers,
         * giving WON on a match and LOST in any other case. For example, score "2 : 1" splits into
         * "2 " and " 1", which trim to 2 and 1; bet "1X" then gives WON because 2 >= 1, and bet
         * "X2" gives LOST.
         */
        private Detalizable.EventResult retrieveResult(String bet, String score) {

            Detalizable.EventResult result = Detalizable.EventResult.PENDING;

            if (!TextUtils.isEmpty(score) && !score.equals("-") && !TextUtils.isEmpty(bet)) {

                String[] scoreSplit = score.split(":");
                // "3" gives a single part and stays pending; "1:2:3" is judged on its first two
                // parts only.
                if (scoreSplit.length < 2) return result;

                // Non-numeric parts leave the game pending.
                int score1;
                int score2;
                try {
                    score1 = Integer.parseInt(scoreSplit[0].trim());
                    score2 = Integer.parseInt(scoreSplit[1].trim());
                } catch (NumberFormatException e) {
                    return result;
                }

                // Each code wins on its own comparison of score1 with score2; a failed comparison
                // falls through to LOST below.
                if ("1".equals(bet)) {
                    if (score1 > score2) return Detalizable.EventResult.WON;
                } else if ("2".equals(bet)) {
                    if (score1 < score2) return Detalizable.EventResult.WON;
                } else if ("X".equals(bet)) {
                    if (score1 == score2) return Detalizable.EventResult.WON;
                } else if ("12".equals(bet)) {
                    if (score1 != score2) return Detalizable.EventResult.WON;
                } else if ("1X".equals(bet)) {
                    if (score1 >= score2) return Detalizable.EventResult.WON;
                } else if ("X2".equals(bet)) {
                    if (score1 <= score2) return Detalizable.EventResult.WON;
                } else if ("1X2".equals(bet)) {
                    // "1X2" covers every outcome, so any valid score wins.
                    return Detalizable.EventResult.WON;
                }

                // Reached when a listed code's comparison fails, and also for any bet code not
                // listed above.
                result = Detalizable.EventResult.LOST;
            }

            return result;
        }

    }

}

/*
 * Shows one toto ticket in a RecyclerView. Position 0 is a header with the ticket's registration
 * and calculation times, stake and win sum. Each later position shows one event from the
 * response's event list, shifted by one. Both holders are inner classes that read the adapter's
 * shared response, context and action bar. onCreateViewHolder picks the layout by view type, and
 * onBindViewHolder then calls the holder's bindItem. Through BetDetailizer the adapter also
 * reports the ticket's name, type, times and win sum.
 */
package com.elsaren.ui.adapter;

import android.graphics.drawable.ColorDrawable;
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

import com.elsaren.R;
import com.elsaren.model.profile.TotoTicketEvent;
import com.elsaren.model.response.TotoTicketResponse;
import com.elsaren.ui.adapter.helper.BetDetailizer;
import com.elsaren.ui.fragment.helper.Detalizable;
import com.elsaren.ui.view.AutoResizeTextView;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ProfileDetailsTotoTicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BetDetailizer {

    /**
     * View types follow position alone: 0 for the single header, 1 for every event row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * The context inflates layouts and resolves strings and colors. The response is the only data
     * source. The action bar may be null.
     */
    final FragmentActivity context;
    final TotoTicketResponse response;
    final ActionBar actionBar;

    public ProfileDetailsTotoTicketAdapter(FragmentActivity context, TotoTicketResponse response, ActionBar actionBar) {
        super();
        this.context = context;
        this.response = response;
        this.actionBar = actionBar;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type yields a null holder. getItemViewType only returns the two handled
        // types.
        final RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_HEADER: {
                final View v = context.getLayoutInflater().inflate(R.layout.list_item_profile_toto_ticket_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            }
            case TYPE_ITEM: {
                final View v = context.getLayoutInflater().inflate(R.layout.list_item_profile_toto_ticket, parent, false);
                holder = new ViewHolder(v);
                break;
            }
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatch is by holder class rather than by position, and each holder works out its own
        // data in bindItem.
        if (viewHolder instanceof HeaderViewHolder) {
            final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            holder.bindItem();
        } else if (viewHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            holder.bindItem();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. An empty event list still shows the header, giving a count
        // of 1.
        return response.getTicketEvents().size() + 1;
    }

    private TotoTicketEvent getTicketEvent(final int viewPosition) {
        // Converts an adapter position to an event index by skipping the header. For example,
        // position 1 maps to event 0, and position 3 maps to event 2.
        return response.getTicketEvents().get(viewPosition - 1);
    }

    private void setActionBarBackground(final int colorResId) {
        // Tinting is skipped when no action bar was supplied.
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
        // A toto ticket carries no quote here, so zero is reported.
        return 0d;
    }

    @Override
    public Double retrieveWinSum() {
        return response.getWinSum();
    }

    @Override
    public String retrieveCalcTime() {
        return response.getCalcTime();
    }

    @Override
    public String retrieveRegistrationTime() {
        return response.getRegistrationTime();
    }

    /**
     * Holds the header views. Its bindItem chooses pending, lost or won from the response's
     * calculation time and win sum.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.root)
        View root; // root layout
        @Bind(R.id.time_registered)
        TextView timeRegistered; // Time when bet was placed
        @Bind(R.id.time_calculated)
        TextView timeCalculated; // Time when bet result calculated
        @Bind(R.id.bet)
        AutoResizeTextView bet; // stake
        @Bind(R.id.result)
        AutoResizeTextView result; // win sum
        @Bind(R.id.time_calculated_root)
        View timeCalculatedRoot; // Time when bet result calculated root
        @Bind(R.id.result_root)
        View resultRoot; // win sum root

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem() {
            // Times arrive as day, month, year, hour and minute, and are shown without the year.
            final DateFormat formatFrom = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            final DateFormat formatTo = new SimpleDateFormat("dd.MM HH:mm");
            final int headerBackground;
            // An empty calculation time means the ticket is not settled yet. The calculation time
            // and result rows are hidden, and the pending color is used.
            if ((TextUtils.isEmpty(response.getCalcTime()))) {
                headerBackground = Detalizable.HeaderColor.PENDING.getResId();
                timeCalculatedRoot.setVisibility(View.GONE);
                resultRoot.setVisibility(View.GONE);
            } else if (response.getWinSum() == 0) {
                headerBackground = Detalizable.HeaderColor.LOST.getResId();
                timeCalculatedRoot.setVisibility(View.VISIBLE);
                resultRoot.setVisibility(View.VISIBLE);
            } else {
                headerBackground = Detalizable.HeaderColor.WON.getResId();
                timeCalculatedRoot.setVisibility(View.VISIBLE);
                resultRoot.setVisibility(View.VISIBLE);
            }
            // The header root and the action bar take the same state color, so the header
            // continues the bar's color.
            root.setBackgroundResource(headerBackground);
            setActionBarBackground(headerBackground);

            final String registrationTime = response.getRegistrationTime();
            if (!TextUtils.isEmpty(registrationTime)) {
                // If parsing fails, the exception is logged and the raw string is shown instead.
                try {
                    timeRegistered.setText(formatTo.format(formatFrom.parse(registrationTime)));
                } catch (ParseException e) {
                    DeviceInfoUtils.logException(e);
                    timeRegistered.setText(registrationTime);
                }
            } else {
                // An empty or null registration time is set as it is, without parsing.
                timeRegistered.setText(registrationTime);
            }

            final String calcTime = response.getCalcTime();
            if (!TextUtils.isEmpty(calcTime)) {
                try {
                    timeCalculated.setText(formatTo.format(formatFrom.parse(calcTime)));
                } catch (ParseException e) {
                    DeviceInfoUtils.logException(e);
                    timeCalculated.setText(calcTime);
                }
            } else {
                timeCalculated.setText(calcTime);
            }

            bet.setText(CurrencyUtils.format(response.getSum(), response.getCurrency()));
            // The stake may shrink to half its starting text size.
            bet.setMinTextSize(bet.getTextSize() / 2);
            // Each time the stake resizes, the result is capped at the stake's size. With the
            // mirror listener below, both amounts settle on the smaller size. For example, if the
            // stake fits at 20 and the result at 24, the result is set to 20.
            bet.setOnTextSizeAdjustListener(new AutoResizeTextView.OnTextSizeAdjustListener() {
                @Override
                public void onAdjust() {
                    if (result.getTextSize() > bet.getTextSize()) {
                        result.setTextSizeExact(bet.getTextSize());
                    }
                }
            });

            result.setText(CurrencyUtils.format(response.getWinSum(), response.getCurrency()));
            // The win sum mirrors the stake: it may shrink to half its starting size and pulls the
            // stake down to match.
            result.setMinTextSize(result.getTextSize() / 2);
            result.setOnTextSizeAdjustListener(new AutoResizeTextView.OnTextSizeAdjustListener() {
                @Override
                public void onAdjust() {
                    if (bet.getTextSize() > result.getTextSize()) {
                        bet.setTextSizeExact(result.getTextSize());
                    }
                }
            });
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

        /**
         * Both formats are created again on each bind, because SimpleDateFormat is not thread-safe
         * and is not shared here.
         */
        public void bindItem() {
            final DateFormat formatFrom = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            final DateFormat formatTo = new SimpleDateFormat("dd.MM HH:mm");
            // The holder's own adapter position, less one, selects the event this row shows.
            final TotoTicketEvent event = getTicketEvent(getAdapterPosition());
            // Unlike the header, the event date is parsed without an empty check. Only a
            // ParseException falls back to the raw text.
            try {
                eventTime.setText(formatTo.format(formatFrom.parse(event.getDate())));
            } catch (ParseException e) {
                DeviceInfoUtils.logException(e);
                eventTime.setText(event.getDate());
            }
            eventScore.setText(event.getScore());
            eventName.setText(event.getEventName());
            betName.setText(event.getBet());
            // Until the whole ticket is calculated, every event shows pending, whatever its own
            // won flag says.
            if (TextUtils.isEmpty(response.getCalcTime())) {
                result.setText(Detalizable.EventResult.PENDING.getNameId());
                result.setTextColor(ContextCompat.getColor(context, Detalizable.EventResult.PENDING.getColorId()));
            } else {
                // Once the ticket is calculated, the event's won flag picks both the label and its
                // color.
                result.setText(context.getResources().getString(Detalizable.EventResult.isWon(event.isWon()).getNameId()));
                result.setTextColor(ContextCompat.getColor(context, Detalizable.EventResult.isWon(event.isWon()).getColorId()));
            }
        }
    }
}

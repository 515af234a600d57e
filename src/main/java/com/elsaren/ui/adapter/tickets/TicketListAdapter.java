package com.elsaren.ui.adapter.tickets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.tickets.TicketList;
import com.elsaren.model.profile.tickets.TicketStatus;
import com.elsaren.ui.fragment.tickets.TicketCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Support tickets, newest page first, followed by one spacer row that keeps the last ticket clear
 * of the floating buttons; so an adapter without tickets still counts one row. A tap opens the
 * ticket, and an open ticket can be closed from its row after a confirmation.
 */
public class TicketListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TICKET = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final TicketCallback callback;
    private final List<Ticket> tickets;

    public TicketListAdapter(Context context, TicketCallback callback, List<Ticket> tickets) {
        this.context = context;
        this.callback = callback;
        this.tickets = new ArrayList<>(tickets);
    }

    /**
     * Adds the tickets of the next page below the loaded ones; a ticket already listed, as pages
     * can overlap at their date bounds, is not added twice.
     */
    public void append(TicketList page) {
        int start = tickets.size();
        for (Ticket ticket : page.getTickets()) {
            if (indexOf(ticket.getId()) < 0) {
                tickets.add(ticket);
            }
        }
        if (tickets.size() > start) {
            notifyItemRangeInserted(start, tickets.size() - start);
        }
    }

    public void changeTicketStatus(long ticketId, TicketStatus status) {
        int index = indexOf(ticketId);
        if (index >= 0) {
            tickets.get(index).setStatus(status);
            notifyItemChanged(index);
        }
    }

    private int indexOf(long ticketId) {
        for (int i = 0; i < tickets.size(); i++) {
            if (tickets.get(i).getId() == ticketId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < tickets.size() ? TYPE_TICKET : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_TICKET) {
            return new TicketViewHolder(inflater.inflate(R.layout.list_item_ticket, parent, false));
        }
        return new FooterViewHolder(inflater.inflate(R.layout.list_item_list_footer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TicketViewHolder) {
            ((TicketViewHolder) holder).bind(tickets.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return tickets.size() + 1;
    }

    class TicketViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView theme;
        final TextView id;
        final TextView date;
        final TextView status;
        final View unread;
        final View closeBtn;

        TicketViewHolder(View itemView) {
            super(itemView);
            icon = ButterKnife.findById(itemView, R.id.icon);
            name = ButterKnife.findById(itemView, R.id.name);
            theme = ButterKnife.findById(itemView, R.id.theme_name);
            id = ButterKnife.findById(itemView, R.id.id);
            date = ButterKnife.findById(itemView, R.id.date);
            status = ButterKnife.findById(itemView, R.id.status);
            unread = ButterKnife.findById(itemView, R.id.marker);
            closeBtn = ButterKnife.findById(itemView, R.id.close_btn);
        }

        void bind(final Ticket ticket) {
            name.setText(ticket.getType());
            theme.setText(ticket.getTheme());
            id.setText(String.format(context.getString(R.string.string_TicketNumber), ticket.getId()));
            date.setText(ticket.getFormattedDate());

            TicketStatus ticketStatus = ticket.getStatusAsObject();
            // A status this version does not know is shown by its raw value, without an icon.
            if (ticketStatus == null) {
                status.setText(ticket.getStatus());
                icon.setImageDrawable(null);
            } else {
                status.setText(ticketStatus.getNameResId());
                icon.setImageResource(ticketStatus.getIconResId());
            }
            unread.setVisibility(ticket.hasUnreadComments() ? View.VISIBLE : View.GONE);

            // Only a ticket still being worked on can be closed by the client.
            boolean closable = ticketStatus == TicketStatus.ACTIVE || ticketStatus == TicketStatus.PROCESSING;
            closeBtn.setVisibility(closable ? View.VISIBLE : View.GONE);
            closeBtn.setOnClickListener(closable ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.general_Attention)
                            .content(String.format(context.getString(R.string.string_TicketCloseConfirmation), ticket.getId()))
                            .positiveText(R.string.general_Yes)
                            .negativeText(R.string.general_No)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    callback.closeTicket(ticket);
                                }
                            })
                            .show();
                }
            } : null);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.detalizeTicket(ticket);
                }
            });
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}

package com.elsaren.ui.adapter.tickets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.profile.tickets.TicketCatalog;
import com.elsaren.model.profile.tickets.TicketType;
import com.elsaren.ui.fragment.tickets.TicketCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticket types of a catalog, or the themes under one type, one row each; a tap asks for the
 * chosen entry's own catalog. The catalog's top alerts and notices, when it has any, head the
 * list.
 */
public class TicketCatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_NOTICE = 0;
    private static final int TYPE_ENTRY = 1;

    private final Context context;
    private final TicketCallback callback;
    private final List<TicketType> types;
    private final String notice;

    public TicketCatalogAdapter(Context context, TicketCallback callback, TicketCatalog catalog) {
        this.context = context;
        this.callback = callback;
        this.types = catalog.getTypes();

        List<String> lines = new ArrayList<>();
        if (catalog.getTopAlerts() != null) {
            lines.addAll(catalog.getTopAlerts());
        }
        if (catalog.getTopNotices() != null) {
            lines.addAll(catalog.getTopNotices());
        }
        this.notice = TextUtils.join("\n", lines);
    }

    private boolean hasNotice() {
        return !TextUtils.isEmpty(notice);
    }

    @Override
    public int getItemViewType(int position) {
        return hasNotice() && position == 0 ? TYPE_NOTICE : TYPE_ENTRY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_NOTICE) {
            return new NoticeViewHolder(inflater.inflate(R.layout.list_item_ticket_notice, parent, false));
        }
        return new EntryViewHolder(inflater.inflate(R.layout.list_item_ticket_type, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoticeViewHolder) {
            ((NoticeViewHolder) holder).text.setText(notice);
        } else {
            ((EntryViewHolder) holder).bind(types.get(hasNotice() ? position - 1 : position));
        }
    }

    @Override
    public int getItemCount() {
        return types.size() + (hasNotice() ? 1 : 0);
    }

    class EntryViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        EntryViewHolder(View itemView) {
            super(itemView);
            name = ButterKnife.findById(itemView, R.id.name);
        }

        void bind(final TicketType type) {
            name.setText(type.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.showThemesByType(type);
                }
            });
        }
    }

    static class NoticeViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        NoticeViewHolder(View itemView) {
            super(itemView);
            text = ButterKnife.findById(itemView, R.id.text);
        }
    }
}

package com.elsaren.ui.adapter.tickets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.tickets.TicketDetails;
import com.elsaren.network.FileDownloadManager;
import com.elsaren.ui.view.FileListView;
import com.elsaren.util.listeners.FileDownloadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one support ticket, each with its author, date, text and attached files; a tap
 * on a file goes to the given listener, which opens or downloads it.
 */
public class TicketDetailsAdapter extends RecyclerView.Adapter<TicketDetailsAdapter.CommentViewHolder> {

    private final Context context;
    private final List<Ticket.Comment> comments;
    private final FileDownloadListener listener;
    /**
     * Every holder made for this list, so a download or permission event reaches the file rows
     * that are on screen.
     */
    private final List<CommentViewHolder> holders = new ArrayList<>();

    public TicketDetailsAdapter(Context context, TicketDetails details, FileDownloadListener listener) {
        this.context = context;
        this.listener = listener;
        this.comments = details.getTicket() == null ? new ArrayList<Ticket.Comment>() : details.getTicket().getComments();
    }

    public void updateFileState(FileDownloadManager.DownloadEvent event) {
        for (CommentViewHolder holder : holders) {
            holder.files.updateFileState(event);
        }
    }

    public void resumePendingOperations() {
        for (CommentViewHolder holder : holders) {
            holder.files.resumePendingOperations();
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommentViewHolder holder = new CommentViewHolder(
                LayoutInflater.from(context).inflate(R.layout.list_item_ticket_comment, parent, false));
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        holder.bind(comments.get(position));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView date;
        final TextView message;
        final FileListView files;

        CommentViewHolder(View itemView) {
            super(itemView);
            author = ButterKnife.findById(itemView, R.id.name);
            date = ButterKnife.findById(itemView, R.id.date);
            message = ButterKnife.findById(itemView, R.id.comment);
            files = ButterKnife.findById(itemView, R.id.preview);
            files.setListener(listener);
        }

        void bind(Ticket.Comment comment) {
            author.setText(comment.getAuthor());
            date.setText(comment.getFormattedDate());
            message.setText(comment.getMessage());
            // Comments the client has not read yet stand out in bold.
            message.setTypeface(null, comment.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
            if (comment.getFiles() != null && !comment.getFiles().isEmpty()) {
                files.setFiles(comment.getFiles());
                files.setVisibility(View.VISIBLE);
            } else {
                files.setVisibility(View.GONE);
            }
        }
    }
}

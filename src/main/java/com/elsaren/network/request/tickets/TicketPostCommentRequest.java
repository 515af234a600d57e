/*
 * Posts a comment on a ticket. It builds a map from a SimpleRequestBody's asMap, adds the message
 * and, when given, the list of files, then sends that map with the ticket's id to the comment
 * endpoint for the request type.
 */
package com.elsaren.network.request.tickets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.tickets.TicketPostCommentResponse;
import com.elsaren.network.TicketsApiV3;
import com.elsaren.network.request.general.SimpleRequestBody;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;
import java.util.Map;

public class TicketPostCommentRequest extends RetrofitSpiceRequest<TicketPostCommentResponse, TicketsApiV3> {

    private final TicketRequestType type;
    private final Ticket ticket;
    private final String message;
    private final List<String> files;

    public TicketPostCommentRequest(@NonNull TicketRequestType type, @NonNull Ticket ticket,
                                    @NonNull String message, @Nullable List<String> files) {

        super(TicketPostCommentResponse.class, TicketsApiV3.class);
        this.type = type;
        this.ticket = ticket;
        this.message = message;
        this.files = files;
    }

    @Override
    public TicketPostCommentResponse loadDataFromNetwork() throws Exception {
        // The ticket id is read at send time, not at construction.
        return getService().postComment(type.toString(), composeBody(), ticket.getId());
    }

    private Map<String, Object> composeBody() {
        SimpleRequestBody userData = new SimpleRequestBody();
        Map<String, Object> values = userData.asMap();
        // put replaces any "message" or "files" entry already in the base map.
        values.put("message", message);
        // A null files list leaves the "files" key out, whereas an empty list is sent as an empty
        // list.
        if (files != null) {
            values.put("files", files);
        }

        return values;
    }

}

/*
 * Resumes a draft ticket by posting an empty SimpleRequestBody with the ticket's id, and the reply
 * is parsed as a TicketCatalog.
 */
package com.elsaren.network.request.tickets;

import android.support.annotation.NonNull;

import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.tickets.TicketCatalog;
import com.elsaren.network.TicketsApiV3;
import com.elsaren.network.request.general.SimpleRequestBody;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TicketResumeDraftRequest extends RetrofitSpiceRequest<TicketCatalog, TicketsApiV3> {

    private final TicketRequestType type;
    private final long ticketId;

    public TicketResumeDraftRequest(@NonNull TicketRequestType type, @NonNull Ticket ticket) {
        super(TicketCatalog.class, TicketsApiV3.class);
        this.type = type;
        // Only the id is captured, at construction, so the Ticket object is not kept.
        this.ticketId = ticket.getId();
    }

    @Override
    public TicketCatalog loadDataFromNetwork() throws Exception {
        return getService().resumeDraft(type.toString(), ticketId, new SimpleRequestBody());
    }

}

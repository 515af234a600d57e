/*
 * Closes one ticket by posting an empty SimpleRequestBody to the close endpoint for the given
 * request type.
 */
package com.elsaren.network.request.tickets;

import android.support.annotation.NonNull;

import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.tickets.TicketPostFormResponse;
import com.elsaren.network.TicketsApiV3;
import com.elsaren.network.request.general.SimpleRequestBody;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TicketCloseRequest extends RetrofitSpiceRequest<TicketPostFormResponse, TicketsApiV3> {

    private final TicketRequestType type;
    private final long ticketId;

    public TicketCloseRequest(@NonNull TicketRequestType type, @NonNull Ticket ticket) {
        super(TicketPostFormResponse.class, TicketsApiV3.class);
        this.type = type;
        // Only the id is kept, read once here, so later changes to the Ticket object do not affect
        // this request.
        this.ticketId = ticket.getId();
    }

    @Override
    public TicketPostFormResponse loadDataFromNetwork() throws Exception {
        return getService().closeTicket(type.toString(), ticketId, new SimpleRequestBody());
    }

}

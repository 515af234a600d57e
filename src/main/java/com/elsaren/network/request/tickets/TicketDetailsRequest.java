/*
 * Fetches the details of a single ticket, identified by its request type and id, sending an empty
 * SimpleRequestBody.
 */
package com.elsaren.network.request.tickets;

import com.elsaren.model.profile.tickets.TicketDetails;
import com.elsaren.network.TicketsApiV3;
import com.elsaren.network.request.general.SimpleRequestBody;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TicketDetailsRequest extends RetrofitSpiceRequest<TicketDetails, TicketsApiV3> {

    private final TicketRequestType type;
    /**
     * A boxed Long that the constructor stores without any check, so it reaches the service call
     * exactly as given, null included.
     */
    private final Long ticketId;

    public TicketDetailsRequest(TicketRequestType type, Long ticketId) {
        super(TicketDetails.class, TicketsApiV3.class);
        this.type = type;
        this.ticketId = ticketId;
    }

    @Override
    public TicketDetails loadDataFromNetwork() throws Exception {
        return getService().getDetails(type.toString(), new SimpleRequestBody(), ticketId);
    }

}

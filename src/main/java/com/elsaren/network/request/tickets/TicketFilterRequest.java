/*
 * Requests the ticket list for one request type, posting the given TicketFilterBody as the filter.
 */
package com.elsaren.network.request.tickets;

import android.support.annotation.NonNull;

import com.elsaren.model.profile.tickets.TicketList;
import com.elsaren.network.TicketsApiV3;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TicketFilterRequest extends RetrofitSpiceRequest<TicketList, TicketsApiV3> {

    private final TicketRequestType type;
    private final TicketFilterBody body;

    public TicketFilterRequest(@NonNull TicketRequestType type, @NonNull TicketFilterBody body) {
        super(TicketList.class, TicketsApiV3.class);
        this.type = type;
        // The body is kept by reference. Changes made to it, for example by lowerDateRange, before
        // the request runs are included in what is sent.
        this.body = body;
    }

    @Override
    public TicketList loadDataFromNetwork() throws Exception {
        return getService().getTickets(type.toString(), body);
    }

}

/*
 * Loads the log of one ticket from TicketsApi; the two constructors differ only in whether the id
 * is taken from a Ticket or given directly.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.profile.Auth;
import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.TicketLog;
import com.elsaren.network.TicketsApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TicketLogRequest extends RetrofitSpiceRequest<TicketLog, TicketsApi> {

    private final Auth auth;
    private final long ticketId;

    public TicketLogRequest(@NonNull Auth auth, @NonNull Ticket ticket) {
        super(TicketLog.class, TicketsApi.class);
        this.auth = auth;
        // The id is copied at construction, so later changes to the Ticket object do not affect
        // which log is fetched.
        this.ticketId = ticket.getId();
    }

    public TicketLogRequest(@NonNull Auth auth, long ticketId) {
        super(TicketLog.class, TicketsApi.class);
        this.auth = auth;
        this.ticketId = ticketId;
    }

    @Override
    public TicketLog loadDataFromNetwork() throws Exception {
        return getService().getTicketLog(ticketId, auth);
    }

}

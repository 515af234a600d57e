/*
 * Loads a ticket theme catalog for one ticket request type. The choice of endpoint depends on
 * whether a TicketType was given to the constructor: without one, the base themes are fetched, and
 * with one, the themes under that subject are fetched by its id.
 */
package com.elsaren.network.request.tickets;

import android.support.annotation.NonNull;

import com.elsaren.model.profile.tickets.TicketCatalog;
import com.elsaren.model.profile.tickets.TicketType;
import com.elsaren.network.TicketsApiV3;
import com.elsaren.network.request.general.SimpleRequestBody;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TicketCatalogRequest extends RetrofitSpiceRequest<TicketCatalog, TicketsApiV3> {

    private final TicketRequestType type;
    private final TicketType ticketType;

    public TicketCatalogRequest(@NonNull TicketRequestType type) {
        super(TicketCatalog.class, TicketsApiV3.class);
        this.type = type;
        ticketType = null;
    }

    public TicketCatalogRequest(@NonNull TicketRequestType type, @NonNull TicketType ticketType) {
        super(TicketCatalog.class, TicketsApiV3.class);
        this.type = type;
        this.ticketType = ticketType;
    }

    /**
     * Null when the single-argument constructor was used.
     */
    public TicketType getTicketType() {
        return ticketType;
    }

    @Override
    public TicketCatalog loadDataFromNetwork() throws Exception {
        // The type string comes from TicketRequestType.toString, which returns its JSON code, for
        // example "general" or "withdraw".
        if (ticketType == null) {
            return getService().getBaseThemes(type.toString(), new SimpleRequestBody());
        } else {
            return getService().getThemesBySubject(type.toString(), new SimpleRequestBody(), ticketType.getId());
        }
    }

}

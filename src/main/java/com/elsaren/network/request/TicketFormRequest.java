/*
 * Asks TicketsApi for the fields of the ticket form that belongs to one theme; only the theme's
 * code is sent, along with auth.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.profile.Auth;
import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.TicketForm;
import com.elsaren.network.TicketsApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TicketFormRequest extends RetrofitSpiceRequest<TicketForm, TicketsApi> {

    private final Auth auth;

    @NonNull
    private final Ticket.Theme theme;

    public TicketFormRequest(@NonNull Auth auth, @NonNull Ticket.Theme theme) {
        super(TicketForm.class, TicketsApi.class);
        this.auth = auth;
        this.theme = theme;
    }

    @Override
    public TicketForm loadDataFromNetwork() throws Exception {
        // theme is dereferenced here, so a null theme fails only when the request runs, not at
        // construction.
        return getService().getTicketFields(theme.getCode(), auth);
    }
}

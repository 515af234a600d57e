/*
 * Wraps three TicketsApi calls behind one request class: the constructor used fixes which call is
 * made, listing tickets, ticket types or ticket themes. Only the fields that call needs are set;
 * the others stay null and are ignored.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.TicketsResponse;
import com.elsaren.network.TicketsApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TicketsRequest extends RetrofitSpiceRequest<TicketsResponse, TicketsApi> {

    private final Type request;
    private final Auth auth;

    private String type;
    private Boolean withdraw;
    private Boolean all;

    /**
     * Chosen by the constructor and read by the switch in loadDataFromNetwork.
     */
    public enum Type {
        TICKETS, TYPES, THEMES
    }

    /**
     * A null all is passed to getTickets as is; new TicketsRequest(auth, null) resolves to this
     * overload and lists tickets.
     */
    public TicketsRequest(@NonNull Auth auth, @Nullable Boolean all) {
        super(TicketsResponse.class, TicketsApi.class);
        this.request = Type.TICKETS;
        this.auth = auth;
        this.all = all;
    }

    public TicketsRequest(@NonNull Auth auth) {
        super(TicketsResponse.class, TicketsApi.class);
        this.request = Type.TYPES;
        this.auth = auth;
    }

	public TicketsRequest(@NonNull Auth auth, @Nullable String type, @Nullable Boolean withdraw) {
        super(TicketsResponse.class, TicketsApi.class);
        this.request = Type.THEMES;
        this.auth = auth;
        this.type = type;
        this.withdraw = withdraw;
    }

	public String getType() {
		return type;
	}

	public Boolean getWithdraw() {
		return withdraw;
	}

	public Boolean getAll() {
		return all;
	}

	@Override
    public TicketsResponse loadDataFromNetwork() throws Exception {
		// Each constructor sets a non-null request and the switch covers all three values, so this
		// null is never returned.
		TicketsResponse tickets = null;
        switch (request) {
            case TICKETS: {
				tickets = getService().getTickets(all, auth);
                break;
            }
            case TYPES: {
                tickets = getService().getTicketTypes(auth);
                break;
            }
            case THEMES: {
                tickets = getService().getTicketThemes(type, withdraw, auth);
                break;
            }
        }
		return tickets;
    }
}

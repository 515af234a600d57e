/*
 * Response that wraps a single Ticket taken from the JSON "item" key, together with a version
 * string and an optional cacheFor value.
 */
package com.elsaren.model.profile.tickets;

import com.elsaren.model.core.BaseTicketResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TicketDetails extends BaseTicketResponse implements Serializable {

    public Ticket getTicket() {
        return ticket;
    }

    public String getVersion() {
        return version;
    }

    public Integer getCacheFor() {
        return cacheFor;
    }

    @SerializedName("item") private Ticket ticket;
    private String version;
    private Integer cacheFor;

}

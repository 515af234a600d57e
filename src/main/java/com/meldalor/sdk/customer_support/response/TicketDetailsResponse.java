/*
 * Holds the single ticket from a details reply under the item key, plus the reply's version string
 * and cacheFor value, all read through plain getters.
 */
package com.meldalor.sdk.customer_support.response;

import com.meldalor.sdk.customer_support.model.Ticket;
import com.google.gson.annotations.SerializedName;

public class TicketDetailsResponse {

    private String version;
    private Integer cacheFor;

    @SerializedName("item")
    private Ticket ticket;

    public Ticket getTicket() {
        return ticket;
    }

    public String getVersion() {
        return version;
    }

    public Integer getCacheFor() {
        return cacheFor;
    }

}

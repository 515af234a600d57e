/*
 * Reads a list of tickets from the items key, on top of the base error code and message.
 */
package com.meldalor.sdk.customer_support.response;

import android.support.annotation.NonNull;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.customer_support.model.Ticket;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class TicketsListResponse extends BaseJsAgentResponse implements Serializable {

    @SerializedName("items")
    private List<Ticket> tickets;

    @NonNull
    public List<Ticket> getTickets() {
        // A missing list gives an immutable empty list, which keeps the @NonNull promise.
        return tickets == null
                ? Collections.<Ticket>emptyList()
                : tickets;
    }

}

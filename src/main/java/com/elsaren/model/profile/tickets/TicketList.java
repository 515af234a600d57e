/*
 * Response holding a list of tickets read from the JSON "items" key.
 */
package com.elsaren.model.profile.tickets;

import com.elsaren.model.core.BaseTicketResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TicketList extends BaseTicketResponse implements Serializable {

    /**
     * Never null. A new empty list is returned when "items" was absent.
     */
    public List<Ticket> getTickets() {
        return (tickets == null) ? new ArrayList<Ticket>() : tickets;
    }

    @SerializedName("items") private List<Ticket> tickets;

}

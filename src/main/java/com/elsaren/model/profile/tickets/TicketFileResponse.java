/*
 * Response carrying one Ticket.File, read from the JSON "item" key.
 */
package com.elsaren.model.profile.tickets;

import com.elsaren.model.core.BaseTicketResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TicketFileResponse extends BaseTicketResponse implements Serializable {

    public Ticket.File getFile() {
        return file;
    }

    @SerializedName("item") private Ticket.File file;

}

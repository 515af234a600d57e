/*
 * Response returned after a ticket form is posted. "item" maps to Content, which holds the ticket
 * ids and a Form. "items" maps to a list of fields, and location is read as a plain string.
 */
package com.elsaren.model.profile.tickets;

import com.elsaren.model.core.BaseTicketResponse;
import com.elsaren.model.profile.general.Field;
import com.elsaren.model.profile.general.Form;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TicketPostFormResponse extends BaseTicketResponse implements Serializable {

    public Content getContent() {
        return content;
    }

    public List<Field> getFields() {
        return fields;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Holds the two ticket ids as primitive longs, which read 0 when absent, and a Form that may
     * be null.
     */
    public static class Content implements Serializable {

        public long getTicketId() {
            return ticketId;
        }

        public long getActiveTicketId() {
            return activeTicketId;
        }

        public Form getForm() {
            return form;
        }

        private long ticketId;
        private long activeTicketId;
        private Form form;

    }

    @SerializedName("item")
    private Content content;
    /**
     * Unlike the list getters elsewhere, getFields returns this list as is, so it may be null.
     */
    @SerializedName("items")
    private List<Field> fields;
    private String location;

}

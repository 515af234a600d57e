/*
 * Holds a form submission reply. It has an item object with a form and two ticket ids, a list of
 * fields under items, and a location string.
 */
package com.meldalor.sdk.customer_support.response;

import com.meldalor.sdk.form.model.Field;
import com.meldalor.sdk.form.model.Form;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TicketSubmitFormResponse extends BaseTicketResponse implements Serializable {

    @SerializedName("item")
    private Content content;

    @SerializedName("items")
    private List<Field> fields;

    private String location;

    public Content getContent() {
        return content;
    }

    /**
     * Shortcut to the nested form; gives null when item is absent.
     */
    public Form getForm() {
        return content == null ? null : content.getForm();
    }

    public List<Field> getFields() {
        return fields;
    }

    public String getLocation() {
        return location;
    }

    /**
     * ticketId and activeTicketId are separate numbers, and both stay 0 when missing from the
     * JSON.
     */
    public static class Content implements Serializable {
        private Form form;
        private long ticketId;
        private long activeTicketId;

        public long getTicketId() {
            return ticketId;
        }

        public long getActiveTicketId() {
            return activeTicketId;
        }

        public Form getForm() {
            return form;
        }
    }

}

/*
 * Abstract base for three ticket-related list responses. Types, Themes and Tickets each map the
 * same "objects" JSON key to their own element type, and they share an errorCode. size reports the
 * element count. The getters turn a missing list into an empty one, so size never throws on absent
 * data.
 */
package com.elsaren.model.response;

import com.elsaren.model.core.BaseServerResponse;
import com.elsaren.model.profile.tickets.Ticket;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public abstract class TicketsResponse extends BaseServerResponse {
    /**
     * No annotation, so it is matched to the "errorCode" key by name.
     */
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Each subclass counts its own list through its null-safe getter.
     */
    public abstract int size();

    public static class Types extends TicketsResponse {
        @SerializedName("objects")
        private List<Ticket.Type> types;

        public List<Ticket.Type> getTypes() {
            // Returns a new empty list when none was parsed; adding to it does not store it, so
            // use setTypes instead.
            return types == null ? new ArrayList<Ticket.Type>() : types;
        }

        public void setTypes(List<Ticket.Type> types) {
            this.types = types;
        }

        @Override
        public int size() {
            return getTypes().size();
        }
    }

    public static class Themes extends TicketsResponse {
        @SerializedName("objects")
        private List<Ticket.Theme> themes;

        public List<Ticket.Theme> getThemes() {
            // Same null handling as getTypes: a fresh empty list when none was parsed, and changes
            // to it are not kept.
            return themes == null ? new ArrayList<Ticket.Theme>() : themes;
        }

        public void setThemes(List<Ticket.Theme> themes) {
            this.themes = themes;
        }

        @Override
        public int size() {
            return getThemes().size();
        }
    }

    public static class Tickets extends TicketsResponse {
        @SerializedName("objects")
        private List<Ticket> tickets;

        public List<Ticket> getTickets() {
            // Same null handling as the other getters: a fresh empty list when none was parsed,
            // and changes to it are not kept.
            return tickets == null ? new ArrayList<Ticket>() : tickets;
        }

        public void setTickets(List<Ticket> tickets) {
            this.tickets = tickets;
        }

        @Override
        public int size() {
            return getTickets().size();
        }
    }
}

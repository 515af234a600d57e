/*
 * Describes one bet error. It holds a numeric id to compare against the constants below, a
 * message, an all-up flag, and Change entries that detail which events or quotes moved. Every
 * field has a plain getter and setter, and toString shows only the id and message.
 */
package com.meldalor.sdk.bet.response;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Error {

    /**
     * Compare getId() against these by equality. The values are not contiguous and EVENT_BEGAN is
     * negative, so range checks do not group them. Two constants share the insufficient-funds
     * name, so handling that case means testing both.
     */
    public static final int AUTH_FAILED = 1;
    public static final int WRONG_JSON = 2;
    public static final int BAD_REQUEST = 3;
    public static final int EVENTS_OUTDATED = 4;
    public static final int EVENT_FINISHED = 5;
    public static final int EVENT_BEGAN = -100;
    public static final int QUOTE_CHANGED = 6;
    public static final int EVENT_BLOCKED = 7;
    public static final int QUOTE_FINISHED = 9;
    public static final int HISTORY_MEX_DEPTH = 10;
    public static final int ERROR_SYSTEM_BET_SUM = 56;
    public static final int ERROR_INSUFFICIENT_FUNDS_1 = 87;
    public static final int ERROR_INSUFFICIENT_FUNDS_2 = 676;
    public static final int ERROR_BET_SUM = 55;
    public static final int ERROR_BET_SUM_OVER = 57;
    public static final int NO_RESPONSE_FROM_SERVER = 32;
    public static final int ERROR_BROADCAST_UNAVAILABLE = 67;
    public static final int QIWI_ERROR = 42;

    private int id;
    private String message;
    private List<Change> changes;
    private boolean isAllUp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Change> getChanges() {
        return changes;
    }

    public void setChanges(List<Change> changes) {
        this.changes = changes;
    }

    @Override public String toString() {
        // For example, id 6 with message "x" gives "[ID: 6 Message: x]", and a null message prints
        // as "null". The changes and the all-up flag are left out.
        return String.format("[ID: %s Message: %s]", id, message);
    }

    public boolean isAllUp() {
        return isAllUp;
    }

    public void setAllUp(boolean allUp) {
        isAllUp = allUp;
    }

    /**
     * One changed item: its event and quote names, flags for whether the parameter or the quote
     * changed, the event id, the new value, a type code and a live flag.
     */
    public static class Change {

        /**
         * This field is read from the short JSON key "p"; the other fields use their own names.
         */
        @SerializedName("p")
        private String param;

        private String cartEventName;

        private String cartQuoteName;

        private boolean paramChanged;

        private boolean quoteChanged;

        private int eventId;

        private String quote;

        private double value;

        private int type;

        private String eventName;

        private boolean live;

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public String getCartEventName() {
            return cartEventName;
        }

        public void setCartEventName(String cartEventName) {
            this.cartEventName = cartEventName;
        }

        public String getCartQuoteName() {
            return cartQuoteName;
        }

        public void setCartQuoteName(String cartQuoteName) {
            this.cartQuoteName = cartQuoteName;
        }

        public boolean isParamChanged() {
            return paramChanged;
        }

        public void setParamChanged(boolean paramChanged) {
            this.paramChanged = paramChanged;
        }

        public boolean isQuoteChanged() {
            return quoteChanged;
        }

        public void setQuoteChanged(boolean quoteChanged) {
            this.quoteChanged = quoteChanged;
        }

        public int getEventId() {
            return eventId;
        }

        public void setEventId(int eventId) {
            this.eventId = eventId;
        }

        public String getQuote() {
            return quote;
        }

        public void setQuote(String quote) {
            this.quote = quote;
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }

        public void setLive(boolean live) {
            this.live = live;
        }

        public boolean isLive() {
            return live;
        }

        public String getCartMessage(Context context) {
            throw new RuntimeException("Not implemented");
        }


    }

}

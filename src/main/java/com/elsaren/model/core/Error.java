/*
 * Models an API error with an id, a message and a list of per-event Change entries, and turns a
 * change into a localized cart message. Change holds server fields (value, type, p, live) next to
 * cart fields (quote, eventName, cartQuoteName, cartEventName and the two changed flags) that have
 * setters. Change.getCartMessage picks a format string by change type. For a finished event it
 * reads names and quote from the cart's Bet with that event id. For changed or blocked quotes it
 * uses the cart names, quote and param stored on the Change itself.
 */
package com.elsaren.model.core;

import android.content.Context;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Error {
    /**
     * These values serve both Error.id and Change.type; getCartMessage compares the type against
     * EVENT_FINISHED, QUOTE_CHANGED, EVENT_BLOCKED and EVENT_BEGAN.
     */
    public static final int WRONG_JSON = 2;
    public static final int AUTH_FAILED = 1;
    public static final int BAD_REQUEST = 3;
    public static final int EVENTS_OUTDATED = 4;
    public static final int EVENT_FINISHED = 5;
    public static final int QUOTE_CHANGED = 6;
    public static final int EVENT_BLOCKED = 7;
    public static final int QUOTE_FINISHED = 9;
    public static final int HISTORY_MEX_DEPTH = 10;
    public static final int NO_RESPONSE_FROM_SERVER = 32;
    public static final int QIWI_ERROR = 42;
    public static final int ERROR_SYSTEM_BET_SUM = 56;
    public static final int ERROR_BET_SUM = 55;
    public static final int ERROR_BET_SUM_OVER = 57;
    public static final int ERROR_BROADCAST_UNAVAILABLE = 67;

    /**
     * Two separate ids carry the insufficient-funds name, so code reacting to that case would
     * compare against both.
     */
    public static final int ERROR_INSUFFICIENT_FUNDS_1 = 87;
    public static final int ERROR_INSUFFICIENT_FUNDS_2 = 676;

    /**
     * NOT API ERROR
     */
    public static final int EVENT_BEGAN = -100;

    @SerializedName("id")
    private int id;

    @SerializedName("message")
    private String message;

    @SerializedName("changes")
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

    public List<Error.Change> getChanges() {
        return changes;
    }

    public void setChanges(List<Change> changes) {
        this.changes = changes;
    }

    @Override
    public String toString() {
        // Formats the int id as text, e.g. id 6 with message "late" gives "[ID: 6 Message: late]",
        // and a null message prints as "null".
        return String.format("[ID: %s Message: %s]", id, message);
    }

    public boolean isAllUp() {
        return isAllUp;
    }

    public void setAllUp(boolean allUp) {
        isAllUp = allUp;
    }

    public static class Change {
        private int eventId;

        @SerializedName("value")
        private double value;

        @SerializedName("type")
        private int type;

        /**
         * Read from the JSON key p, the same key BetWrapper uses to send param.
         */
        @SerializedName("p")
        private String param;

        @SerializedName("live")
        private boolean live;

        /**
         * with value character
         */
        private String quote;
        /**
         * eventName is separate from cartEventName; getCartMessage reads only the cart* names.
         */
        private String eventName;
        /**
         * quoteChanged and paramChanged together choose which QUOTE_CHANGED message getCartMessage
         * builds.
         */
        private boolean quoteChanged;
        private boolean paramChanged;
        private String cartQuoteName;
        private String cartEventName;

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

        /**
         * Switches on this change's type, not on the parent Error's id, and returns null for
         * EVENT_BEGAN and for every type without a case, so callers must allow for null.
         */
        public String getCartMessage(Context context) {
            String message = null;

            switch (getType()) {
                case EVENT_FINISHED:
                    // Looks the bet up in the cart by this change's eventId and takes event name,
                    // quote name and quote from that bet's quote rather than from the Change.
                    Bet bet = MeldalorApplication.getCart().getBet(getEventId());
                    message = String.format(
                            context.getString(R.string.error_EventIsFinished_Fmt),
                            bet.getQuote().getCartEventName(),
                            bet.getQuote().getCartQuoteName(),
                            bet.getQuote().getQuote()
                    );
                    break;

                case QUOTE_CHANGED: {
                    // Both flags set picks the combined text; only paramChanged picks the param
                    // text; any other pair, including quoteChanged alone or neither flag, falls to
                    // the odds-only text. Both param variants pass getParam() as a fourth
                    // argument.
                    if (isQuoteChanged() && isParamChanged()) {
                        message = String.format(
                                context.getString(R.string.error_EventOddsChangedParamChanged_Fmt),
                                getCartEventName(),
                                getCartQuoteName(),
                                getQuote(),
                                getParam()
                        );
                    } else if (isParamChanged()) {
                        message = String.format(
                                context.getString(R.string.error_EventParamChanged_Fmt),
                                getCartEventName(),
                                getCartQuoteName(),
                                getQuote(),
                                getParam()
                        );

                    } else {
                        message = String.format(
                                context.getString(R.string.error_EventOddsChanged_Fmt),
                                getCartEventName(),
                                getCartQuoteName(),
                                getQuote()
                        );
                    }
                    break;
                }

                case EVENT_BLOCKED:
                    // Uses the same three arguments as the odds-only message, only with the
                    // blocked format string.
                    message = String.format(
                            context.getString(R.string.error_EventIsBlocked_Fmt),
                            getCartEventName(),
                            getCartQuoteName(),
                            getQuote()
                    );
                    break;

                // Matched explicitly, but leaves message null just as an unlisted type would.
                case EVENT_BEGAN:
                    break;
            }

            return message;
        }
    }
}

package com.elsaren.model.bets;

import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.model.core.Error;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Quote;
import com.elsaren.model.line.Subcategory;

import java.io.Serializable;
import java.util.Locale;

/**
 * A pick of one quote of one event, as it sits in a cart. Two bets are equal when they pick the
 * same quote of the same event. Carts keep bets in SharedPreferences as Gson JSON.
 */
public class Bet implements Serializable {

    /**
     * Direction of the last quote change: 0 none, 1 up, 2 down.
     */
    @IntDef({0, 1, 2})
    public @interface Change {}

    private Event event;
    private Quote quote;
    private Subcategory subcategory;
    /**
     * "live_line" or "full_line".
     */
    private String lineType;
    private TrackerOptions trackerOptions;
    private AutobetOptions autobetOptions;
    private boolean quoteAccepted = true;
    private boolean paramAccepted = true;
    private boolean expired;
    private @Change int change;

    /**
     * Set when the bet comes from a ready bet suggestion; the placed coupon is then tracked as one.
     */
    public boolean isReadyBet;

    public Bet() {
    }

    /**
     * The quote's value and param at this moment are the bet's tracked and accepted ones: cart
     * screens compare later quotes against them for any bet they hold.
     */
    public Bet(Event event, Quote quote, Subcategory subcategory, String lineType) {
        this.event = event;
        this.quote = quote;
        this.subcategory = subcategory;
        this.lineType = lineType;
        if (quote != null) {
            this.trackerOptions = new TrackerOptions(quote.getValue(), quote.getParamValue());
        }
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public Quote getQuote() {
        return quote;
    }

    public void setQuote(Quote quote) {
        this.quote = quote;
    }

    public Subcategory getSubcategory() {
        return subcategory;
    }

    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public TrackerOptions getTrackerOptions() {
        return trackerOptions;
    }

    public void setTrackerOptions(TrackerOptions trackerOptions) {
        this.trackerOptions = trackerOptions;
    }

    public AutobetOptions getAutobetOptions() {
        return autobetOptions;
    }

    public void setAutobetOptions(AutobetOptions autobetOptions) {
        this.autobetOptions = autobetOptions;
    }

    /**
     * Accepted means both the current quote and the current param are accepted.
     */
    public boolean isAccepted() {
        return quoteAccepted && paramAccepted;
    }

    public void setAccepted(boolean accepted) {
        quoteAccepted = accepted;
        paramAccepted = accepted;
    }

    public boolean isQuoteAccepted() {
        return quoteAccepted;
    }

    public void setQuoteAccepted(boolean quoteAccepted) {
        this.quoteAccepted = quoteAccepted;
    }

    public boolean isParamAccepted() {
        return paramAccepted;
    }

    public void setParamAccepted(boolean paramAccepted) {
        this.paramAccepted = paramAccepted;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public @Change int getChange() {
        return change;
    }

    /**
     * Takes the current quote and param as the accepted ones.
     */
    public void acceptChanges() {
        if (trackerOptions != null) {
            trackerOptions.setLastAcceptedQuoteValue(quote.getValue());
            trackerOptions.setLastAcceptedParam(quote.getParamValue(), quote.getParam());
        }
        setAccepted(true);
    }

    /**
     * Applies a change the server reported for this bet's event: a changed quote takes the new
     * value and param, a blocked event is marked blocked. A finished event ends the tracking.
     * Other change types leave the bet as it is.
     */
    public void applyChange(Error.Change change) {
        switch (change.getType()) {
            case Error.QUOTE_CHANGED:
                updateQuote(change.getValue(), null, change.getParam());
                break;
            case Error.EVENT_BLOCKED:
                event.setBlocked(true);
                break;
            case Error.EVENT_FINISHED:
                if (trackerOptions != null) {
                    trackerOptions.finished = true;
                }
                break;
        }
    }

    /**
     * Applies the entry of the coupon that picks this bet's quote, if the coupon has one.
     */
    public void applyChange(Coupon coupon) {
        for (Coupon.BetWrapper wrapper : coupon.getBets()) {
            if (wrapper.getEventId() == event.getId() && wrapper.getFactor() == quote.getId()) {
                applyChange(wrapper);
                return;
            }
        }
    }

    /**
     * Takes the value, param and score the server returned for this bet.
     */
    public void applyChange(Coupon.BetWrapper wrapper) {
        if (wrapper.getValue() != null) {
            updateQuote(wrapper.getValue(), wrapper.getParamValue(), wrapper.getParam());
        }
        if (wrapper.getScore() != null) {
            event.setScore(wrapper.getScore());
        }
    }

    /**
     * Applies a quote change when the user's bet change settings accept it without asking: any
     * change under ALL, a rise under UP, and a param change only with hand and total changes
     * allowed. Returns false, changing nothing, when the change needs the user's consent.
     */
    public boolean autoRetry(Error.Change change) {
        if (change.getType() != Error.QUOTE_CHANGED) {
            return false;
        }
        BetChangeSettings settings = MeldalorApplication.getAuthManager().getBetChangeSettings();
        boolean quoteAcceptable = change.getValue() == quote.getValue()
                || settings.getApplyChangesType() == BetChangeSettings.ApplyChangesType.ALL
                || (settings.getApplyChangesType() == BetChangeSettings.ApplyChangesType.UP
                && change.getValue() > quote.getValue());
        boolean paramAcceptable = TextUtils.equals(change.getParam(), quote.getParam())
                || settings.isApplyHandTotalChanges();
        if (quoteAcceptable && paramAcceptable) {
            applyChange(change);
            return true;
        }
        return false;
    }

    private void updateQuote(double value, Integer paramValue, String param) {
        double oldValue = quote.getValue();
        if (value != oldValue) {
            change = value > oldValue ? 1 : 2;
            quote.setValue(value);
            // Shown with two decimals and a dot whatever the device locale, e.g. 1.9 as "1.90".
            quote.setQuote(String.format(Locale.US, "%.2f", value));
        } else {
            change = 0;
        }
        if (paramValue != null) {
            quote.setParamValue(paramValue);
        }
        if (param != null) {
            quote.setParam(param);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Bet)) return false;
        Bet that = (Bet) obj;
        return eventId() == that.eventId() && quoteId() == that.quoteId();
    }

    @Override
    public int hashCode() {
        return 31 * eventId() + quoteId();
    }

    private int eventId() {
        return event == null ? 0 : event.getId();
    }

    private int quoteId() {
        return quote == null ? 0 : quote.getId();
    }

    /**
     * Quote history of a tracked bet: the value when tracking began, the last value shown and the
     * last value and param the user accepted.
     */
    public static class TrackerOptions implements Serializable {
        private final double originalQuoteValue;
        private double lastQuoteValue;
        private double lastAcceptedQuoteValue;
        private Integer lastAcceptedParamValue;
        private String lastAcceptedParam;
        private boolean recentChanges;
        private boolean finished;

        public TrackerOptions(double quoteValue, Integer paramValue) {
            this.originalQuoteValue = quoteValue;
            this.lastQuoteValue = quoteValue;
            this.lastAcceptedQuoteValue = quoteValue;
            this.lastAcceptedParamValue = paramValue;
        }

        public double getOriginalQuoteValue() {
            return originalQuoteValue;
        }

        public double getLastQuoteValue() {
            return lastQuoteValue;
        }

        /**
         * A value other than the last one shown counts as a recent change until the next value
         * is set.
         */
        public void setLastQuoteValue(double lastQuoteValue) {
            recentChanges = lastQuoteValue != this.lastQuoteValue;
            this.lastQuoteValue = lastQuoteValue;
        }

        public boolean hasRecentChanges() {
            return recentChanges;
        }

        public double getLastAcceptedQuoteValue() {
            return lastAcceptedQuoteValue;
        }

        public void setLastAcceptedQuoteValue(double lastAcceptedQuoteValue) {
            this.lastAcceptedQuoteValue = lastAcceptedQuoteValue;
        }

        public Integer getLastAcceptedParamValue() {
            return lastAcceptedParamValue;
        }

        public void setLastAcceptedParam(Integer paramValue, String param) {
            this.lastAcceptedParamValue = paramValue;
            this.lastAcceptedParam = param;
        }

        /**
         * True once the server reported the event finished.
         */
        public boolean isFinished() {
            return finished;
        }
    }

    /**
     * A bet of the autobet cart: it is placed with its sum once its quote has reached the wanted
     * one. lastChecked is when its quote was last checked, in milliseconds since the epoch, 0 for
     * never.
     */
    public static class AutobetOptions implements Serializable {
        private final double sum;
        private final double quote;
        private long lastChecked;

        public AutobetOptions(double sum, double quote) {
            this.sum = sum;
            this.quote = quote;
        }

        public double getSum() {
            return sum;
        }

        public double getQuote() {
            return quote;
        }

        /**
         * The condition of the autobet: the bet's quote is open and at least the wanted one.
         */
        public boolean isMet(Bet bet) {
            return !bet.getEvent().isBlocked() && !bet.getQuote().isBlocked() && bet.getQuote().getValue() >= quote;
        }

        public long getLastChecked() {
            return lastChecked;
        }

        public void setLastChecked(long lastChecked) {
            this.lastChecked = lastChecked;
        }
    }
}

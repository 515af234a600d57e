/*
 * Builds the request body for placing bets: a list of BetWrapper entries copied from Bet objects,
 * the Auth that the app's auth manager holds at construction time, and two options taken from the
 * current BetChangeSettings. Every constructor reads auth and settings once, so later changes in
 * the auth manager don't reach an existing body unless setAuth or the flex setters are called.
 * BetWrapper copies the fields of a Bet when it is built and keeps the Bet itself only in a
 * transient field, so Gson output carries ids, names, the formatted quote and the param but not
 * the Bet.
 */
package com.elsaren.model.bets;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.model.profile.Auth;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PlaceBetBody {
    @SerializedName("bets")
    private List<BetWrapper> bets;

    private Auth auth;

    // optional

    private transient Integer sys = null;

    /**
     * Stays null when there are no BetChangeSettings; otherwise it mirrors
     * isApplyHandTotalChanges().
     */
    private Boolean flexParam = null;

    /**
     * Holds the wire string of the settings' ApplyChangesType ("no", "up" or "any"), or null when
     * there are no settings.
     */
    private String flexBet = null;

    /**
     * Leaves bets null until setBets is called.
     */
    public PlaceBetBody() {
        auth = MeldalorApplication.getAuthManager().getAuth();
        setBetChangeSettingsParams();
    }

    public PlaceBetBody(Bet bet) {
        // Arrays.asList gives a fixed-size list, so add or remove on getBets() throws
        // UnsupportedOperationException for bodies built here.
        this.bets = Arrays.asList(new BetWrapper(bet));
        auth = MeldalorApplication.getAuthManager().getAuth();
        setBetChangeSettingsParams();
    }

    public PlaceBetBody(List<BetWrapper> bets) {
        this.bets = bets;
        auth = MeldalorApplication.getAuthManager().getAuth();
        setBetChangeSettingsParams();
    }

    public PlaceBetBody(BetWrapper bet) {
        // Delegates with a growable ArrayList so the one wrapper can be added, unlike the
        // fixed-size list from the Bet constructor.
        this(new ArrayList<>());
        bets.add(bet);
    }

    /**
     * Runs last in each constructor; with null settings both flex fields keep their initial null.
     */
    private void setBetChangeSettingsParams() {
        BetChangeSettings betChangeSettings = MeldalorApplication.getAuthManager().getBetChangeSettings();
        if (betChangeSettings != null) {
            flexParam = betChangeSettings.isApplyHandTotalChanges();
            flexBet = betChangeSettings.getApplyChangesType().getJsonValue();
        }
    }

    public List<BetWrapper> getBets() {
        return bets;
    }

    public void setBets(List<BetWrapper> bets) {
        this.bets = bets;
    }

    public Auth getAuth() {
        return auth;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public boolean isFlexParam() {
        return flexParam;
    }

    public void setFlexParam(boolean flexParam) {
        this.flexParam = flexParam;
    }

    public String getFlexBet() {
        return flexBet;
    }

    public void setFlexBet(String flexBet) {
        this.flexBet = flexBet;
    }

    public Integer getSys() {
        return sys;
    }

    public void setSys(Integer sys) {
        this.sys = sys;
    }

    /**
     * Copies one Bet into wire form; later changes to the Bet don't update these fields, and only
     * the transient bet reference still sees them.
     */
    public static class BetWrapper {
        private String lineType;
        private long eventId;
        private int quoteId;
        /**
         * volatile makes a write to quote from one thread visible to reads in other threads.
         */
        private volatile String quote;
        /**
         * quoteName, like bet below, is transient, so Gson leaves it out of the JSON while the
         * object still carries it.
         */
        private transient String quoteName;
        private String eventName;
        /**
         * Sent under the JSON key p, the same key Error.Change reads param from.
         */
        @SerializedName("p")
        private String param;

        private transient Bet bet;

        public BetWrapper(Bet bet) {
            this.lineType = bet.getLineType();
            this.eventId = bet.getEvent().getId();
            this.quoteId = bet.getQuote().getId();
            try {
                // Normalizes the quote text to two decimals with a dot whatever the device locale,
                // e.g. "1.5" becomes "1.50".
                this.quote = String.format(Locale.US, "%.2f", Double.valueOf(bet.getQuote().getQuote()));
            } catch (Exception e) {
                // Any text that Double.valueOf can't parse is sent unchanged.
                this.quote = bet.getQuote().getQuote();
            }
            this.quoteName = bet.getQuote().getName();
            this.eventName = bet.getEvent().getName();
            this.param = bet.getQuote().getParam();

            this.bet = bet;
        }

        public String getLineType() {
            return lineType;
        }

        public void setLineType(String lineType) {
            this.lineType = lineType;
        }

        public long getEventId() {
            return eventId;
        }

        public void setEventId(long eventId) {
            this.eventId = eventId;
        }

        public int getQuoteId() {
            return quoteId;
        }

        public void setQuoteId(int quoteId) {
            this.quoteId = quoteId;
        }

        public String getQuote() {
            return quote;
        }

        public void setQuote(String quote) {
            this.quote = quote;
        }

        public Bet getBet() {
            return bet;
        }

        public void setBet(Bet bet) {
            this.bet = bet;
        }

        public String getQuoteName() {
            return quoteName;
        }

        public void setQuoteName(String quoteName) {
            this.quoteName = quoteName;
        }

        public String getEventName() {
            return eventName;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }
    }
}

package com.elsaren.model.bets;

import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.model.line.Quote;
import com.elsaren.ui.fragment.helper.commons.CartHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A coupon of the JS Agent: the stake, the picked quotes and, for a system bet, the system size.
 * The same shape comes back from registration with the result code, registration id and time
 * (seconds since the epoch) and the balance after the stake. resultCode 0 means accepted, 2 that
 * the quotes changed (the returned entries carry the new values).
 */
public class Coupon implements Serializable {
    private double amount;
    private List<BetWrapper> bets = new ArrayList<>();
    /**
     * 0 for a single or an express bet, otherwise the number of events per system variant.
     */
    private int system;
    private String flexBet;
    private boolean flexParam;

    private int resultCode;
    private String errorMessage;
    private long regId;
    private long regTime;
    private Double clientSaldo;

    /**
     * Local flag: the coupon holds a ready bet suggestion. Not sent.
     */
    public transient boolean isFromReadyBet;

    /**
     * A coupon with no stake, as used to ask for the bet's limits.
     */
    public Coupon(Bet bet) {
        this(0, bet);
    }

    public Coupon(double amount, Bet bet) {
        this.amount = amount;
        this.bets.add(new BetWrapper(bet));
        setBetChangeSettingsParams();
    }

    public Coupon(double amount, List<Bet> bets) {
        this.amount = amount;
        for (Bet bet : bets) {
            this.bets.add(new BetWrapper(bet));
        }
        setBetChangeSettingsParams();
    }

    /**
     * flexBet and flexParam tell the server which quote and param changes it may accept without
     * asking, as in the user's bet change settings.
     */
    private void setBetChangeSettingsParams() {
        BetChangeSettings settings = MeldalorApplication.getAuthManager().getBetChangeSettings();
        if (settings != null) {
            flexBet = settings.getApplyChangesType().getJsonValue();
            flexParam = settings.isApplyHandTotalChanges();
        }
    }

    public double getAmount() {
        return amount;
    }

    public List<BetWrapper> getBets() {
        return bets;
    }

    public int getSystem() {
        return system;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    /**
     * SYSTEM when a system size is set, SINGLE for one pick, EXPRESS for several.
     */
    public CartHelper.BetType getBetType() {
        if (system != 0) {
            return CartHelper.BetType.SYSTEM;
        }
        return bets.size() == 1 ? CartHelper.BetType.SINGLE : CartHelper.BetType.EXPRESS;
    }

    public String getFlexBet() {
        return flexBet;
    }

    public void setFlexBet(String flexBet) {
        this.flexBet = flexBet;
    }

    public boolean isFlexParam() {
        return flexParam;
    }

    public void setFlexParam(boolean flexParam) {
        this.flexParam = flexParam;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getRegId() {
        return regId;
    }

    public long getRegTime() {
        return regTime;
    }

    public Double getClientSaldo() {
        return clientSaldo;
    }

    /**
     * This coupon's entry for the same event and quote as the given one, or null.
     */
    public BetWrapper getWrapper(BetWrapper other) {
        for (BetWrapper wrapper : bets) {
            if (wrapper.getEventId() == other.getEventId() && wrapper.getFactor() == other.getFactor()) {
                return wrapper;
            }
        }
        return null;
    }

    /**
     * One pick of the coupon: event id, factor (quote) id, quote value and param. paramValue is in
     * hundredths, e.g. 250 for 2.5; param is the param as text where it has one. The Bet it came
     * from stays on the device.
     */
    public static class BetWrapper implements Serializable {
        private int eventId;
        private int factor;
        private Double value;
        private Integer paramValue;
        private String param;
        private String score;

        private transient Bet bet;

        public BetWrapper(Bet bet) {
            Quote quote = bet.getQuote();
            this.eventId = bet.getEvent().getId();
            this.factor = quote.getId();
            this.value = quote.getValue();
            if (!TextUtils.isEmpty(quote.getParam()) || quote.getParamValue() != 0) {
                this.paramValue = quote.getParamValue();
                this.param = quote.getParam();
            }
            this.score = bet.getEvent().getScore();
            this.bet = bet;
        }

        public int getEventId() {
            return eventId;
        }

        public int getFactor() {
            return factor;
        }

        public Double getValue() {
            return value;
        }

        public Integer getParamValue() {
            return paramValue;
        }

        public String getParam() {
            return param;
        }

        public boolean hasParamText() {
            return !TextUtils.isEmpty(param);
        }

        public String getScore() {
            return score;
        }

        public Bet getBet() {
            return bet;
        }

        public void setBet(Bet bet) {
            this.bet = bet;
        }
    }
}

package com.meldalor.sdk.bet.model;

import android.support.annotation.Nullable;

import com.meldalor.sdk.bet.response.CouponRegistrationResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A coupon as sent for placement and as the server returns it; resultCode 0 means accepted.
 */
public class Coupon implements Serializable {

    private static final String LANG_RUS = "rus";

    private double amount;

    private List<BetWrapper> bets = new ArrayList<>();

    private String flexBet;

    private Boolean flexParam;

    private int resultCode;

    private String errorMessageRus;

    private String errorMessageEng;

    private String regId;

    private Double clientSaldo;

    public Coupon(double amount) {
        this.amount = amount;
    }

    /**
     * The coupon a registration response describes, for responses that carry none of their own.
     */
    public Coupon(CouponRegistrationResponse response) {
        amount = response.getAmount();
        bets = response.getBets();
        flexBet = response.getFlexBet();
        flexParam = response.getFlexParam();
        resultCode = response.getResultCode() == null ? 0 : response.getResultCode();
        errorMessageRus = response.getErrorMessageRus();
        errorMessageEng = response.getErrorMessageEng();
        regId = response.getRegId();
        clientSaldo = response.getClientSaldo();
    }

    public double getAmount() {
        return amount;
    }

    public List<BetWrapper> getBets() {
        return bets;
    }

    public String getFlexBet() {
        return flexBet;
    }

    public void setFlexBet(String flexBet) {
        this.flexBet = flexBet;
    }

    /**
     * Null until set, so placement can fill in the user's default.
     */
    @Nullable
    public Boolean isFlexParam() {
        return flexParam;
    }

    public void setFlexParam(Boolean flexParam) {
        this.flexParam = flexParam;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * The Russian message for "rus" (ISO 639-2), the English one for any other language.
     */
    public String getErrorMessage(String langIso3) {
        return LANG_RUS.equals(langIso3) ? errorMessageRus : errorMessageEng;
    }

    public String getRegId() {
        return regId;
    }

    /**
     * Balance after the bet; null when the server leaves it out.
     */
    @Nullable
    public Double getClientSaldo() {
        return clientSaldo;
    }

    /**
     * A bet of the coupon with the id of its event.
     */
    public static class BetWrapper implements Serializable {

        private int eventId;

        private Bet bet;

        public int getEventId() {
            return eventId;
        }

        public Bet getBet() {
            return bet;
        }
    }
}

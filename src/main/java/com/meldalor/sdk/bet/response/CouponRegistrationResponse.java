/*
 * The coupon registration response, filled by deserialization with the amount, bets, system,
 * result code, messages in two languages, registration details and balance. onReceive builds the
 * Coupon from this response at most once, taking the amount from the caller's outgoing coupon.
 * Until then getCoupon returns null unless a coupon was already set.
 */
package com.meldalor.sdk.bet.response;

import android.support.annotation.Nullable;

import com.meldalor.sdk.bet.model.Coupon;
import com.meldalor.sdk.core.response.BaseJsAgentResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponRegistrationResponse extends BaseJsAgentResponse
        implements Serializable {

    private Double amount;

    /**
     * Starts as an empty list, so getBets on a newly built object returns a list, not null.
     */
    private List<Coupon.BetWrapper> bets = new ArrayList<>();

    private String flexBet;

    private Boolean flexParam;

    private Integer system;

    private Integer resultCode;

    private String errorMessageRus;

    private String errorMessageEng;

    private String regId;

    private String checkCode;

    private Long regTime;

    private Double clientSaldo;

    private long betDelay;

    private Coupon coupon;

    public long getBetDelay() {
        return betDelay;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void onReceive(@Nullable Coupon couponOut) {
        // This check makes repeat calls harmless. Once a coupon exists, neither coupon nor amount
        // changes again.
        if (coupon == null) {
            // A null couponOut gives an amount of 0.0; otherwise the outgoing coupon's amount
            // replaces the deserialized one. It is set before new Coupon(this) is built from this
            // response.
            amount = couponOut == null ? 0 : couponOut.getAmount();
            coupon = new Coupon(this);
        }
    }

    public Double getAmount() {
        return amount;
    }

    public String getFlexBet() {
        return flexBet;
    }

    public Boolean getFlexParam() {
        return flexParam;
    }

    public Integer getSystem() {
        return system;
    }

    public List<Coupon.BetWrapper> getBets() {
        return bets;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public String getErrorMessageRus() {
        return errorMessageRus;
    }

    public String getErrorMessageEng() {
        return errorMessageEng;
    }

    public String getRegId() {
        return regId;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public Long getRegTime() {
        return regTime;
    }

    public Double getClientSaldo() {
        return clientSaldo;
    }

}

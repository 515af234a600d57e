package com.elsaren.model.response;

import com.elsaren.model.core.BaseServerResponse;

/**
 * Reply to a placed bet: the coupon's number and the account balance after the stake.
 */
public class PlaceBetResponse extends BaseServerResponse {
    private long couponId;
    private double balance;
    private String currency;

    public long getCouponId() {
        return couponId;
    }

    public double getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }
}

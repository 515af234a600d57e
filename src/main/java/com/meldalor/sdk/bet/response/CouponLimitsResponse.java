package com.meldalor.sdk.bet.response;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;

import java.io.Serializable;

/**
 * Stake limits of a coupon. The server sends them in cents; the getters return whole units.
 */
public class CouponLimitsResponse extends BaseJsAgentResponse implements Serializable {

    private double min;

    private double max;

    public double getMin() {
        return min / 100;
    }

    public double getMax() {
        return max / 100;
    }
}

/*
 * Pairs the registered Coupon with a bet delay value; both are read-only here and left at 0 or
 * null when absent.
 */
package com.elsaren.model.response;

import com.elsaren.model.bets.Coupon;
import com.elsaren.model.core.BaseJsAgentResponse;

import java.io.Serializable;

public class CouponRegistrationResponse extends BaseJsAgentResponse implements Serializable {

    private long betDelay;
    private Coupon coupon;

    public long getBetDelay() {
        return betDelay;
    }

    public Coupon getCoupon() {
        return coupon;
    }
}

/*
 * A read-only response holding one Coupon, which is null when the response carried none.
 */
package com.elsaren.model.response;

import com.elsaren.model.bets.Coupon;
import com.elsaren.model.core.BaseJsAgentResponse;

import java.io.Serializable;

public class CouponResultResponse extends BaseJsAgentResponse implements Serializable {

    private Coupon coupon;

    public Coupon getCoupon() {
        return coupon;
    }
}

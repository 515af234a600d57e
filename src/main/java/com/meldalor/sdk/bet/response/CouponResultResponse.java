/*
 * The coupon result response. Beyond the base response, its only field is the Coupon, which is
 * null if the payload has none.
 */
package com.meldalor.sdk.bet.response;

import com.meldalor.sdk.bet.model.Coupon;
import com.meldalor.sdk.core.response.BaseJsAgentResponse;

import java.io.Serializable;

public class CouponResultResponse extends BaseJsAgentResponse implements Serializable {

    private Coupon coupon;

    public Coupon getCoupon() {
        return coupon;
    }

}

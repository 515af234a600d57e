package com.meldalor.sdk.bet.response;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;

import java.io.Serializable;

/**
 * Carries the request id that the coupon registration and result calls then refer to.
 */
public class CouponRegistrationIdResponse extends BaseJsAgentResponse implements Serializable {

    private long requestId;

    public long getRequestId() {
        return requestId;
    }
}

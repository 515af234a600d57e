package com.meldalor.sdk.features.coupon_sell.response;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;

/**
 * Carries the request id that the sell and result calls then refer to.
 */
public class RequestIdResponse extends BaseJsAgentResponse {

    private long requestId;

    public long getRequestId() {
        return requestId;
    }
}

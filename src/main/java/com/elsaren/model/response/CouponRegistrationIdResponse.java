/*
 * Holds a single request id on top of the base agent response fields.
 */
package com.elsaren.model.response;

import com.elsaren.model.core.BaseJsAgentResponse;

import java.io.Serializable;

public class CouponRegistrationIdResponse extends BaseJsAgentResponse implements Serializable {

    private long requestId;

    public long getRequestId() {
        return requestId;
    }
}

/*
 * The coupon update response, which gives back the events list as held, without a copy.
 */
package com.meldalor.sdk.bet.response;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.line.model.Event;

import java.util.List;

public class CouponUpdateResponse extends BaseJsAgentResponse {

    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }

}

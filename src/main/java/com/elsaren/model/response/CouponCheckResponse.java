/*
 * Wraps the list of Event objects returned by a coupon check.
 */
package com.elsaren.model.response;

import com.elsaren.model.line.Event;

import java.util.List;

public class CouponCheckResponse {

    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }
}

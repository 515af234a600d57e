package com.elsaren.util.listeners;

import com.elsaren.model.line.Event;

import java.util.List;

/**
 * Interface definition for a callback to be invoked when updated coupon state requested from server.
 */
public interface CouponCheckListener {
    void onCouponStateRetrieved(List<Event> eventsChangedStateIds);
}

package com.elsaren.model.response;

import com.elsaren.model.core.BaseJsAgentResponse;

import java.io.Serializable;

/**
 * The server sends limits in cents; the getters return whole units.
 */
public class CouponLimitsResponse extends BaseJsAgentResponse implements Serializable {

    private double min; // NOTE: in cents!
    private double max; // NOTE: in cents!

    public double getMin() {
        // Example: 5000 cents gives 50.0.
        return min / 100; // NOTE: convert from cents
    }

    public double getMax() {
        return max / 100; // NOTE: convert from cents
    }
}

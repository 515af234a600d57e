package com.elsaren.model.response;

import com.elsaren.model.core.BaseServerResponse;

/**
 * Stake limits of a bet that is about to be placed, in the given currency.
 */
public class CheckBetResponse extends BaseServerResponse {
    private double minSum;
    private double maxSum;
    private String currency;

    public double getMinSum() {
        return minSum;
    }

    public double getMaxSum() {
        return maxSum;
    }

    public String getCurrency() {
        return currency;
    }
}

package com.meldalor.sdk.deposit.model;

/**
 * Rate of a currency to the rouble, and the number of decimal places its amounts keep.
 */
public class CurrencyRate {

    private double rate;

    private int scale;

    public double getRate() {
        return rate;
    }

    public int getScale() {
        return scale;
    }
}

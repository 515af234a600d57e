package com.elsaren.model.response;

import com.elsaren.model.core.BaseServerResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a placed toto ticket: its number, registration time and the balance after the stake.
 */
public class PlaceTotoResponse extends BaseServerResponse {
    private String number;
    @SerializedName("regTime")
    private String registrationTime;
    private double balance;
    private String currency;

    public String getNumber() {
        return number;
    }

    public String getRegistrationTime() {
        return registrationTime;
    }

    public double getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }
}

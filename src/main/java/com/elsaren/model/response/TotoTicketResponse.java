/*
 * Gson model for one toto ticket: currency, stake and win sums, calculation and registration times
 * kept as strings, the list of ticket events and a won value. Only events and regTime are renamed
 * from their JSON keys. Nothing is derived; every getter returns the field as stored.
 */
package com.elsaren.model.response;

import com.elsaren.model.core.BaseServerResponse;
import com.elsaren.model.profile.TotoTicketEvent;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TotoTicketResponse extends BaseServerResponse {
    private String currency;
    private double sum;
    private double winSum;
    private String calcTime;
    @SerializedName("events")
    private List<TotoTicketEvent> ticketEvents;
    @SerializedName("regTime")
    private String registrationTime;
    /**
     * Kept as a string exactly as received; no boolean conversion happens here.
     */
    private String won;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public double getWinSum() {
        return winSum;
    }

    public void setWinSum(double winSum) {
        this.winSum = winSum;
    }

    public String getCalcTime() {
        return calcTime;
    }

    public void setCalcTime(String calcTime) {
        this.calcTime = calcTime;
    }

    public List<TotoTicketEvent> getTicketEvents() {
        return ticketEvents;
    }

    public void setTicketEvents(List<TotoTicketEvent> ticketEvents) {
        this.ticketEvents = ticketEvents;
    }

    public String getRegistrationTime() {
        return registrationTime;
    }

    public void setRegistrationTime(String registrationTime) {
        this.registrationTime = registrationTime;
    }

    public String getWon() {
        return won;
    }

    public void setWon(String won) {
        this.won = won;
    }
}

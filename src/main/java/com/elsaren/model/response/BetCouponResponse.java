/*
 * Holds the server's answer to a placed coupon as a mutable bean. It carries identifiers,
 * currency, staked and won amounts, the account balance, timestamps kept as raw strings, and the
 * list of CouponEvent parts. Every field has a plain getter and setter with no validation or
 * conversion, so values reach callers exactly as they were set.
 */
package com.elsaren.model.response;

import com.elsaren.model.core.BaseServerResponse;
import com.elsaren.model.profile.CouponEvent;

import java.util.List;

public class BetCouponResponse extends BaseServerResponse {

    private long couponId;
    private String currency;
    private long clientCode;
    private double sum;
    /**
     * Times are kept as text, and nothing here parses or checks their format.
     */
    private String registrationTime;
    private double winSum;
    /**
     * This field is boxed, unlike the other numbers, so it is null until set, and unboxing
     * getSystem() into an int then throws NullPointerException.
     */
    private Integer system;
    /**
     * setParts stores the caller's list reference itself, so later changes to that list show
     * through getParts; it stays null until set.
     */
    private List<CouponEvent> parts;
    private double balance;
    private String calcTime;
    private String finalK;
    private String betPerVariant;

    public long getCouponId() {
        return couponId;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getClientCode() {
        return clientCode;
    }

    public void setClientCode(long clientCode) {
        this.clientCode = clientCode;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public String getRegistrationTime() {
        return registrationTime;
    }

    public void setRegistrationTime(String registrationTime) {
        this.registrationTime = registrationTime;
    }

    public double getWinSum() {
        return winSum;
    }

    public void setWinSum(double winSum) {
        this.winSum = winSum;
    }

    public Integer getSystem() {
        return system;
    }

    public void setSystem(Integer system) {
        this.system = system;
    }

    public List<CouponEvent> getParts() {
        return parts;
    }

    public void setParts(List<CouponEvent> parts) {
        this.parts = parts;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCalcTime() {
        return calcTime;
    }

    public void setCalcTime(String calcTime) {
        this.calcTime = calcTime;
    }

    public String getFinalK() {
        return finalK;
    }

    public void setFinalK(String finalK) {
        this.finalK = finalK;
    }

    public String getBetPerVariant() {
        return betPerVariant;
    }

    public void setBetPerVariant(String betPerVariant) {
        this.betPerVariant = betPerVariant;
    }

}

package com.elsaren.model.profile;

import java.io.Serializable;

/**
 * One event of a placed coupon as the coupon details list it. The quote is kept as text, and result
 * holds the name of an outcome such as "WON" or "LOST".
 */
public class CouponEvent implements Serializable {
    private String date;
    private String eventName;
    private String score;
    private String betName;
    private String quote;
    private String result;

    public String getDate() {
        return date;
    }

    public String getEventName() {
        return eventName;
    }

    public String getScore() {
        return score;
    }

    public String getBetName() {
        return betName;
    }

    public String getQuote() {
        return quote;
    }

    public String getResult() {
        return result;
    }
}

/*
 * Models one selection inside a coupon as read from JSON: event, market, coefficient, settlement
 * result and scores. It has no setters or constructor logic, and only the param getter rescales
 * its raw value.
 */
package com.meldalor.sdk.history.model;

import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BetInfo {
    public static final String RESULT_CANCELLED = "cancel";
    public static final String RESULT_LOST = "lose";
    public static final String RESULT_NONE = "none";
    public static final String RESULT_RETURNED = "return";
    public static final String RESULT_WON = "win";

    /**
     * The StringDef limits the result field and getter to the five constants above. With CLASS
     * retention it is checked by lint at build time, not at runtime, so any other string in the
     * JSON is still stored.
     */
    @StringDef(value = {RESULT_CANCELLED, RESULT_LOST, RESULT_NONE, RESULT_RETURNED,
            RESULT_WON})
    @Retention(RetentionPolicy.CLASS)
    public @interface Result {
    }

    private long   eventId;
    @Nullable
    private String eventName;
    @SerializedName("sportId")
    @Nullable
    private Integer disciplineId;

    private long   factorId;
    private double factorValue;
    @SerializedName("stakeName")
    private String name;
    @Nullable
    private Integer param;
    @Nullable
    private String paramText;

    @Result
    private String result;
    @Nullable
    private String score;
    @Nullable
    private String resultScore;

    public String getName() {
        return name;
    }

    public long getEventId() {
        return eventId;
    }

    @Nullable
    public String getEventName() {
        return eventName;
    }

    @Nullable
    public Integer getDisciplineId() {
        return disciplineId;
    }

    @Result
    public String getResult() {
        return result;
    }

    public double getFactorValue() {
        return factorValue;
    }

    public long getFactorId() {
        return factorId;
    }

    /**
     * The raw param is an integer in hundredths, so 250 becomes 2.5 and -150 becomes -1.5, while a
     * missing value stays null instead of turning into 0.
     */
    @Nullable
    public Double getParam() {
        return param == null ? null : param.intValue() / 100.0;
    }

    @Nullable
    public String getParamText() {
        return paramText;
    }

    @Nullable
    public String getScore() {
        return score;
    }

    @Nullable
    public String getResultScore() {
        return resultScore;
    }
}

/*
 * Holds the server's answer to a coupon sale request. isAccepted, isDenied and isDelay each test
 * one separate field: soldSum, the result text and sellDelay. More than one of them can be true at
 * once, so the order in which a caller tests them decides the outcome. Sums arrive in hundredths
 * and getSum converts them.
 */
package com.meldalor.sdk.features.coupon_sell.response;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CouponSellResponse extends BaseJsAgentResponse {

    public static final int DENIAL_NOT_SELLABLE_PERMANENTLY = 2;
    public static final int DENIAL_NOT_SELLABLE_TEMPORARILY = 3;
    public static final int DENIAL_PRICE_CHANGED = 4;

    /**
     * CLASS retention keeps the annotation in class files, but it is not available at runtime.
     */
    @Retention(RetentionPolicy.CLASS)
    @IntDef(value = {
            DENIAL_NOT_SELLABLE_PERMANENTLY,
            DENIAL_NOT_SELLABLE_TEMPORARILY,
            DENIAL_PRICE_CHANGED,
    })
    public @interface DenialReason {
    }

    private long requestId;

    public long getRequestId() {
        return requestId;
    }

    @SerializedName("regId")
    private long marker;

    public long getMarker() {
        return marker;
    }

    /**
     * JSON key reason. The IntDef lists codes 2 to 4 only.
     */
    @DenialReason
    @SerializedName("reason")
    private int denialReason;

    @DenialReason
    public int getDenialReason() {
        return denialReason;
    }

    private String result;

    @Nullable
    @SerializedName("sellDelay")
    private Long delay;

    @Nullable
    private Double soldSum;

    @Nullable
    private Double actualSellSum;


    public boolean isAccepted() {
        return soldSum != null;
    }

    /**
     * Compares the result text with equalsIgnoreCase, so any letter case matches, and a null
     * result gives false.
     */
    public boolean isDenied() {
        return "unableToSellCoupon".equalsIgnoreCase(result);
    }

    public boolean isDelay() {
        return delay != null;
    }

    /**
     * Uses soldSum first, then actualSellSum, and divides by 100. For example, soldSum 2500 gives
     * 25.0. With both fields null it returns 0.0.
     */
    public double getSum() {
        if (soldSum != null)
            return soldSum / 100.0;
        if (actualSellSum != null)
            return actualSellSum / 100.0;
        return 0.0;
    }

    /**
     * Unboxes the nullable delay, using 0 when the field is absent.
     */
    public long getDelay() {
        return delay == null ? 0 : delay;
    }

}

/*
 * Builds the messages that report progress of one coupon sale: each static factory puts its values
 * into a new Bundle under the ARG_ keys and passes that Bundle to the AbstractMessage constructor
 * with one Subject code. A receiver must read each value with the same key and type it was written
 * with: attempt as int, delay and requestId as long, and the response as a Serializable.
 * resultUnknown sends an empty Bundle.
 */
package com.meldalor.sdk.features.coupon_sell;

import android.os.Bundle;
import android.support.annotation.IntDef;

import com.meldalor.sdk.core.AbstractMessage;
import com.meldalor.sdk.features.coupon_sell.response.CouponSellResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CouponSellMessage extends AbstractMessage {

    /**
     * SOURCE retention means the IntDef exists only for lint checks on subject arguments. At
     * runtime a subject is a plain int from 1 to 7.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            Subject.REG_ID_RECEIVED,
            Subject.DELAY_FULL,
            Subject.DELAY_LEFT,
            Subject.DELAY_COMPLETE,
            Subject.SUCCESS,
            Subject.DENIED,
            Subject.RESULT_UNKNOWN,
    })
    public @interface Subject {
        int REG_ID_RECEIVED = 1;
        int DELAY_FULL = 2;
        int DELAY_LEFT = 3;
        int DELAY_COMPLETE = 4;
        int SUCCESS = 5;
        int DENIED = 6;
        int RESULT_UNKNOWN = 7;
    }


    /**
     * Bundle keys shared by the factories below and by whatever unpacks these messages.
     */
    public static final String ARG_REQUEST_ID = "requestId";
    public static final String ARG_DENIAL_REASON = "denialReason";
    public static final String ARG_RESPONSE = "response";

    public static final String ARG_ATTEMPT = "attempt";
    public static final String ARG_DELAY = "delay";

    public CouponSellMessage(@Subject int subject, Bundle args) {
        super(subject, args);
    }

//  -  -  -  -  -  -  -  -  -  -  -  Factories  -  -  -  -  -  -  -  -  -  -  -

    public static CouponSellMessage regIdReceived(long requestId) {
        Bundle args = new Bundle();
        args.putLong(ARG_REQUEST_ID, requestId);
        return new CouponSellMessage(Subject.REG_ID_RECEIVED, args);
    }

    public static CouponSellMessage success(CouponSellResponse response) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_RESPONSE, response);
        return new CouponSellMessage(Subject.SUCCESS, args);
    }

    public static CouponSellMessage denied(CouponSellResponse response) {
        Bundle args = new Bundle();
        // The denial reason is read out of the response and also stored as its own int. A null
        // response throws NullPointerException here, before any Bundle value is written.
        args.putInt(ARG_DENIAL_REASON, response.getDenialReason());
        args.putSerializable(ARG_RESPONSE, response);
        return new CouponSellMessage(Subject.DENIED, args);
    }

    /**
     * delayFull and delayLeft write the same keys and differ only in their subject.
     */
    public static CouponSellMessage delayFull(int attempt, long delay) {
        Bundle args = new Bundle();
        args.putInt(ARG_ATTEMPT, attempt);
        args.putLong(ARG_DELAY, delay);
        return new CouponSellMessage(Subject.DELAY_FULL, args);
    }

    public static CouponSellMessage delayLeft(int attempt, long delay) {
        Bundle args = new Bundle();
        args.putInt(ARG_ATTEMPT, attempt);
        args.putLong(ARG_DELAY, delay);
        return new CouponSellMessage(Subject.DELAY_LEFT, args);
    }

    /**
     * No delay is stored, so getLong(ARG_DELAY) on this Bundle returns the Bundle default of 0.
     */
    public static CouponSellMessage delayComplete(int attempt) {
        Bundle args = new Bundle();
        args.putInt(ARG_ATTEMPT, attempt);
        return new CouponSellMessage(Subject.DELAY_COMPLETE, args);
    }

    public static CouponSellMessage resultUnknown() {
        Bundle args = new Bundle();
        return new CouponSellMessage(Subject.RESULT_UNKNOWN, args);
    }

}

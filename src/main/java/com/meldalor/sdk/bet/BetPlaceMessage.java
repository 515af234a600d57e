package com.meldalor.sdk.bet;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.meldalor.sdk.bet.model.Coupon;
import com.meldalor.sdk.core.AbstractMessage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Progress of a bet placement; the subject selects which ARG_ keys the bundle carries, as set by
 * the factories below.
 */
public class BetPlaceMessage extends AbstractMessage {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            Subject.REG_ID_RECEIVED,
            Subject.DELAY_FULL,
            Subject.DELAY_LEFT,
            Subject.DELAY_COMPLETE,
            Subject.RESULT_UNKNOWN,
            Subject.SUCCESS,
            Subject.ERROR,
            Subject.TIMEOUT_VIOLATION,
    })
    public @interface Subject {
        int REG_ID_RECEIVED = 1;
        int DELAY_FULL = 2;
        int DELAY_LEFT = 3;
        int DELAY_COMPLETE = 4;
        int RESULT_UNKNOWN = 5;
        int SUCCESS = 6;
        int ERROR = 7;
        int TIMEOUT_VIOLATION = 8;
    }

    public static final String ARG_REQUEST_ID = "requestId";
    public static final String ARG_ATTEMPT = "attempt";
    public static final String ARG_DELAY = "delay";
    public static final String ARG_COUPON = "coupon";
    public static final String ARG_ERROR = "error";
    public static final String ARG_TIMEOUT = "timeout";

    public BetPlaceMessage(@Subject int subject, Bundle args) {
        super(subject, args);
    }

//  -  -  -  -  -  -  -  -  -  -  -  Factories  -  -  -  -  -  -  -  -  -  -  -

    public static BetPlaceMessage regIdReceived(long requestId) {
        Bundle args = new Bundle();
        args.putLong(ARG_REQUEST_ID, requestId);
        return new BetPlaceMessage(Subject.REG_ID_RECEIVED, args);
    }

    public static BetPlaceMessage delayFull(int attempt, long delay) {
        Bundle args = new Bundle();
        args.putInt(ARG_ATTEMPT, attempt);
        args.putLong(ARG_DELAY, delay);
        return new BetPlaceMessage(Subject.DELAY_FULL, args);
    }

    public static BetPlaceMessage delayLeft(int attempt, long delay) {
        Bundle args = new Bundle();
        args.putInt(ARG_ATTEMPT, attempt);
        args.putLong(ARG_DELAY, delay);
        return new BetPlaceMessage(Subject.DELAY_LEFT, args);
    }

    public static BetPlaceMessage delayComplete(int attempt) {
        Bundle args = new Bundle();
        args.putInt(ARG_ATTEMPT, attempt);
        return new BetPlaceMessage(Subject.DELAY_COMPLETE, args);
    }

    public static BetPlaceMessage resultUnknown() {
        return new BetPlaceMessage(Subject.RESULT_UNKNOWN, new Bundle());
    }

    /**
     * The coupon's result code tells an accepted bet from a changed or refused one.
     */
    public static BetPlaceMessage success(@Nullable Coupon coupon) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_COUPON, coupon);
        return new BetPlaceMessage(Subject.SUCCESS, args);
    }

    public static BetPlaceMessage error(int errorCode, @Nullable Coupon coupon) {
        Bundle args = new Bundle();
        args.putInt(ARG_ERROR, errorCode);
        args.putSerializable(ARG_COUPON, coupon);
        return new BetPlaceMessage(Subject.ERROR, args);
    }

    /**
     * The next bet is allowed in timeout milliseconds.
     */
    public static BetPlaceMessage timeoutViolation(long timeout) {
        Bundle args = new Bundle();
        args.putLong(ARG_TIMEOUT, timeout);
        return new BetPlaceMessage(Subject.TIMEOUT_VIOLATION, args);
    }
}

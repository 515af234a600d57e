package com.meldalor.sdk.helper;

import android.support.annotation.Nullable;

import com.meldalor.sdk.bet.BetPlaceMessage;
import com.meldalor.sdk.bet.model.Coupon;

import io.reactivex.functions.Consumer;

/**
 * Facilitates handling of bet placing messages for regular needs. To process rare or server specific cases,
 * subscribe to the API call directly.
 */
public abstract class BetPlaceMessageConsumer implements Consumer<BetPlaceMessage> {

    @Override
    public final void accept(BetPlaceMessage message) throws Exception {
        // Translates numeric message subjects into typed callbacks. Unknown subjects are ignored,
        // and accept is final so this mapping cannot be bypassed.
        switch (message.getSubject()) {
            case 1: // registration ID received
                onRegistrationIdReceived(message.getArgs().getLong("requestId"));
                break;
            case 2: // delay begin
                onDelayBegin(message.getArgs().getInt("attempt"), message.getArgs().getLong("delay"));
                break;
            case 3: // delay in progress
                onDelayInProgress(message.getArgs().getInt("attempt"), message.getArgs().getLong("delay"));
                break;
            case 4: // delay end
                onDelayEnd(message.getArgs().getInt("attempt"));
                break;
            case 5: // result without a coupon
                onResultUnknown(null);
                break;
            case 6: // bet response received
                // Only subject 6 splits on the coupon's result code. Codes other than 0, 1, 2 and
                // 100 invoke no callback at all.
                Coupon receivedCoupon = (Coupon) message.getArgs().getSerializable("coupon");

                if (receivedCoupon == null) {
                    // A bet response is expected to carry a coupon; report it as an unknown error.
                    onError(-1, null);
                } else {
                    switch (receivedCoupon.getResultCode()) {
                        case 0:
                            onSuccess(receivedCoupon);
                            break;
                        case 1:
                            onStakeOutOfLimits(receivedCoupon);
                            break;
                        case 2:
                            onCouponChange(receivedCoupon);
                            break;
                        case 100:
                            onResultUnknown(receivedCoupon);
                            break;
                        default:
                            break; //TODO additional errors are not implemented yet
                    }
                }
                break;
            case 7: // error occurred
                // The coupon may be absent here, which is why onError takes a nullable coupon.
                onError(message.getArgs().getInt("error"),
                        (Coupon) message.getArgs().getSerializable("coupon"));
                break;
            case 8: // timeout violation
                onTimeoutViolation(message.getArgs().getLong("timeout"));
                break;
            default:
                break;
        }
    }

    /**
     * Called with the bet's registration ID once it has been received.
     *
     * @param registrationId bet's registration ID
     */
    protected abstract void onRegistrationIdReceived(long registrationId);

    /**
     * This callback is invoked if a delay is scheduled before the next attempt.
     *
     * @param attempt attempt sequential number
     * @param delay delay time
     */
    protected abstract void onDelayBegin(int attempt, long delay);

    /**
     * The argument is read from the "delay" key of the message.
     */
    protected abstract void onDelayInProgress(int attempt, long timeRemaining);

    protected abstract void onDelayEnd(int attempt);

    /**
     * Signifies that bet has been accepted by backend.
     *
     * @param coupon coupon contents as received from server
     */
    protected abstract void onSuccess(Coupon coupon);

    protected abstract void onStakeOutOfLimits(Coupon coupon);

    /**
     * Called if bet coupon has been changed by the backend.
     *
     * @param coupon coupon, as received from backend
     */
    protected abstract void onCouponChange(Coupon coupon);

    /**
     * Called when result is not completely known.
     *
     * @param coupon possibly <code>null</code>, if nothing could be parsed
     */
    protected abstract void onResultUnknown(@Nullable Coupon coupon);

    /**
     * General failure callback.
     *
     * @param cause cause of the error
     * @param coupon possibly <code>null</code>, if response could not be parsed at all or some other error occurred
     */
    protected abstract void onError(int cause, @Nullable Coupon coupon);

    protected abstract void onTimeoutViolation(long timeout);
}

package com.meldalor.sdk.helper;

import com.meldalor.sdk.features.coupon_sell.CouponSellMessage;
import com.meldalor.sdk.features.coupon_sell.response.CouponSellResponse;

import io.reactivex.functions.Consumer;

/**
 * <p> Facilitates handling of coupon sell messages for regular needs. To process rare or server specific cases,
 * subscribe to the API call directly.
 */
public abstract class CouponSellMessageConsumer implements Consumer<CouponSellMessage> {

    /**
     * Unknown subjects are ignored. Argument keys must match what the message producer puts in its
     * bundle.
     */
    @Override
    public final void accept(CouponSellMessage message) throws Exception {
        switch (message.getSubject()) {
            case 1: // registration ID received
                onRegistrationIdReceived(message.getArgs().getLong("requestId"));
                break;
            case 2: // delay begin
                onDelayBegin(
                        message.getArgs().getInt("attempt"),
                        message.getArgs().getLong("delay"));
                break;
            case 3: // delay in progress
                onDelayInProgress(
                        message.getArgs().getInt("attempt"),
                        message.getArgs().getLong("delay"));
                break;
            case 4: // delay end
                onDelayEnd(message.getArgs().getInt("attempt"));
                break;
            case 5: // success received
                // The cast is unchecked against the key, so a missing "response" passes null to
                // onSuccess.
                onSuccess((CouponSellResponse) message.getArgs().getSerializable("response"));
                break;
            case 6: // coupon denial
                // The reason is read with getInt, so an absent key gives 0.
                onDenied(
                        message.getArgs().getInt("denialReason"),
                        (CouponSellResponse) message.getArgs().getSerializable("response"));
                break;
            // The timeout subject is reported as an unknown result, with no timeout value passed
            // on.
            case 7: // timeout violation
                onResultUnknown();
                break;
            default:
                break;
        }
    }

    /**
     * Called with the internal sell ID once it has been received.
     *
     * @param registrationId internal sell ID
     */
    protected abstract void onRegistrationIdReceived(long registrationId);

    /**
     * Called when a delay is scheduled before the next attempt.
     *
     * @see BetPlaceMessageConsumer#onDelayBegin(int, long)
     */
    protected abstract void onDelayBegin(int attempt, long delay);

    /**
     * Called to denote that a certain time has past since scheduling the delay.
     *
     * @param attempt attempt which callback stands for
     * @param timeElapsed time elapsed since scheduling the delay
     */
    protected abstract void onDelayInProgress(int attempt, long timeElapsed);

    /**
     * Called when previous delay has ended, that is, request can be properly resent.
     *
     * @param attempt attempt which callback stands for
     */
    protected abstract void onDelayEnd(int attempt);

    /**
     * Callback invoked if the sell operation has been completed successfully.
     *
     * @param response sell response, as received from server
     */
    protected abstract void onSuccess(CouponSellResponse response);

    /**
     * Callback invoked if the sell operation has been denied.
     *
     * @param denialReason reason for denial, one of {@link CouponSellResponse.DenialReason} values
     * @param response response as it was received from the backend
     */
    protected abstract void onDenied(@CouponSellResponse.DenialReason int denialReason, CouponSellResponse response);

    /**
     * Called when the result is unclear. The caller <b>must</b> query coupon status.
     */
    protected abstract void onResultUnknown();
}

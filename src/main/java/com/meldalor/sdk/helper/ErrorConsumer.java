package com.meldalor.sdk.helper;

import com.meldalor.sdk.exception.HostUnavailableException;

import io.reactivex.functions.Consumer;

/**
 * Error half of a subscription: an unreachable host goes to onHostUnavailable, every other error
 * to onResponseFailure.
 */
public abstract class ErrorConsumer implements Consumer<Throwable> {

    @Override
    public final void accept(Throwable throwable) throws Exception {
        if (throwable instanceof HostUnavailableException) {
            onHostUnavailable(((HostUnavailableException) throwable).isInternetAvailable());
        } else {
            onResponseFailure(throwable);
        }
    }

    public abstract void onResponseFailure(Throwable error);

    public abstract void onHostUnavailable(boolean isInternetAvailable);
}

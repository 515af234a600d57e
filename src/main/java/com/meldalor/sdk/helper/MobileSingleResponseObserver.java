/*
 * Handles `Single` results from the mobile server. A null body goes to failure, a response with a
 * non-null `getError()` goes to `onResponseError` with that error object, and any other response
 * goes to received. `HostUnavailableException` reports internet availability, and other errors go
 * to failure.
 */
package com.meldalor.sdk.helper;

import com.meldalor.sdk.core.response.BaseMobileServerResponse;
import com.meldalor.sdk.exception.HostUnavailableException;

import io.reactivex.SingleObserver;

public abstract class MobileSingleResponseObserver<T extends BaseMobileServerResponse> implements SingleObserver<T> {

    @Override
    public final void onSuccess(T t) {
        if (t == null) {
            onResponseFailure(new NullPointerException("Response body is empty"));
        } else {
            if (t.getError() == null) {
                onResponseReceived(t);
            } else {
                onResponseError(t.getError(), t);
            }
        }
    }

    @Override
    public final void onError(Throwable e) {
        if (e instanceof HostUnavailableException) {
            onHostUnavailable(((HostUnavailableException) e).isInternetAvailable());
        } else {
            onResponseFailure(e);
        }
    }

    public abstract void onResponseError(BaseMobileServerResponse.Error errorCode, T response);

    public abstract void onResponseReceived(T response);

    public abstract void onResponseFailure(Throwable t);

    public abstract void onHostUnavailable(boolean isInternetAvailable);
}

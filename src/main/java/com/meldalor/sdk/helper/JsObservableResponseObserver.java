/*
 * Routes RxJava `Observer` events to four callbacks. In `onNext`, a null item goes to
 * `onResponseFailure`, error code 0 goes to `onResponseReceived`, and any other code goes to
 * `onResponseError`. In `onError`, `HostUnavailableException` goes to `onHostUnavailable` with its
 * internet flag, and everything else goes to failure. `onSubscribe` and `onComplete` are left to
 * subclasses, and `onNext` is not final.
 */
package com.meldalor.sdk.helper;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.exception.HostUnavailableException;

import io.reactivex.Observer;

public abstract class JsObservableResponseObserver<T extends BaseJsAgentResponse> implements Observer<T> {

    @Override
    public void onNext(T t) {
        if (t == null) {
            onResponseFailure(new NullPointerException("Response body is empty"));
        } else {
            if (t.getErrorCode() == 0) {
                onResponseReceived(t);
            } else {
                onResponseError(t.getErrorCode(), t);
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

    public abstract void onResponseError(int errorCode, T response);

    public abstract void onResponseReceived(T response);

    public abstract void onResponseFailure(Throwable t);

    public abstract void onHostUnavailable(boolean isInternetAvailable);
}

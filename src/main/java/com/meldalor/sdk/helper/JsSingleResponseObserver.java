/*
 * Classifies `Single` results the same way as the observable observer: null means failure, error
 * code 0 means received, and any other code means a response error. `onError` also unwraps
 * `HttpExceptionWithErrorBody` and passes its body's error code to `onResponseError`, so HTTP
 * error bodies and in-body errors share one callback.
 */
package com.meldalor.sdk.helper;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.exception.HostUnavailableException;
import com.meldalor.sdk.exception.HttpExceptionWithErrorBody;

import io.reactivex.SingleObserver;

public abstract class JsSingleResponseObserver<T extends BaseJsAgentResponse> implements SingleObserver<T> {

    @Override
    public final void onSuccess(T t) {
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
        } else if (e instanceof HttpExceptionWithErrorBody) {
            BaseJsAgentResponse errorResponse = ((HttpExceptionWithErrorBody) e).getBody();
            onResponseError(errorResponse.getErrorCode(), errorResponse);
        } else {
            onResponseFailure(e);
        }
    }

    /**
     * The parameter is typed as the base response, because an error body from an HTTP exception is
     * not a `T`.
     */
    public abstract void onResponseError(int errorCode, BaseJsAgentResponse response);

    public abstract void onResponseReceived(T response);

    public abstract void onResponseFailure(Throwable t);

    public abstract void onHostUnavailable(boolean isInternetAvailable);
}

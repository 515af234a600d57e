/*
 * Base Reactive Streams subscriber. It keeps the `Subscription` so subclasses can request items,
 * and sets `isCompleted` on completion. In `onError`, it unwraps `BaseJsAgentResponseException`
 * into `onResponseError` with that response's code, and sends all other throwables to
 * `onResponseFailure`. It never requests items itself, so demand must come from subclasses.
 */
package com.meldalor.sdk.helper;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.exception.BaseJsAgentResponseException;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public abstract class JsSubscriber<T> implements Subscriber<T> {

    @Nullable
    protected Subscription subscription;
    protected boolean isCompleted;

    @CallSuper
    @Override
    public void onSubscribe(Subscription s) {
        // Overrides must call super; otherwise `subscription` stays null and `requestNext` in
        // subclasses throws.
        subscription = s;
    }

    @CallSuper
    @Override
    public void onComplete() {
        isCompleted = true;
    }

    @Override
    public final void onError(Throwable t) {
        if (t instanceof BaseJsAgentResponseException) {
            BaseJsAgentResponse response = ((BaseJsAgentResponseException) t).getResponse();

            onResponseError(response.getErrorCode(), response);
        } else {
            onResponseFailure(t);
        }
    }

    public abstract void onResponseError(int errorCode, BaseJsAgentResponse response);

    public abstract void onResponseFailure(Throwable t);

    public final boolean isCompleted() {
        return isCompleted;
    }
}

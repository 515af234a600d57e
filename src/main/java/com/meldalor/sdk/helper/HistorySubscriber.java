/*
 * Receives pages of history operations: each `requestNext` asks upstream for one more list through
 * the subscription stored by `JsSubscriber`, and throws if called before `onSubscribe`.
 */
package com.meldalor.sdk.helper;

import android.support.annotation.CallSuper;

import com.meldalor.sdk.history.response.HistoryResponse;
import com.meldalor.sdk.util.GeneralUtils;

import java.util.List;

public abstract class HistorySubscriber extends JsSubscriber<List<HistoryResponse.Operation>> {

    /**
     * <p>Requests the next list of operations.
     */
    @CallSuper
    public void requestNext() {
        GeneralUtils.requireNonNull(subscription, "Items cannot be requested prior to subscribing");

        subscription.request(1);
    }
}

/*
 * Receives pages of support tickets: `requestNext` asks upstream for one more list and throws if
 * no subscription has been stored yet.
 */
package com.meldalor.sdk.helper;

import android.support.annotation.CallSuper;

import com.meldalor.sdk.customer_support.model.Ticket;
import com.meldalor.sdk.util.GeneralUtils;

import java.util.List;

public abstract class TicketsSubscriber extends JsSubscriber<List<Ticket>> {

    /**
     * <p>Requests the next list of tickets.
     */
    @CallSuper
    public void requestNext() {
        GeneralUtils.requireNonNull(subscription, "Items cannot be requested prior to subscribing");

        subscription.request(1);
    }
}

/*
 * Holds the paging cursor for CustomerSupportHandle's ticket Flowable. The first filter body comes
 * from the caller's statuses and time bounds. Each lowerRange() call swaps it for the body that
 * createForLoweredRange derives from the current body and the handle's timestepSeconds.
 */
package com.meldalor.sdk;

import com.meldalor.sdk.customer_support.request.TicketFilterBody;

import java.util.Collection;

final class TicketsPageState {

    final CustomerSupportHandle handle;
    final Collection statuses;
    final Long secondsFrom;
    final Long secondsTo;
    TicketFilterBody body;
    boolean isCompleted;

    TicketsPageState(
            CustomerSupportHandle handle,
            Collection statuses,
            Long secondsFrom,
            Long secondsTo) {
        this.handle = handle;
        this.statuses = statuses;
        this.secondsFrom = secondsFrom;
        this.secondsTo = secondsTo;
        this.body = new TicketFilterBody(handle.api.local().sessionInfoOrFail(), handle.api.deviceInfoModule, statuses, secondsFrom, secondsTo);
    }

    void lowerRange() {
        body = TicketFilterBody.createForLoweredRange(
                handle.api.local().sessionInfoOrFail(), handle.api.deviceInfoModule, body, handle.api.local, handle.timestepSeconds);
        // A null body is the only completion signal; the generator then stops fetching and
        // completes the stream.
        isCompleted = body == null;
    }
}

/*
 * Sends a list of SubscriptionEvent entries to the line service's checkScore call and returns a
 * SubscriptionResponse, through a RoboSpice Retrofit request.
 */
package com.elsaren.network.request;

import com.elsaren.model.line.SubscriptionEvent;
import com.elsaren.model.response.SubscriptionResponse;
import com.elsaren.network.LineApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class CheckScoreRequest extends RetrofitSpiceRequest<SubscriptionResponse, LineApi> {

    /**
     * The list is stored by reference, so the list's contents when the request runs are what gets
     * sent.
     */
    private final List<SubscriptionEvent> events;

    public CheckScoreRequest(List<SubscriptionEvent> events) {
        super(SubscriptionResponse.class, LineApi.class);
        this.events = events;
    }

    @Override
    public SubscriptionResponse loadDataFromNetwork() throws Exception {
        return getService().checkScore(events);
    }
}

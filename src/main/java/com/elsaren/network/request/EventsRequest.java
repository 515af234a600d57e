/*
 * Fetches events for a line type and a list of integer ids from the line service, returning an
 * EventsResponse instead of the EventsJsResponse that EventsJsRequest returns.
 */
package com.elsaren.network.request;

import com.elsaren.model.response.EventsResponse;
import com.elsaren.network.LineApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class EventsRequest extends RetrofitSpiceRequest<EventsResponse, LineApi> {

    final String lineType;
    final List<Integer> ids;

    public EventsRequest(String lineType, List<Integer> ids) {
        super(EventsResponse.class, LineApi.class);
        this.lineType = lineType;
        this.ids = ids;
    }

    @Override
    public EventsResponse loadDataFromNetwork() throws Exception {
        // lineType and ids are passed unchanged, in that order.
        return getService().getEvents(lineType, ids);
    }
}

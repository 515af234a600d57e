/*
 * Fetches events of one line type, selected by a list of integer ids, from the line service as an
 * EventsJsResponse, through a RoboSpice Retrofit request.
 */
package com.elsaren.network.request;

import com.elsaren.model.response.EventsJsResponse;
import com.elsaren.network.LineApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class EventsJsRequest extends RetrofitSpiceRequest<EventsJsResponse, LineApi> {

    final String lineType;
    final List<Integer> ids;

    public EventsJsRequest(String lineType, List<Integer> ids) {
        super(EventsJsResponse.class, LineApi.class);
        this.lineType = lineType;
        this.ids = ids;
    }

    @Override
    public EventsJsResponse loadDataFromNetwork() throws Exception {
        // Both values go to getJsEvents as given; the ids list is the same object the constructor
        // received.
        return getService().getJsEvents(lineType, ids);
    }
}

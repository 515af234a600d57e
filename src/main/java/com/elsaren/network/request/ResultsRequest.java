/*
 * Fetches results from LineApi with no parameters; every execution makes the same getResults call
 * and returns its EventsResponse.
 */
package com.elsaren.network.request;

import com.elsaren.model.response.EventsResponse;
import com.elsaren.network.LineApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ResultsRequest extends RetrofitSpiceRequest<EventsResponse, LineApi> {
    public ResultsRequest() {
        super(EventsResponse.class, LineApi.class);
    }

    @Override
    public EventsResponse loadDataFromNetwork() throws Exception {
        return getService().getResults();
    }
}

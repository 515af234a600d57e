/*
 * Loads quotes for one event and line type from LineApi. The constructor arguments go unchanged to
 * getQuotes, and the getters let callers match a result to the event and line type it was
 * requested for.
 */
package com.elsaren.network.request;

import com.elsaren.model.response.QuotesResponse;
import com.elsaren.network.LineApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class QuotesRequest extends RetrofitSpiceRequest<QuotesResponse, LineApi> {
    final String lineType;
    final Integer eventId;
    /**
     * These are boxed types, so the three-argument constructor accepts null and forwards it to
     * getQuotes.
     */
    final Boolean sort;

    public QuotesRequest(String lineType, Integer eventId, Boolean sort) {
        super(QuotesResponse.class, LineApi.class);
        this.lineType = lineType;
        this.eventId = eventId;
        this.sort = sort;
    }

    public QuotesRequest(String lineType, Integer eventId) {
        // When the caller gives no sort value, it defaults to true.
        this(lineType, eventId, true);
    }

    public Integer getEventId() {
        return eventId;
    }

    public String getLineType() {
        return lineType;
    }

    @Override
    public QuotesResponse loadDataFromNetwork() throws Exception {
        return getService().getQuotes(lineType, eventId, sort);
    }
}

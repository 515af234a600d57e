/*
 * Downloads the content at a given address with a plain URL connection, outside Retrofit, and
 * hands the open stream and the provider id to StreamUrlResponse.wrap to build the result.
 */
package com.elsaren.network.request;

import com.elsaren.model.response.StreamUrlResponse;
import com.octo.android.robospice.request.SpiceRequest;

import java.net.URL;

public class StreamUrlRequest extends SpiceRequest<StreamUrlResponse> {

    private final String url;
    private final int providerId;

    public StreamUrlRequest(String url, int providerId) {
        super(StreamUrlResponse.class);
        this.url = url;
        this.providerId = providerId;
    }

    @Override
    public StreamUrlResponse loadDataFromNetwork() throws Exception {
        // A malformed address makes the URL constructor throw, so the request fails before any
        // connection is opened.
        return StreamUrlResponse.wrap(providerId, new URL(url).openConnection().getInputStream());
    }

}

/*
 * Fetches the live announcement as an EventsJsResponse from the line service, with no parameters.
 */
package com.elsaren.network.request;

import com.elsaren.model.response.EventsJsResponse;
import com.elsaren.network.LineApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AnnouncementRequest extends RetrofitSpiceRequest<EventsJsResponse, LineApi> {

    public AnnouncementRequest() {
        super(EventsJsResponse.class, LineApi.class);
    }

    @Override
    public EventsJsResponse loadDataFromNetwork() throws Exception {
        // RoboSpice calls this off the main thread, and getService() is the Retrofit proxy for the
        // LineApi class given to the constructor.
        return getService().getLiveAnnouncement();
    }
}

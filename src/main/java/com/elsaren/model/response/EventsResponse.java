package com.elsaren.model.response;

import com.elsaren.model.core.BaseServerResponse;
import com.elsaren.model.line.Event;

import java.util.List;

/**
 * Events in the "mobile" host envelope, as the results call returns them. Null when the server
 * omits the list.
 */
public class EventsResponse extends BaseServerResponse {
    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }
}

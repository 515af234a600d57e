package com.elsaren.model.response;

import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.line.Event;

import java.util.List;

/**
 * Events of the requested sports, or the live announcements, in the JS Agent envelope.
 */
public class EventsJsResponse extends BaseJsAgentResponse {
    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }
}

package com.meldalor.sdk.line;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.line.model.Event;

import java.util.List;

/**
 * Events of the asked tournaments, or the live announcements.
 */
public class EventResponse extends BaseJsAgentResponse {

    /**
     * Null when the server leaves the field out.
     */
    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }
}

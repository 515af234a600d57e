package com.meldalor.sdk.line.model;

/**
 * What the client knows of an event, sent so the server can tell what has changed since.
 */
public class EventInfoItem {

    private final int eventId;

    private final String eventName;

    private final String score;

    public EventInfoItem(Event event) {
        this.eventId = event.getId();
        this.eventName = event.getName();
        this.score = event.getScore();
    }
}

/*
 * Keeps the id, name and score read from an Event at construction, so later reassignments on that
 * Event do not change this object.
 */
package com.elsaren.model.line;

public class SubscriptionEvent {
    private final long eventId;
    private final String eventName;
    private final String score;

    public SubscriptionEvent(Event event) {
        this.eventId = event.getId();
        this.eventName = event.getName();
        this.score = event.getScore();
    }

    public long getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getScore() {
        return score;
    }
}

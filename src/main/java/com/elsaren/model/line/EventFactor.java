/*
 * Pairs an event id with a factor id to key subscribed factors, where a factor id of -1 works as a
 * wildcard for any factor of the same event.
 */
package com.elsaren.model.line;

public class EventFactor {

    private int eventId;
    private int factorId;

    public EventFactor(int eventId, int factorId) {
        this.eventId = eventId;
        this.factorId = factorId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getFactorId() {
        return factorId;
    }

    public void setFactorId(int factorId) {
        this.factorId = factorId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventFactor that = (EventFactor) o;

        // Example: (5, -1) equals both (5, 7) and (5, 8), while (5, 7) and (5, 8) differ.
        return eventId == that.eventId &&
                (that.factorId == -1 || factorId == -1 || factorId == that.factorId);

    }

    @Override
    public int hashCode() {
        // Uses only eventId so that wildcard and specific keys share a hash bucket and hash
        // lookups can match them.
        return eventId;
    }

    @Override
    public EventFactor clone() {
        return new EventFactor(eventId, factorId);
    }
}

package com.elsaren.model.line.js;

import java.util.List;

/**
 * Block state of an event's factors. A partial block names the blocked factors; blocked and
 * unblocked apply to the whole event.
 */
public class JsBlock {

    public enum State {
        unblocked, blocked, partial
    }

    private int eventId;

    private State state;

    /**
     * Ids of the blocked factors; null when the block carries none.
     */
    private List<Integer> factors;

    public int getEventId() {
        return eventId;
    }

    public State getState() {
        return state;
    }

    public List<Integer> getFactors() {
        return factors;
    }
}

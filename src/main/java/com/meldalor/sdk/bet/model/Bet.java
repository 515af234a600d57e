package com.meldalor.sdk.bet.model;

import com.meldalor.sdk.line.model.Event;
import com.meldalor.sdk.line.model.LineType;
import com.meldalor.sdk.line.model.Quote;

import java.io.Serializable;

/**
 * One outcome picked for a coupon: the event, the quote on it and the line it was taken from.
 */
public class Bet implements Serializable {

    private Event event;

    private Quote quote;

    private LineType lineType;

    public Event getEvent() {
        return event;
    }

    public Quote getQuote() {
        return quote;
    }

    public LineType getLineType() {
        return lineType;
    }
}

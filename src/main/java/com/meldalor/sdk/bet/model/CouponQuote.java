/*
 * Holds one coupon entry: its quote id, event id and line type, plus a quote and event that may be
 * null. The line type is kept as a string, so the getters and setters convert between LineType and
 * that text.
 */
package com.meldalor.sdk.bet.model;

import android.support.annotation.Nullable;

import com.meldalor.sdk.line.model.Event;
import com.meldalor.sdk.line.model.LineType;
import com.meldalor.sdk.line.model.Quote;

public class CouponQuote {

    private Integer factorId;

    @Nullable
    private Quote quote;

    @Nullable
    private Event event;

    private String place;

    private int eventId;

    public int getQuoteId() {
        // A null factorId, for example one never set, reads as 0 instead of failing on unboxing.
        return factorId == null ? 0 : factorId;
    }

    public void setQuoteId(int factorId) {
        this.factorId = factorId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    @Nullable
    public LineType getLineType() {
        // setLineType writes "none" for a null type, so that marker maps back to null here. Any
        // other text is resolved through LineType.byUpdateType.
        return "none".equals(place) ? null : LineType.byUpdateType(place);
    }

    public void setLineType(LineType lineType) {
        if (lineType == null) {
            place = "none";
        } else {
            place = lineType.updateType();
        }
    }

    @Nullable
    public Quote getQuote() {
        return quote;
    }

    @Nullable
    public Event getEvent() {
        return event;
    }

}

/*
 * Maps the four ticket status strings used in JSON to enum constants and back.
 */
package com.meldalor.sdk.customer_support.model;

import java.util.HashMap;
import java.util.Map;

public enum TicketStatus {

    ACTIVE("active"),
    CLOSED("closed"),
    PROCESSING("processing"),
    DRAFT("draft");

    /**
     * Filled once from values() when the class loads, so each constant's jsonValue becomes a key.
     */
    private static Map<String, TicketStatus> jsonToObj = new HashMap<>();

    static {
        for (TicketStatus status : TicketStatus.values()) {
            jsonToObj.put(status.getJsonValue(), status);
        }
    }

    private String jsonValue;

    TicketStatus(final String jsonValue) {
        this.jsonValue = jsonValue;
    }

    /**
     * Unknown strings such as "open", and null, both give null.
     */
    public static TicketStatus getByJsonValue(final String jsonValue) {
        return jsonToObj.get(jsonValue);
    }

    public String getJsonValue() {
        return jsonValue;
    }

}

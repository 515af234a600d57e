package com.meldalor.sdk.exception.broadcasting;

/**
 * Thrown when the broadcast provider answers with a status the SDK does not know.
 */
public class BroadcastUnknownStatusException extends RuntimeException {

    public BroadcastUnknownStatusException() {
        super();
    }
}

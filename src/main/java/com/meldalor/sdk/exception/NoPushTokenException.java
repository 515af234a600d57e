package com.meldalor.sdk.exception;

/**
 * Thrown when a push call needs the device's push token and none is known.
 */
public class NoPushTokenException extends RuntimeException {

    public NoPushTokenException() {
        super();
    }
}

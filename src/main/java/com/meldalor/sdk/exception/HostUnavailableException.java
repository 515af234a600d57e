package com.meldalor.sdk.exception;

/**
 * Thrown when no host of a server could be reached; tells whether the device was online.
 */
public class HostUnavailableException extends RuntimeException {

    private final boolean internetAvailable;

    public HostUnavailableException(boolean internetAvailable) {
        super(internetAvailable ? "Host unavailable" : "No internet connection");
        this.internetAvailable = internetAvailable;
    }

    public boolean isInternetAvailable() {
        return internetAvailable;
    }
}

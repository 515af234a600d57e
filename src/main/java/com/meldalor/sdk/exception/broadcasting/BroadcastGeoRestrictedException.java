package com.meldalor.sdk.exception.broadcasting;

/**
 * Thrown when the broadcast provider refuses the stream for the viewer's region.
 */
public class BroadcastGeoRestrictedException extends RuntimeException {

    public BroadcastGeoRestrictedException() {
        super();
    }
}

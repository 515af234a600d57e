/*
 * Unchecked exception without a message, signalling that no broadcast URI is available.
 */
package com.meldalor.sdk.exception.broadcasting;

public class NoBroadcastUriException extends RuntimeException {

    public NoBroadcastUriException() {
        super();
    }
}

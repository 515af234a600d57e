/*
 * Unchecked exception carrying a message about a host that is absent from configuration.
 */
package com.meldalor.sdk.exception;

public class HostMissingInConfigException extends RuntimeException {

    public HostMissingInConfigException(String message) {
        super(message);
    }
}

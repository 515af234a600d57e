/*
 * Unchecked exception for missing authorization information. It can be thrown with or without a
 * detail message.
 */
package com.meldalor.sdk.exception;

public class NoAuthorizationInfoException extends RuntimeException {

    public NoAuthorizationInfoException() {
    }

    public NoAuthorizationInfoException(String detailMessage) {
        super(detailMessage);
    }
}

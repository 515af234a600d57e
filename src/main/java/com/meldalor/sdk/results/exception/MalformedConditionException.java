/*
 * Unchecked exception that carries only a detail message, with no cause.
 */
package com.meldalor.sdk.results.exception;

public class MalformedConditionException extends RuntimeException {
    public MalformedConditionException(String detailMessage) {
        super(detailMessage);
    }
}

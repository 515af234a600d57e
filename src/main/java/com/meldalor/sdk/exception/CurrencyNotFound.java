package com.meldalor.sdk.exception;

/**
 * Thrown when no rate is known for one of the currencies of a conversion.
 */
public class CurrencyNotFound extends RuntimeException {

    public CurrencyNotFound() {
        super();
    }
}

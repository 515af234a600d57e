package com.meldalor.sdk.core.response;

import java.io.Serializable;

/**
 * Mobile server envelope: a response without an error object is a success.
 */
public class BaseMobileServerResponse implements Serializable {

    private Error error;

    public Error getError() {
        return error;
    }

    /**
     * Server error; id 1 is an authorization failure.
     */
    public static class Error implements Serializable {

        private int id;

        private String message;

        public int getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }
    }
}

package com.elsaren.util;

import com.google.gson.Gson;

/**
 * An error that is reported to crash reporting but does not stop the app, such as an unexpected
 * server response.
 */
public class NonfatalException extends Exception {

    public NonfatalException(String message) {
        super(message);
    }

    /**
     * The message names the response's class and carries its JSON form, so the report shows what
     * the server sent.
     */
    public NonfatalException(Object response) {
        super(response == null ? "null" : response.getClass().getSimpleName() + ": " + new Gson().toJson(response));
    }
}

package com.meldalor.sdk.form;

/**
 * A field the server refused: its name, the value sent and the server's message.
 */
public class ValidationInfo {

    private final String name;

    private final String value;

    private final String error;

    public ValidationInfo(String name, String value, String error) {
        this.name = name;
        this.value = value;
        this.error = error;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getError() {
        return error;
    }
}

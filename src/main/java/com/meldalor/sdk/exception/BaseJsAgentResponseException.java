/*
 * Unchecked exception that carries the agent response that caused it, so handlers can inspect that
 * response.
 */
package com.meldalor.sdk.exception;

import android.support.annotation.NonNull;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;

public class BaseJsAgentResponseException extends RuntimeException {

    private final BaseJsAgentResponse response;

    /**
     * The response is required in both constructors, so getResponse is expected to be non-null.
     */
    public BaseJsAgentResponseException(@NonNull BaseJsAgentResponse response) {
        this.response = response;
    }

    public BaseJsAgentResponseException(String message, @NonNull BaseJsAgentResponse response) {
        super(message);
        this.response = response;
    }

    public BaseJsAgentResponse getResponse() {
        return response;
    }
}

package com.meldalor.sdk.exception;

import android.support.annotation.NonNull;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;

/**
 * Thrown for an HTTP error whose body is a JS Agent response, so callers can read its error code.
 */
public class HttpExceptionWithErrorBody extends RuntimeException {

    private final BaseJsAgentResponse body;

    public HttpExceptionWithErrorBody(@NonNull BaseJsAgentResponse body) {
        super("Error code: " + body.getErrorCode());
        this.body = body;
    }

    public BaseJsAgentResponse getBody() {
        return body;
    }
}

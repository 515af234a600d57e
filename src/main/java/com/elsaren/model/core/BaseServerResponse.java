package com.elsaren.model.core;

import com.elsaren.network.request.RegistrationRequest;

import java.io.Serializable;

/**
 * Envelope of the "mobile" host responses. A response is accepted when serverError is null, error
 * is null and result is either absent or carries code 0; error id 1 and result code 3 mean an
 * authentication failure.
 */
public class BaseServerResponse implements Serializable {

    /**
     * Server-side failure text; id then holds its numeric code as a decimal string.
     */
    private String serverError;

    private String id;

    private Error error;

    private RegistrationRequest.BaseRegistrationResponse.Result result;

    public String getServerError() {
        return serverError;
    }

    public String getId() {
        return id;
    }

    public Error getError() {
        return error;
    }

    public RegistrationRequest.BaseRegistrationResponse.Result getResult() {
        return result;
    }
}

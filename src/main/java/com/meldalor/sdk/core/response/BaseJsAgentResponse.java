/*
 * Base for agent responses that carries the numeric errorCode and errorMessage. It names the known
 * codes and groups some of them as session errors.
 */
package com.meldalor.sdk.core.response;

import java.io.Serializable;

public class BaseJsAgentResponse implements Serializable {
    public static final int OK = 0;
    public static final int ERR_DUPLICATE_RANDOM_VALUE = 3;
    public static final int ERR_AUTH = 5;
    public static final int ERR_INVALID_CLIENT_ID = 7;
    public static final int ERR_INVALID_PASSWORD = 8;
    public static final int ERR_TOO_MANY_LOGIN_ATTEMPTS = 14;
    public static final int ERR_INFO_NOT_AVAILABLE = 16;
    public static final int ERR_INVALID_SESSION_ID = 17;
    public static final int ERR_TEMPORARILY_UNKNOWN = 200;

    protected int errorCode;
    protected String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * True only for codes 17, 7 and 5; for example ERR_INVALID_PASSWORD (8) or OK (0) gives false.
     */
    public boolean isSessionError() {
        return getErrorCode() == BaseJsAgentResponse.ERR_INVALID_SESSION_ID
               || getErrorCode() == BaseJsAgentResponse.ERR_INVALID_CLIENT_ID
               || getErrorCode() == BaseJsAgentResponse.ERR_AUTH;
    }
}

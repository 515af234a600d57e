/*
 * Holds the session id a registration response returns. Its nested Result type carries a numeric
 * code, a desc text and an errorId, and the S_ constants name the known code values. The class
 * itself adds only sid on top of BaseJsAgentResponse.
 */
package com.meldalor.sdk.flavor_specific.blue.registration.response;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class BaseRegistrationResponse extends BaseJsAgentResponse {

    /**
     * Status details of a registration call. code is meant to be compared with the S_ constants.
     * Those values are not contiguous: 14 to 26 are unnamed, and S_TICKET_EXISTS is 27 while the
     * constant listed before it is 28.
     */
    public static class Result {
        public static final int S_OK = 0;
        public static final int S_BAD_REQUEST = 1;
        public static final int S_SERVICE_UNAVAILABLE = 2;
        public static final int S_NOT_AUTHORIZED = 3;
        public static final int S_PERMISSION_DENIED = 4;
        public static final int S_META_CHANGED = 5;
        public static final int S_VALIDATION_FAILED = 6;
        public static final int S_PROCESS_NEW_FORM = 7;
        public static final int S_CONFIRMATION_FAILED = 8;
        public static final int S_ATTEMPTS_LIMIT_EXCEEDED = 9;
        public static final int S_NOT_SUPPORTED = 10;
        public static final int S_REDIRECTION = 11;
        public static final int S_AUTH_ERROR_DENIED = 12;
        public static final int S_SID_NOT_FOUND = 13;
        public static final int S_REQUESTS_LIMIT_EXCEEDED = 28;
        public static final int S_TICKET_EXISTS = 27;

        private int code;

        public int getCode() {
            return code;
        }

        /**
         * JSON key desc.
         */
        @SerializedName("desc")
        private String description;

        public String getDescription() {
            return description;
        }

        private String errorId;

        public String getErrorId() {
            return errorId;
        }

    }

    private String sid;

    public String getSid() {
        return sid;
    }
}

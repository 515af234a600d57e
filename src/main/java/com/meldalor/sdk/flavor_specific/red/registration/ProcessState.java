/*
 * Holds one snapshot of a registration or recovery process as deserialized from JSON. It contains
 * the result string, error fields, rejection data, the current process state, a suggested phone
 * number, the remaining attempts, a nested lastError and the created account. Rejection data can
 * arrive either as flat fields or as a nested RejectionReason. getRejectionCode and
 * getSuggestedRejectionMessage choose between the two in the same way, and isRejected builds on
 * that choice. The state helpers group the state strings into processing and terminated sets.
 */
package com.meldalor.sdk.flavor_specific.red.registration;

import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"SpellCheckingInspection", "unused"})
public class ProcessState implements Serializable {

    public static final String RESULT_OK = "processState";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_ERROR = "error";

    @Nullable
    public String getResult() {
        return result;
    }
    @Nullable private String result;
    // Matches result "error" in any letter case. A null result gives false.
    public boolean isError(){ return RESULT_ERROR.equalsIgnoreCase(result); }

    // Several codes share one value: 1 appears twice, and 10 and 11 each appear under several LERR
    // names. A number alone therefore does not tell which constant applies.
    public static final int LERR_DEFAULT = 1;
    public static final int ERR_BAD_REQUEST = 1;
    public static final int LERR_PASSWORD_RECOVERY_PASSWORD_REQUIREMENTS_VIOLATED = 13;
    public static final int LERR_PASSWORD_RECOVERY_SMS_RESENDING_TOO_MANY_ATTEMPTS = 12;
    public static final int LERR_PASSWORD_RECOVERY_SMS_RESENDING_TOO_EARLY = 11;
    public static final int LERR_PASSWORD_RECOVERY_INCORRECT_SMS_CODE = 10;
    public static final int LERR_REGISTRATION_V1_PASSWORD_REQUIREMENTS_VIOLATED = 10;
    public static final int LERR_REGISTRATION_V1_AUTH_ERROR = 11;
    public static final int LERR_REGISTRATION_V2_INCORRECT_PHONE_NUMBER = 10;
    public static final int LERR_REGISTRATION_V2_PASSWORD_TOO_SIMPLE = 11;
    public static final int ERR_TEMPORARILY_UNAVAILABLE = 2;
    public static final int ERR_INVALID_PROCESS_ID = 16;
    public static final int ERR_CAPTCHA_REQUIRED = 18;
    public static final int ERR_INVALID_CAPTCHA_ID = 19;
    public static final int ERR_INVALID_CAPTCHA = 20;

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    @Nullable
    private String errorMessage;

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    // Flat rejection fields. They are used when the result is an error or when no nested
    // rejectionReason is present.
    private int rejectionCode;

    private String rejectionMessage;

    @Nullable
    private RejectionReason rejectionReason;

    private String rejectionDisplayMessage;

    // Values to compare with getRejectionCode.
    public static final int REJ_PROCESS_EXPIRED = 2;

    public static final int REJ_INCORRECT_PHONE = 19;
    public static final int REJ_INCORRECT_EMAIL = 20;

    // An int field missing from the data stays 0, so with no rejection data at all this returns
    // false.
    public boolean isRejected() {
        return getRejectionCode() != 0;
    }

    // When result is "error" or rejectionReason is null, it returns the flat rejectionCode.
    // Otherwise it returns the nested code. For example, a result of "success" with a nested code
    // of 19 gives 19, while a result of "ERROR" uses the flat field.
    public int getRejectionCode() {
        return isError() || rejectionReason == null ? rejectionCode : rejectionReason.code;
    }

    @Nullable
    public String getSuggestedRejectionMessage() {
        // Picks its source the same way as getRejectionCode. Within that source it prefers the
        // display message and falls back to the plain message, so it returns null when both are
        // null.
        return isError() || rejectionReason == null
                ? (rejectionDisplayMessage == null ? rejectionMessage : rejectionDisplayMessage)
                : (rejectionReason.displayMessage == null ? rejectionReason.message :
                rejectionReason.displayMessage);
    }

    private String processId;

    public String getProcessId() {
        return processId;
    }

    public static final String STATE_PROCESSING_PHONE = "processingPhone";
    public static final String STATE_PROCESSING_SMS_CODE = "processingSmsCode";
    public static final String STATE_PROCESSING = "processing";

    public static final String STATE_CREATING_ACCOUNT = "creatingAccount";
    public static final String STATE_WAIT_FOR_PHONE_NUMBER = "waitForPhoneNumber";
    public static final String STATE_WAIT_FOR_SMS_CODE = "waitForSmsCode";
    public static final String STATE_WAIT_FOR_PASSWORD = "waitForPassword";
    public static final String STATE_WAIT_FOR_PASSPORT = "waitForPassport";

    public static final String STATE_COMPLETED = "completed";
    public static final String STATE_REJECTED = "rejected";
    public static final String STATE_CANCELLED = "cancelled";

    @StringDef({
            STATE_PROCESSING_PHONE,
            STATE_PROCESSING_SMS_CODE,

            STATE_CREATING_ACCOUNT,
            STATE_WAIT_FOR_PHONE_NUMBER,
            STATE_WAIT_FOR_SMS_CODE,

            STATE_COMPLETED,
            STATE_REJECTED,
    })
    public @interface State {
    }

    private String processState;

    // The annotation restricts what callers expect, but the getter returns whatever string was
    // stored, and that can be null.
    @State
    public String getProcessState() {
        return processState;
    }

    private String suggestedPhoneNumber;

    public String getSuggestedPhoneNumber() {
        return suggestedPhoneNumber;
    }

    private int remainingAttempts;

    public int getRemainingAttempts() {
        return remainingAttempts;
    }

    private Error lastError;

    public Error getLastError() {
        return lastError;
    }

    private Account account;

    public Account getAccount() {
        return account;
    }

    // Uses case-sensitive equals, unlike isError. A null processState is neither processing nor
    // terminated.
    public boolean isProcessing() {
        return STATE_PROCESSING_PHONE.equals(processState)
                || STATE_PROCESSING_SMS_CODE.equals(processState)
                || STATE_PROCESSING.equals(processState);
    }

    // Covers the completed, rejected and cancelled states.
    public boolean isTerminated() {
        return STATE_COMPLETED.equals(processState)
                || STATE_REJECTED.equals(processState)
                || STATE_CANCELLED.equals(processState);
    }

    // Nested error details under lastError, kept separate from the top-level errorCode and
    // errorMessage.
    public static class Error implements Serializable {

        private int errorCode;

        public int getErrorCode() {
            return errorCode;
        }

        private String errorMessage;

        public String getErrorMessage() {
            return errorMessage;
        }

    }


    // Nested form of the rejection data. It uses the same JSON names as the flat rejection fields
    // of ProcessState.
    public static class RejectionReason implements Serializable {

        @SerializedName("rejectionCode")
        private int code;

        public int getCode() {
            return code;
        }

        @SerializedName("rejectionMessage")
        private String message;

        public String getMessage() {
            return message;
        }

        @SerializedName("rejectionDisplayMessage")
        private String displayMessage;

        public String getDisplayMessage() {
            return displayMessage;
        }
    }

    // The account data. Its phone field maps to the JSON key phoneNumber.
    public static class Account implements Serializable {

        private long id;

        public long getId() {
            return id;
        }

        @SerializedName("phoneNumber")
        private String phone;

        public String getPhone() {
            return phone;
        }

        private String email;

        public String getEmail() {
            return email;
        }
    }

}

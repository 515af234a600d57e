/*
 * Models a server reply for a multi-step account process, covering phone, SMS code, password and
 * passport steps, account creation and the end states. The result field separates normal replies
 * from errors. Rejection data arrives either in flat fields or in a nested RejectionReason, and
 * the getters choose between them using isError. The Context overload turns a rejection code into
 * a localized string through a table that depends on the endpoint.
 */
package com.elsaren.model.tsupis;

import android.content.Context;
import android.support.annotation.StringDef;
import android.support.annotation.StringRes;

import com.elsaren.R;
import com.elsaren.network.tsupis.TsupisProcessRequest;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProcessState implements Serializable
{
    /**
     * These are the values of result. isError checks only RESULT_ERROR, so any other value,
     * including null, counts as not an error.
     */
    public static final String RESULT_OK    = "processState";
    public static final String RESULT_ERROR = "error";

    public static final String STATE_WAIT_FOR_PHONE_NUMBER = "waitForPhoneNumber";
    public static final String STATE_PROCESSING_PHONE      = "processingPhone";
    public static final String STATE_WAIT_FOR_SMS_CODE     = "waitForSmsCode";
    public static final String STATE_PROCESSING_SMS_CODE   = "processingSmsCode";
    public static final String STATE_WAIT_FOR_PASSWORD     = "waitForPassword";
    public static final String STATE_WAIT_FOR_PASSPORT     = "waitForPassport";
    public static final String STATE_CREATING_ACCOUNT      = "creatingAccount";
    public static final String STATE_PROCESSING            = "processing";
    public static final String STATE_COMPLETED             = "completed";
    public static final String STATE_REJECTED              = "rejected";
    public static final String STATE_CANCELLED             = "cancelled";

    @StringDef(value = {
            STATE_WAIT_FOR_PHONE_NUMBER,
            STATE_PROCESSING_PHONE,
            STATE_WAIT_FOR_SMS_CODE,
            STATE_PROCESSING_SMS_CODE,
            STATE_WAIT_FOR_PASSWORD,
            STATE_WAIT_FOR_PASSPORT,
            STATE_CREATING_ACCOUNT,
            STATE_PROCESSING,
            STATE_COMPLETED,
            STATE_REJECTED,
            STATE_CANCELLED,
    })
    public @interface State {}

    public static final int ERR_BAD_REQUEST              = 1;
    public static final int ERR_TEMPORARILY_UNAVAILABLE  = 2;
    public static final int ERR_INVALID_PROCESS_ID       = 16;
    public static final int ERR_CAPTCHA_REQUIRED         = 18;
    public static final int ERR_INVALID_CAPTCHA_ID       = 19;
    public static final int ERR_INVALID_CAPTCHA          = 20;

    /**
     * The LERR groups reuse values such as 10 and 11 with different meanings, so a code only makes
     * sense together with the group it belongs to.
     */
    public static final int LERR_DEFAULT                                          = 1;

    public static final int LERR_PASSWORD_RECOVERY_PASSWORD_REQUIREMENTS_VIOLATED = 13;
    public static final int LERR_PASSWORD_RECOVERY_INCORRECT_SMS_CODE             = 10;
    public static final int LERR_PASSWORD_RECOVERY_SMS_RESENDING_TOO_EARLY        = 11;
    public static final int LERR_PASSWORD_RECOVERY_SMS_RESENDING_TOO_MANY_ATTEMPTS = 12;

    public static final int LERR_REGISTRATION_V1_PASSWORD_REQUIREMENTS_VIOLATED   = 10;
    public static final int LERR_REGISTRATION_V1_AUTH_ERROR                       = 11;

    public static final int LERR_REGISTRATION_V2_INCORRECT_PHONE_NUMBER           = 10;
    public static final int LERR_REGISTRATION_V2_PASSWORD_TOO_SIMPLE              = 11;

    public static final int REJ_PROCESS_EXPIRED                                   = 2;
    public static final int REJ_INCORRECT_PHONE                                   = 19;
    public static final int REJ_INCORRECT_EMAIL                                   = 20;

    private String result;
    private int errorCode;
    private String errorMessage;
    private String rejectionDisplayMessage;
    private String rejectionMessage;
    /**
     * The nested object uses the same JSON keys as the flat rejectionCode, rejectionMessage and
     * rejectionDisplayMessage fields, so a reply may fill either form.
     */
    private RejectionReason rejectionReason;
    private int rejectionCode;
    private String processId;
    private String processState;
    private String suggestedPhoneNumber;
    private int remainingAttempts;
    private Error lastError;
    private Account account;

    public String getResult() { return result; }

    public void setResult(String result) { this.result = result; }

    public int getErrorCode() { return errorCode; }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() { return errorMessage; }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    /**
     * Uses the nested reason's code only for a non-error reply that has one, and otherwise the
     * flat code. For example, result "processState" with a nested code of 19 returns 19, while
     * result "error" returns the flat rejectionCode, which is 0 if the key was absent.
     */
    public int getRejectionCode()
    {
        return !isError() && rejectionReason != null ? rejectionReason.code : rejectionCode;
    }

    /**
     * Picks the source the same way as getRejectionCode. Inside the chosen source, the display
     * message wins and the plain message is used only when the display message is null, so an
     * empty display message is still returned.
     */
    public String getRejectionMessage()
    {
        return !isError() && rejectionReason != null
                ? rejectionReason.displayMessage == null
                    ? rejectionReason.message
                    : rejectionReason.displayMessage
                : rejectionDisplayMessage == null
                    ? rejectionMessage
                    : rejectionDisplayMessage;
    }

    /**
     * Checks in order: the nested display message, then the flat display message, then a string
     * resource for the code and endpoint, and finally the plain message. Unlike the no-argument
     * overload, the first check ignores isError. For example, with no display messages, code 2 and
     * "client/restorePassword" it returns the PasswordRecovery_Rejection_2 string, while code 5
     * there falls back to getRejectionMessage, which may be null.
     */
    public String getRejectionMessage(Context context, @TsupisProcessRequest.RequestTarget String endpoint)
    {
        if (rejectionReason != null && rejectionReason.displayMessage != null)
        {
            return rejectionReason.displayMessage;
        }

        if (rejectionDisplayMessage != null)
        {
            return rejectionDisplayMessage;
        }

        int stringResId = rejectionCodeToStringResId(getRejectionCode(), endpoint);

        return stringResId == -1
                ? getRejectionMessage()
                : context.getString(stringResId);
    }

    /**
     * Returns -1 when there is no match. Since endpoints are compared with equals on the literal,
     * a null or unknown endpoint also gives -1.
     */
    @StringRes
    private static int rejectionCodeToStringResId(int code,
            @TsupisProcessRequest.RequestTarget String endpoint)
    {
        int stringResId = -1;

        // Both registration tables map codes 1 to 4 and 10 to 17, so codes 5 to 9 and any others
        // fall through to -1.
        if ("cps/registration".equals(endpoint))
        {
            switch (code)
            {
                case 1:  stringResId = R.string.error_Cps_RegistrationQiwi_Rejection_1;  break;
                case 2:  stringResId = R.string.error_Cps_RegistrationQiwi_Rejection_2;  break;
                case 3:  stringResId = R.string.error_Cps_RegistrationQiwi_Rejection_3;  break;
                case 4:  stringResId = R.string.error_Cps_RegistrationQiwi_Rejection_4;  break;
                case 10: stringResId = R.string.error_Cps_RegistrationQiwi_Rejection_10; break;
                case 11: stringResId = R.string.error_Cps_RegistrationQiwi_Rejection_11; break;
                case 12: stringResId = R.string.error_Cps_RegistrationQiwi_Rejection_12; break;
                case 13: stringResId = R.string.error_Cps_RegistrationQiwi_Rejection_13; break;
                case 14: stringResId = R.string.error_Cps_RegistrationQiwi_Rejection_14; break;
                case 15: stringResId = R.string.error_Cps_RegistrationQiwi_Rejection_15; break;
                case 16: stringResId = R.string.error_Cps_RegistrationQiwi_Rejection_16; break;
                case 17: stringResId = R.string.error_Cps_RegistrationQiwi_Rejection_17; break;
            }
        }
        else if ("cps/registrationV2".equals(endpoint))
        {
            switch (code)
            {
                case 1:  stringResId = R.string.error_Cps_Registration_Rejection_1;  break;
                case 2:  stringResId = R.string.error_Cps_Registration_Rejection_2;  break;
                case 3:  stringResId = R.string.error_Cps_Registration_Rejection_3;  break;
                case 4:  stringResId = R.string.error_Cps_Registration_Rejection_4;  break;
                case 10: stringResId = R.string.error_Cps_Registration_Rejection_10; break;
                case 11: stringResId = R.string.error_Cps_Registration_Rejection_11; break;
                case 12: stringResId = R.string.error_Cps_Registration_Rejection_12; break;
                case 13: stringResId = R.string.error_Cps_Registration_Rejection_13; break;
                case 14: stringResId = R.string.error_Cps_Registration_Rejection_14; break;
                case 15: stringResId = R.string.error_Cps_Registration_Rejection_15; break;
                case 16: stringResId = R.string.error_Cps_Registration_Rejection_16; break;
                case 17: stringResId = R.string.error_Cps_Registration_Rejection_17; break;
            }
        }
        else if ("client/restorePassword".equals(endpoint))
        {
            // Only codes 1, 2, 10 and 11 have strings here.
            switch (code)
            {
                case 1:  stringResId = R.string.error_Cps_PasswordRecovery_Rejection_1;  break;
                case 2:  stringResId = R.string.error_Cps_PasswordRecovery_Rejection_2;  break;
                case 10: stringResId = R.string.error_Cps_PasswordRecovery_Rejection_10; break;
                case 11: stringResId = R.string.error_Cps_PasswordRecovery_Rejection_11; break;
            }
        }

        return stringResId;
    }

    public String getProcessId() { return processId; }

    @ProcessState.State
    public String getProcessState() { return processState; }

    public void setProcessState(@ProcessState.State String processState)
    {
        this.processState = processState;
    }

    public String getSuggestedPhoneNumber() { return suggestedPhoneNumber; }

    public int getRemainingAttempts() { return remainingAttempts; }

    public Error getLastError() { return lastError; }

    public Account getAccount() { return account; }

    public void setAccount(Account account) { this.account = account; }

    /**
     * Only an exact "error" counts. A null result returns false, which lets the rejection getters
     * prefer the nested reason.
     */
    public boolean isError()
    {
        return RESULT_ERROR.equals(result);
    }

    /**
     * True only for the three processing states. It is false for creatingAccount, for every
     * waitFor state and for null.
     */
    public boolean isRemoteProcessing()
    {
        return STATE_PROCESSING_PHONE.equals(processState) ||
               STATE_PROCESSING_SMS_CODE.equals(processState) ||
               STATE_PROCESSING.equals(processState);
    }

    /**
     * True for completed, rejected and cancelled. A null state gives false, so a reply without a
     * state does not count as finished.
     */
    public boolean isTerminated()
    {
        return STATE_COMPLETED.equals(processState) ||
               STATE_REJECTED.equals(processState) ||
               STATE_CANCELLED.equals(processState);
    }

    /**
     * Holds the code and message of the last error, exposed through lastError. It has no setters,
     * so only parsing fills it.
     */
    public static class Error implements Serializable
    {
        private int errorCode;
        private String errorMessage;

        public int getErrorCode() { return errorCode; }

        public String getErrorMessage() { return errorMessage; }
    }

    /**
     * The phone field is read from the JSON key phoneNumber.
     */
    public static class Account implements Serializable
    {
        private long id;
        @SerializedName("phoneNumber")
        private String phone;
        private String email;

        public long getId() { return id; }

        public String getPhone() { return phone; }

        public String getEmail() { return email; }
    }

    /**
     * Nested form of the rejection data. The getters above read its code and messages directly and
     * ignore its null-check order.
     */
    public static class RejectionReason implements Serializable
    {
        @SerializedName("rejectionCode")
        private int code;
        @SerializedName("rejectionMessage")
        private String message;
        @SerializedName("rejectionDisplayMessage")
        private String displayMessage;

        public int getCode() { return code; }

        public String getMessage() { return message; }

        public String getDisplayMessage() { return displayMessage; }
    }
}

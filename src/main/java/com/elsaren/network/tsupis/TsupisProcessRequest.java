/*
 * Drives multi-step server processes such as password recovery and registration through the Tsupis
 * API. Each static factory fills a fresh Body with only the fields its step needs and pairs it
 * with a target string and a private step code. loadDataFromNetwork switches on that code to pick
 * the API call, passes the target and body unchanged, and returns the resulting ProcessState. Only
 * the two create factories run without a processId. Every later step needs the id that the caller
 * supplies, so a flow starts with a create call and the caller carries the id forward.
 */
package com.elsaren.network.tsupis;

import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import com.elsaren.model.tsupis.ProcessState;
import com.elsaren.network.TsupisAuthApi;
import com.elsaren.util.DeviceInfoUtils;
import com.google.gson.annotations.SerializedName;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.io.Serializable;

/**
 * Request to Tsupis Process API.
 */
public class TsupisProcessRequest extends RetrofitSpiceRequest<ProcessState, TsupisAuthApi> {

    /**
     * Lint uses this to restrict target parameters to the three constants below; at run time any
     * string is accepted.
     */
    @StringDef(
            value = {
                    TsupisProcessRequest.TYPE_PASSWORD_RECOVERY,
                    TsupisProcessRequest.TYPE_REGISTRATION_V1,
                    TsupisProcessRequest.TYPE_REGISTRATION_V2
            }
    )
    public @interface RequestTarget {}

    /**
     * The target is the first argument of every API call, and it also decides which field names
     * sendPhoneNumber and setPassword fill.
     */
    public static final String TYPE_PASSWORD_RECOVERY = "client/restorePassword";
    public static final String TYPE_REGISTRATION_V1   = "cps/registration";
    public static final String TYPE_REGISTRATION_V2   = "cps/registrationV2";

    /**
     * The step codes are private and only the factories pass them, so every instance carries one
     * of these values.
     */
    private static final int CREATE_PROCESS                 = 0;
    private static final int CREATE_PROCESS_WITH_CAPTCHA    = 1;
    private static final int CANCEL_PROCESS                 = 2;
    private static final int GET_PROCESS_STATE              = 3;
    private static final int SEND_SMS_CODE                  = 4;
    private static final int RESEND_SMS_CODE                = 5;
    private static final int SEND_PASSPORT                  = 7;
    private static final int SET_PASSWORD                   = 8;
    private static final int SEND_PHONE_NUMBER              = 9;

    @IntDef({
            CREATE_PROCESS, CREATE_PROCESS_WITH_CAPTCHA, CANCEL_PROCESS, GET_PROCESS_STATE,
            SEND_SMS_CODE, RESEND_SMS_CODE, SEND_PASSPORT, SET_PASSWORD, SEND_PHONE_NUMBER
    })
    public @interface RequestType {}

    /**
     * Create process.
     */
    public static TsupisProcessRequest createProcess(@RequestTarget String target,
                                                     String phone,
                                                     String email,
                                                     String cardNumber,
                                                     String passportNumber,
                                                     String passportDate) {
        // The five identifying fields are copied as given, nulls included. Unlike the captcha
        // variant, no captcha fields are set.
        final Body body = new Body();
        body.setPhone(phone);
        body.setEmail(email);
        body.setCardNumber(cardNumber);
        body.setPassportNumber(passportNumber);
        body.setPassportDate(passportDate);
        return new TsupisProcessRequest(target, CREATE_PROCESS, body);
    }

    /**
     * Create process using captcha code.
     */
    public static TsupisProcessRequest createProcessWithCaptcha(@RequestTarget String target,
                                                                String phone,
                                                                String email,
                                                                String cardNumber,
                                                                String passportNumber,
                                                                String passportDate,
                                                                String captchaId,
                                                                String captchaInfo) {
        final Body body = new Body();
        body.setPhone(phone);
        body.setEmail(email);
        body.setCardNumber(cardNumber);
        body.setPassportNumber(passportNumber);
        body.setPassportDate(passportDate);
        // Apart from the captcha id and the user's answer, this builds the same body as
        // createProcess; its step code selects the captcha-specific API call.
        body.setCaptchaId(captchaId);
        body.setCaptchaInfo(captchaInfo);
        return new TsupisProcessRequest(target, CREATE_PROCESS_WITH_CAPTCHA, body);
    }

    /**
     * Cancel process.
     */
    public static TsupisProcessRequest cancelProcess(@RequestTarget String target, String processId) {
        // Cancelling needs nothing but the process id.
        final Body body = new Body();
        body.setProcessId(processId);
        return new TsupisProcessRequest(target, CANCEL_PROCESS, body);
    }

    /**
     * Send request to retrieve process state.
     */
    public static TsupisProcessRequest getProcessState(@RequestTarget String target, String processId) {
        // Only the process id is sent. The reply is the same ProcessState type that every step
        // returns, so one handler can deal with polling and with step results.
        final Body body = new Body();
        body.setProcessId(processId);
        return new TsupisProcessRequest(target, GET_PROCESS_STATE, body);
    }

    /**
     * Send request with passport for user identification.
     */
    public static TsupisProcessRequest sendPassport(@RequestTarget String target, String processId, String passportNumber, String date) {
        // Goes through setPassportNumber, so the number is written under both passportNumber and
        // passportNum.
        final Body body = new Body();
        body.setProcessId(processId);
        body.setPassportNumber(passportNumber);
        body.setPassportDate(date);
        return new TsupisProcessRequest(target, SEND_PASSPORT, body);
    }

    /**
     * Send user phone number.
     */
    public static TsupisProcessRequest sendPhoneNumber(@RequestTarget String target, String processId, String phoneNumber) {
        final Body body = new Body();
        body.setProcessId(processId);
        // Both registration targets receive the number in phoneNumber, and any other target,
        // password recovery included, receives it in phone. For example, TYPE_REGISTRATION_V2 with
        // "+79991234567" fills phoneNumber, while TYPE_PASSWORD_RECOVERY with the same value fills
        // phone.
        if (TYPE_REGISTRATION_V1.equals(target) || TYPE_REGISTRATION_V2.equals(target)) {
            body.setPhoneNumber(phoneNumber);
        } else {
            body.setPhone(phoneNumber);
        }
        return new TsupisProcessRequest(target, SEND_PHONE_NUMBER, body);
    }

    /**
     * Send SMS code for user identification.
     */
    public static TsupisProcessRequest sendSmsCode(@RequestTarget String target, String processId, String smsCode) {
        final Body body = new Body();
        body.setProcessId(processId);
        // The code is sent as entered, with no trimming or format check.
        body.setSmsCode(smsCode);
        return new TsupisProcessRequest(target, SEND_SMS_CODE, body);
    }

    /**
     * Resend SMS code.
     */
    public static TsupisProcessRequest resendSmsCode(@RequestTarget String target, String processId) {
        // A resend carries only the process id; no code or number is sent again.
        final Body body = new Body();
        body.setProcessId(processId);
        return new TsupisProcessRequest(target, RESEND_SMS_CODE, body);
    }

    /**
     * Send new password.
     */
    public static TsupisProcessRequest setPassword(@RequestTarget String target, String processId, String password) {
        final Body body = new Body();
        body.setProcessId(processId);
        // Password recovery sends the value as newPassword; both registration targets, and any
        // other string, send it as password.
        if (TYPE_PASSWORD_RECOVERY.equals(target)) {
            body.setNewPassword(password);
        } else {
            body.setPassword(password);
        }
        return new TsupisProcessRequest(target, SET_PASSWORD, body);
    }

    /**
     * Every field becomes a JSON key under its own name unless it is renamed, and fields that no
     * factory set stay null.
     */
    public static class Body implements Serializable {

        private String processId;
        /**
         * sysId and lang are final and set in the constructor, so they appear in every body
         * whatever the step.
         */
        private final int sysId;
        private String passportNumber;
        private String passportNum;
        private String passportDate;
        /**
         * cardNumber travels under the key cardUid.
         */
        @SerializedName("cardUid")
        private String cardNumber;
        private String phone;
        private String phoneNumber;
        private String email;
        private String smsCode;
        private String captchaId;
        private String captchaInfo;
        private String password;
        private String newPassword;
        private final String lang;

        public Body() {
            sysId = 4;
            // lang uses DeviceInfoUtils.LANG_ISO3, whereas LogInRequest's body sends LANG_ISO2 as
            // its locale.
            lang = DeviceInfoUtils.LANG_ISO3;
        }

        public void setProcessId(String processId) {
            this.processId = processId;
        }

        /**
         * Writes the same value into two fields, so the body carries it under both key names.
         */
        public void setPassportNumber(String passportNumber) {
            this.passportNumber = passportNumber;
            this.passportNum = passportNumber;
        }

        public void setPassportDate(String passportDate) {
            this.passportDate = passportDate;
        }

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setSmsCode(String smsCode) {
            this.smsCode = smsCode;
        }

        public void setCaptchaId(String captchaId) {
            this.captchaId = captchaId;
        }

        public void setCaptchaInfo(String captchaInfo) {
            this.captchaInfo = captchaInfo;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setNewPassword(String newPassword) {
            this.newPassword = newPassword;
        }
    }

    private final @RequestTarget String requestTarget;
    private final @RequestType int requestType;
    private final Body body;

    /**
     * Private, so the factories are the only way to pair a target, a step code and a body.
     */
    private TsupisProcessRequest(@RequestTarget String requestTarget, @RequestType int requestType, Body body) {
        super(ProcessState.class, TsupisAuthApi.class);
        this.requestTarget = requestTarget;
        this.requestType = requestType;
        this.body = body;
    }

    @Override
    public ProcessState loadDataFromNetwork() throws Exception {

        final ProcessState response;

        // Each step code maps to exactly one API method. The default throws IllegalStateException,
        // which the factories never trigger because they only pass the listed codes.
        switch (requestType) {
            case CREATE_PROCESS:
                response = getService().createProcess(requestTarget, body);
                break;
            case CREATE_PROCESS_WITH_CAPTCHA:
                response = getService().createProcessWithCaptcha(requestTarget, body);
                break;
            case CANCEL_PROCESS:
                response = getService().cancelProcess(requestTarget, body);
                break;
            case GET_PROCESS_STATE:
                response = getService().getProcessState(requestTarget, body);
                break;
            case SEND_PASSPORT:
                response = getService().sendPassport(requestTarget, body);
                break;
            case SEND_PHONE_NUMBER:
                response = getService().sendPhoneNumber(requestTarget, body);
                break;
            case SEND_SMS_CODE:
                response = getService().sendSmsCode(requestTarget, body);
                break;
            case RESEND_SMS_CODE:
                response = getService().resendSMS(requestTarget, body);
                break;
            case SET_PASSWORD:
                response = getService().setPassword(requestTarget, body);
                break;
            default:
                throw new IllegalStateException("Unknown request type: " + requestType);
        }

        return response;
    }
}

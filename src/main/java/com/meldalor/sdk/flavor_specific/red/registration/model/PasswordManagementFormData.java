/*
 * Holds the fields for every registration, password change and password restore form. Each
 * subclass fills a subset of them through the protected setters in its constructor, and only the
 * sign key has public accessors. Three setters also keep a second field in step: the passport
 * number is copied into passportNum, the SMS code into code, and a passport timestamp is turned
 * into a formatted passportDate string.
 */
package com.meldalor.sdk.flavor_specific.red.registration.model;

import com.elsaren.network.annotation.Exclude;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PasswordManagementFormData {
    @Exclude
    private static final SimpleDateFormat PASSPORT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private String passportNumber;
    private String passportNum;
    @Exclude
    private long passportTimestampMillis;

    private String passportDate;
    private String cardUid;
    private String phone;
    private String phoneNumber;
    private String email;
    private String smsCode;
    private String code;
    private String captchaId;
    private String captchaInfo;
    private String password;
    private String newPassword;

    @Exclude
    private String signKey;

    protected String getPassportNumber() {
        return passportNumber;
    }

    protected void setPassportNumber(String passportNumber) {
        this.passportNumber = passportNumber;
        // passportNum is written only here, so it always equals passportNumber.
        this.passportNum = passportNumber;
    }

    protected long getPassportTimestampMillis() {
        return passportTimestampMillis;
    }

    protected void setPassportTimestampMillis(long passportTimestampMillis) {
        this.passportTimestampMillis = passportTimestampMillis;
        // The shared formatter uses the default time zone, so a value of 0 gives 1970-01-01 where
        // that zone is UTC but 1969-12-31 in a zone behind UTC.
        this.passportDate = PASSPORT_DATE_FORMAT.format(new Date(passportTimestampMillis));
    }

    protected String getCardNumber() {
        return cardUid;
    }

    protected void setCardNumber(String cardNumber) {
        // The card number is stored in cardUid; there is no separate card-number field.
        this.cardUid = cardNumber;
    }

    protected String getPhone() {
        return phone;
    }

    protected void setPhone(String phone) {
        this.phone = phone;
    }

    protected String getPhoneNumber() {
        return phoneNumber;
    }

    protected void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    protected String getEmail() {
        return email;
    }

    protected void setEmail(String email) {
        this.email = email;
    }

    protected String getSmsCode() {
        return smsCode;
    }

    protected void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
        // code is written only here, so it always mirrors smsCode.
        this.code = smsCode;
    }

    protected String getCaptchaId() {
        return captchaId;
    }

    protected void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    protected String getCaptchaInfo() {
        return captchaInfo;
    }

    protected void setCaptchaInfo(String captchaInfo) {
        this.captchaInfo = captchaInfo;
    }

    protected String getPassword() {
        return password;
    }

    protected void setPassword(String password) {
        this.password = password;
    }

    protected String getNewPassword() {
        return newPassword;
    }

    protected void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    /**
     * Unlike the other accessors these are public; CreateProcessPwdChange stores the current
     * password here.
     */
    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }
}

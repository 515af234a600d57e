package com.meldalor.sdk.flavor_specific.red.registration.callback;

import com.meldalor.sdk.RedPasswordManagementHandle;
import com.meldalor.sdk.flavor_specific.red.registration.ProcessState;
import com.meldalor.sdk.flavor_specific.red.registration.model.pwd_change.CreateProcessPwdChange;
import com.meldalor.sdk.flavor_specific.red.registration.model.pwd_restore.CreateProcessWithCaptchaPwdRestore;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_common.SendSmsCode;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_common.SetPassword;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1.CreateProcessRegViaQiwi;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1.CreateProcessWithCaptchaRegViaQiwi;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1.SendPassport;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2.CreateProcessRegViaMeldalorCard;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2.CreateProcessWithCaptchaViaMeldalorCard;
import com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2.SendPhoneNumber;

/**
 * Listener that manage process flows
 */
public interface ProcessFlowCallback {

    /**
     * return each new form request to show
     * @param currentState - new requested form
     */
    void onProcessing(final ProcessState currentState);

    /**
     * return when process finished successfully
     * @param finishState - final process state
     */
    void onComplete(final ProcessState finishState);

    /**
     * return when process finished by error
     * @param finishState - final process state
     */
    void onError(final ProcessState finishState);

    /**
     * return when process finished by rejected
     * @param finishState - final process state
     */
    void onRejected(final ProcessState finishState);

    /**
     * return when process finished by cancelled
     * @param finishState - final process state
     */
    void onCancelled(final ProcessState finishState);

    /**
     * return when throw exception
     * @param throwable - thrown exception
     */
    void onFailure(final Throwable throwable);

    /**
     * export process flow for reg via card v2 (createProcessRegViaMeldalorCard)
     * @see com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2.CreateProcessRegViaMeldalorCard
     * @param callback - return CreateProcessRegViaMeldalorCard instance
     */
    void createProcessRegViaMeldalorCard(final StateCallback<CreateProcessRegViaMeldalorCard> callback);

    /**
     * export process flow for reg via card v2 with captcha (createProcessWithCaptchaRegViaMeldalorCard)
     * @see com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2.CreateProcessWithCaptchaViaMeldalorCard
     * @param callback - return CreateProcessWithCaptchaViaMeldalorCard instance
     * @param captchaFetcher - interface for resolve captcha id and its response
     */
    void createProcessWithCaptchaRegViaMeldalorCard(final StateCallback<CreateProcessWithCaptchaViaMeldalorCard> callback,
                                                  final RedPasswordManagementHandle.CaptchaFetcher captchaFetcher);

    /**
     * export process flow for send phone number form
     * @see com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2.SendPhoneNumber
     * @param callback - return SendPhoneNumber instance
     */
    void sendPhoneNumber(final StateCallback<SendPhoneNumber> callback);

    /**
     * export process flow for reg via qiwi v1 (createProcessRegViaQiwi)
     * @see com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1.CreateProcessRegViaQiwi
     * @param callback - return CreateProcessRegViaQiwi instance
     */
    void createProcessRegViaQiwi(final StateCallback<CreateProcessRegViaQiwi> callback);

    /**
     * export process flow for reg via qiwi v1 with captcha (createProcessWithCaptchaRegViaQiwi)
     * @see com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1.CreateProcessWithCaptchaRegViaQiwi
     * @param callback - return CreateProcessWithCaptchaRegViaQiwi instance
     * @param captchaFetcher - interface for resolve captcha id and its response
     */
    void createProcessWithCaptchaRegViaQiwi(final StateCallback<CreateProcessWithCaptchaRegViaQiwi> callback,
                                            final RedPasswordManagementHandle.CaptchaFetcher captchaFetcher);

    /**
     * export process flow for send sms code form
     * @see com.meldalor.sdk.flavor_specific.red.registration.model.reg_common.SendSmsCode
     * @param callback - return SendSmsCode instance
     */
    void sendSmsCode(final StateCallback<SendSmsCode> callback);

    /**
     * export process flow for send passport form
     * @see com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1.SendPassport
     * @param callback - return SendPassport instance
     */
    void sendPassport(final StateCallback<SendPassport> callback);

    /**
     * export process flow for createProcessPwdChange form
     * @see CreateProcessPwdChange
     * @param callback - return CreateProcessPwdChange instance
     */
    void createProcessPwdChange(final StateCallback<CreateProcessPwdChange> callback);

    /**
     * export process flow for createProcessWithCaptchaPwdRestore form
     * @see CreateProcessWithCaptchaPwdRestore
     * @param callback - return CreateProcessWithCaptchaPwdRestore instance
     * @param captchaFetcher - interface for resolve captcha id and its response
     */
    void createProcessWithCaptchaPwdRestore(final StateCallback<CreateProcessWithCaptchaPwdRestore> callback,
                                            final RedPasswordManagementHandle.CaptchaFetcher captchaFetcher);

    /**
     * provide setPassword form
     * @see SetPassword
     * @param callback - return SetPassword instance
     */
    void setPassword(final StateCallback<SetPassword> callback);
}

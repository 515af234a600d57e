/*
 * Password restore form that carries a phone number, an email and a captcha answer.
 */
package com.meldalor.sdk.flavor_specific.red.registration.model.pwd_restore;

import android.support.annotation.NonNull;

import com.meldalor.sdk.flavor_specific.red.registration.model.Captcha;
import com.meldalor.sdk.flavor_specific.red.registration.model.PasswordManagementFormData;

public class CreateProcessWithCaptchaPwdRestore extends PasswordManagementFormData {

    /**
     * Only the captcha's id is kept, not the Captcha object, and captchaInfo is stored as given;
     * captcha must be non-null because getId is called on it.
     */
    public CreateProcessWithCaptchaPwdRestore(@NonNull String phone, @NonNull String email,
                                              @NonNull Captcha captcha, @NonNull String captchaInfo) {
        setPhone(phone);
        setEmail(email);
        setCaptchaId(captcha.getId());
        setCaptchaInfo(captchaInfo);
    }

}

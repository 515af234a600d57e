/*
 * Card registration form extended with a captcha id and its answer.
 */
package com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2;

import android.support.annotation.NonNull;

import com.meldalor.sdk.flavor_specific.red.registration.model.Captcha;

public class CreateProcessWithCaptchaViaMeldalorCard extends CreateProcessRegViaMeldalorCard {

    public CreateProcessWithCaptchaViaMeldalorCard(@NonNull String cardNumber, @NonNull String passportNumber,
                                                 long passportTimestampMillis,
                                                 @NonNull Captcha captcha, @NonNull String captchaInfo) {
        // The parent fills the card and passport fields, including the formatted passport date,
        // before the captcha fields are set; getId needs captcha to be non-null.
        super(cardNumber, passportNumber, passportTimestampMillis);
        setCaptchaId(captcha.getId());
        setCaptchaInfo(captchaInfo);
    }

}

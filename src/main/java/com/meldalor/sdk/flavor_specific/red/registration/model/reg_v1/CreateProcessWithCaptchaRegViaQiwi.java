/*
 * Phone and email registration form with a captcha answer added.
 */
package com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1;

import android.support.annotation.NonNull;

import com.meldalor.sdk.flavor_specific.red.registration.model.Captcha;

public class CreateProcessWithCaptchaRegViaQiwi extends CreateProcessRegViaQiwi {

    public CreateProcessWithCaptchaRegViaQiwi(@NonNull String phone, @NonNull String email,
                                              @NonNull Captcha captcha, @NonNull String captchaInfo) {
        // The parent constructor sets the phone and email first, and the captcha id and its answer
        // are added after that.
        super(phone, email);
        setCaptchaId(captcha.getId());
        setCaptchaInfo(captchaInfo);
    }

}

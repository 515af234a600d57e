/*
 * Registration form holding a phone number and an email; the captcha variant of this form extends
 * it.
 */
package com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1;

import android.support.annotation.NonNull;

import com.meldalor.sdk.flavor_specific.red.registration.model.PasswordManagementFormData;

public class CreateProcessRegViaQiwi extends PasswordManagementFormData {

    public CreateProcessRegViaQiwi(@NonNull String phone, @NonNull String email) {
        setPhone(phone);
        setEmail(email);
    }

}

/*
 * SMS code form; the base setter stores the code in both smsCode and code.
 */
package com.meldalor.sdk.flavor_specific.red.registration.model.reg_common;

import android.support.annotation.NonNull;

import com.meldalor.sdk.flavor_specific.red.registration.model.PasswordManagementFormData;

public class SendSmsCode extends PasswordManagementFormData {

    public SendSmsCode(@NonNull String smsCode) {
        setSmsCode(smsCode);
    }

}

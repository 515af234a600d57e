/*
 * Registration password form; only the password field is set, while the change form uses
 * newPassword instead.
 */
package com.meldalor.sdk.flavor_specific.red.registration.model.reg_common;

import android.support.annotation.NonNull;

import com.meldalor.sdk.flavor_specific.red.registration.model.PasswordManagementFormData;

public class SetPassword extends PasswordManagementFormData {

    public SetPassword(@NonNull String password) {
        setPassword(password);
    }
}

/*
 * Password change form: the current password goes into the sign key rather than the password
 * field, and the new password goes into newPassword.
 */
package com.meldalor.sdk.flavor_specific.red.registration.model.pwd_change;

import android.support.annotation.NonNull;

import com.meldalor.sdk.flavor_specific.red.registration.model.PasswordManagementFormData;

public class CreateProcessPwdChange extends PasswordManagementFormData {

    public CreateProcessPwdChange(@NonNull String currentPassword, @NonNull String newPassword) {
        setSignKey(currentPassword);
        setNewPassword(newPassword);
    }

}

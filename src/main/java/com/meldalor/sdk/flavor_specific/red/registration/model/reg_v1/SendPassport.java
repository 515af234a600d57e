/*
 * Passport form: the number goes into both passport number fields, and the timestamp also produces
 * a yyyy-MM-dd passportDate.
 */
package com.meldalor.sdk.flavor_specific.red.registration.model.reg_v1;

import android.support.annotation.NonNull;

import com.meldalor.sdk.flavor_specific.red.registration.model.PasswordManagementFormData;

public class SendPassport extends PasswordManagementFormData {

    public SendPassport(@NonNull String passportNumber, long passportTimestampMillis) {
        setPassportNumber(passportNumber);
        setPassportTimestampMillis(passportTimestampMillis);
    }

}

/*
 * Phone form that sets phoneNumber, a field separate from the phone field used by the other forms.
 */
package com.meldalor.sdk.flavor_specific.red.registration.model.reg_v2;

import com.meldalor.sdk.flavor_specific.red.registration.model.PasswordManagementFormData;

public class SendPhoneNumber extends PasswordManagementFormData {
    public SendPhoneNumber(String phoneNumber) {
        setPhoneNumber(phoneNumber);
    }
}

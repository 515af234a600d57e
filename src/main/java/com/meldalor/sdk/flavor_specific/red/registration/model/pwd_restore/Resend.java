/*
 * Form with no fields of its own, so every inherited field stays unset.
 */
package com.meldalor.sdk.flavor_specific.red.registration.model.pwd_restore;

import com.meldalor.sdk.flavor_specific.red.registration.model.PasswordManagementFormData;

public class Resend extends PasswordManagementFormData {
}

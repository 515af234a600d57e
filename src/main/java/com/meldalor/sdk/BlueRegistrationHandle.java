/*
 * Supplies the registration form and submit paths to the password-management flow of
 * AbstractBluePasswordManagementHandle; it overrides nothing else.
 */
package com.meldalor.sdk;

public class BlueRegistrationHandle extends AbstractBluePasswordManagementHandle {

    @Override
    protected String formPath() {
        return "api/reg/register/form";
    }

    @Override
    protected String submitPath() {
        return "api/reg/register";
    }

    BlueRegistrationHandle(final FonProvider api) {
        super(api);
    }
}

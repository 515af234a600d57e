/*
 * Supplies the change-password form and submit paths to the password-management flow of
 * AbstractBluePasswordManagementHandle; it overrides nothing else.
 */
package com.meldalor.sdk;

public class BlueChangePasswordHandle extends AbstractBluePasswordManagementHandle {

    @Override
    protected String formPath() {
        return "api/reg/change/form";
    }

    @Override
    protected String submitPath() {
        return "api/reg/change";
    }

    BlueChangePasswordHandle(final FonProvider api) {
        super(api);
    }
}

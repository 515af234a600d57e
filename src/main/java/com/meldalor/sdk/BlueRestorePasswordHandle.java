/*
 * Supplies the password-restore form and submit paths to the password-management flow of
 * AbstractBluePasswordManagementHandle; it overrides nothing else.
 */
package com.meldalor.sdk;

public class BlueRestorePasswordHandle extends AbstractBluePasswordManagementHandle {

    @Override
    protected String formPath() {
        return "api/reg/restore/form";
    }

    @Override
    protected String submitPath() {
        return "api/reg/restore";
    }

    BlueRestorePasswordHandle(final FonProvider api) {
        super(api);
    }
}

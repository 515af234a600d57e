package com.elsaren.util;

import android.support.v4.app.Fragment;

import com.elsaren.ui.fragment.AddressesFragment;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.PasswordManagementFragment;

/**
 * Screens whose implementation depends on the build flavour.
 */
public class FlavorHelper {

    /**
     * Both flavours change the password through the password management form.
     */
    public static Fragment getPasswordChangeFragment() {
        return PasswordManagementFragment.forChange();
    }

    /**
     * Both flavours show the addresses page of the config's "addresses" server.
     */
    public static BaseSpiceFragment getAddressesFragment() {
        return new AddressesFragment();
    }
}

/*
 * Password-management fragment whose constructor stores 1 under the PasswordManagementGoal
 * argument key; all other behaviour is inherited.
 */
package com.elsaren.ui.fragment.tablet;

import android.os.Bundle;

import com.elsaren.ui.fragment.PasswordManagementFragment;

public class PasswordRecoveryFragment extends PasswordManagementFragment {

    public PasswordRecoveryFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("PasswordManagementGoal", 1);
        setArguments(bundle);
    }
}

/*
 * Sends the refreshed push token through FcmManager for the signed-in client's code; with no
 * stored auth nothing is sent.
 */
package com.elsaren.util.push;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.profile.Auth;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MeldalorInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        final Auth auth = MeldalorApplication.getAuthManager().getAuth();
        if (auth != null)
            FcmManager.registerToken(getApplicationContext(), auth.getClientCode());
    }
}

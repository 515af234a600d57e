/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability (Play services base).
 * Play services is a program of the device, not served here. Push is a host here: the push
 * stand-ins (FirebaseInstanceId, FirebaseMessagingService) are always present, so the check
 * reports SUCCESS, and there is never an error for the user to resolve.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Nothing can be installed or updated here, so no error is resolvable. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** A plain dialog naming the error; the request code is unused as nothing is resolved. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Push services are unavailable (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

/*
 * Requests runtime permissions for storage, microphone and location, each under its own fixed
 * request code (30 to 33) so the activity's onRequestPermissionsResult can tell the results apart.
 * When Android reports that a rationale should be shown, a non-cancelable dialog explains why and
 * asks again only if the user taps Yes. PermissionGranted carries the request code of a granted
 * permission as a small value object.
 */
package com.elsaren.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionUtils {

    /**
     * Value holder for the request code of a granted permission, so receivers can match it against
     * the codes below.
     */
    public static class PermissionGranted {
        private int requestCode;
        public PermissionGranted(int requestCode) { this.requestCode = requestCode; }
        public int getRequestCode() { return requestCode; }
    }

    public static void requestStorageReadPermission(final Activity activity) {
        final String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Codes 30 to 33 are kept distinct so results can be routed back to the right request.
        final int requestCode = 32;
        final String rationale = activity.getString(R.string.warning_WriteExternalStorageRationale);
        requestPermission(activity, permission, requestCode, rationale);
    }

    public static void requestStorageWritePermission(final Activity activity) {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        final int requestCode = 31;
        final String rationale = activity.getString(R.string.warning_WriteExternalStorageRationale);
        requestPermission(activity, permission, requestCode, rationale);
    }

    public static void requestRecordAudioPermission(final Activity activity) {
        final String permission = Manifest.permission.RECORD_AUDIO;
        final int requestCode = 30;
        final String rationale = activity.getString(R.string.warning_RecordAudioRationale);
        requestPermission(activity, permission, requestCode, rationale);
    }

    public static void requestCoarseLocationPermission(final Activity activity) {
        final String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        final int requestCode = 33;
        final String rationale = activity.getString(R.string.warning_MapsCoarseLocationAccessRationale);
        requestPermission(activity, permission, requestCode, rationale);
    }

    private static void requestPermission(
            final Activity activity,
            final String permission,
            final int requestCode,
            final String rationale) {
        // Android returns true here only after an earlier denial that was not marked "don't ask
        // again", so the dialog appears from the second attempt on.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            MaterialDialog permissionRequestDialog = new MaterialDialog.Builder(activity)
                    .content(rationale)
                    .positiveText(R.string.general_Yes)
                    .negativeText(R.string.general_No)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Triggers the system prompt; the outcome arrives in the activity
                            // under requestCode.
                            ActivityCompat.requestPermissions(
                                    activity,
                                    new String[]{permission},
                                    requestCode);

                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Declining only closes the dialog; no request is made, so no
                            // permission result is delivered.
                            dialog.dismiss();
                        }
                    })
                    .cancelable(false)
                    .build();
            permissionRequestDialog.show();
        } else {
            // Request the permission directly
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{permission},
                    requestCode);
        }
    }
}

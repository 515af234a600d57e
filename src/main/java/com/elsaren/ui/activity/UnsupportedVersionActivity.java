/*
 * Tells the user this version is unsupported and offers an update. A new dialog is built on every
 * resume, and back presses and outside touches do not close it. Dismissing it by any route
 * finishes the activity. The download button starts UpdateService with the check-and-download
 * action.
 */
package com.elsaren.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.util.updater.UpdateService;

public class UnsupportedVersionActivity extends Activity {

    @Override protected void onResume() {
        super.onResume();

        new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .content(R.string.string_UnsupportedVersion)
                .positiveText(R.string.string_UpdateDownload)
                .negativeText(R.string.string_UpdateRemindLater)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        final Intent intent = new Intent(UnsupportedVersionActivity.this, UpdateService.class);
                        intent.setAction("com.elsaren.util.updater.UpdateService.CHECK_AND_DOWNLOAD_UPDATE");
                        startService(intent);
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .cancelable(false)
                .show();
    }
}

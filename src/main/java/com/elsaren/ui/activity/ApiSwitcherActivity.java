/*
 * Gates app start on a one-time choice. On the first run it shows a yes/no dialog whose positive
 * button marks the test API as required, and on dismissal it clears the first-run flag off the
 * main thread before moving to the splash screen. On later runs it goes straight to the splash
 * screen.
 */
package com.elsaren.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;

public class ApiSwitcherActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();

        if (MeldalorApplication.getApiManager().isFirstRun()) {
            // Because the dialog is not cancelable, Back and outside taps do not close it, so the
            // user has to pick an answer.
            new MaterialDialog.Builder(this)
                    .title(R.string.app_name)
                    .content(R.string.string_TestApiDialog)
                    .positiveText(R.string.general_Yes)
                    .negativeText(R.string.general_No)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            MeldalorApplication.getApiManager().setTestApiRequired(true);
                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialogInterface) {
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    MeldalorApplication.getApiManager().setFirstRun(false);

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    startLineActivity();
                                }
                            }.execute(null, null, null);
                        }
                    })
                    .cancelable(false)
                    .show();
        } else {
            startLineActivity();
        }
    }

    private void startLineActivity() {
        Intent splashActivity = new Intent(this, SplashActivity.class);
        // Finishing before starting the splash activity keeps this screen off the back stack, so
        // Back from the splash screen does not come here.
        finish();
        startActivity(splashActivity);
    }

}

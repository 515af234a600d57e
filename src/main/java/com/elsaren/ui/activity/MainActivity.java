/*
 * Opens SplashActivity and finishes at once, so it never remains in the back stack.
 */
package com.elsaren.ui.activity;

import android.app.Activity;
import android.content.Intent;

public class MainActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}

/*
 * A progress dialog that both constructors set up with the localized please-wait message and make
 * non-cancelable, so the back key does not dismiss it.
 */
package com.elsaren.ui.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.elsaren.R;

public class BetProgressDialog extends ProgressDialog {

    public BetProgressDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.general_PleaseWait));
        setCancelable(false);
    }

    public BetProgressDialog(Context context, int theme) {
        super(context, theme);
        setMessage(context.getString(R.string.general_PleaseWait));
        setCancelable(false);
    }
}

package com.elsaren.util.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

public class FcmManager {

    /**
     * Request code passed to the Play Services resolution dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private final SharedPreferences prefs;
    private final Gson gson;

    public FcmManager(SharedPreferences prefs) {
        this.prefs = prefs;
        gson = new Gson();
    }

    public void setAttemptsCounter(int attemptsCounter) {
        // apply() writes asynchronously; a read right after still sees the new value from memory.
        prefs.edit().putInt("GcmTokenRegistrationAttempts", attemptsCounter).apply();
    }

    public int getAttemptsCounter() {
        return prefs.getInt("GcmTokenRegistrationAttempts", 0);
    }

    /**
     * Check to see if Google Play Services are available on this device.
     * */
    public static boolean isAvailable(Context context) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        return api.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Check to see if Google Play Services are available on this device. If not, displays an error
     * dialog specific to the obstacle.
     * @param silent if true, no dialogs are shown upon error
     * */
    public static boolean isAvailable(Activity activity, boolean silent) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(activity);
        if (!silent) {
            if (resultCode != ConnectionResult.SUCCESS) {
                // Resolvable errors get the Play Services fix dialog; others get a non-cancelable
                // notice.
                if (api.isUserResolvableError(resultCode)) {
                    api.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    new MaterialDialog.Builder(activity)
                            .title(R.string.general_Error)
                            .content(R.string.error_GooglePlayRequired)
                            .positiveText(R.string.general_Ok)
                            .cancelable(false)
                            .build().show();
                }
            }
        }
        // The result is the same whether or not a dialog was shown.
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Registers received token on our server.
     * */
    public static void registerToken(Context context, long clientCode) {
        // Registration runs in TokenRegistrationService; the action and client-code extra keys
        // must match what that service reads.
        Intent intent = new Intent(context, TokenRegistrationService.class);
        intent.setAction("com.elsaren.util.push.TokenRegistrationService.REGISTER");
        intent.putExtra("com.elsaren.util.push.TokenRegistrationService.CLIENT_CODE", clientCode);
        context.startService(intent);
    }

    /**
     * Unregisters current token on our server, that is associated with given client code.
     * */
    public static void unregisterToken(Context context, long clientCode) {
        // Same service and extra key as registerToken, told apart only by the action.
        Intent intent = new Intent(context, TokenRegistrationService.class);
        intent.setAction("com.elsaren.util.push.TokenRegistrationService.UNREGISTER");
        intent.putExtra("com.elsaren.util.push.TokenRegistrationService.CLIENT_CODE", clientCode);
        context.startService(intent);
    }
}

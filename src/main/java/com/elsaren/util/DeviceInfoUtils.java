package com.elsaren.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.elsaren.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

/**
 * What the app tells about the device and itself, plus the logging and crash reporting entry
 * points.
 */
public class DeviceInfoUtils {

    private static final String LOG_TAG = "Meldalor-Log";

    /**
     * The device language as ISO 639-1 ("ru") and ISO 639-2 ("rus") codes, read once at start.
     */
    public static final String LANG_ISO2 = Locale.getDefault().getLanguage();
    public static final String LANG_ISO3 = Locale.getDefault().getISO3Language();

    /**
     * The red flavour is the TSUPIS version: its own sign-in and registration, SHA-512 signing
     * keys and no Tor config source.
     */
    public static boolean appTsupisVersion() {
        return "red".equals(BuildConfig.FLAVOR);
    }

    /**
     * A device whose smallest screen width is at least 600dp runs the tablet interface.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The app's id and version, then the Android version and the device, e.g.
     * "com.elsaren/4.6.9b (Android 9; Google Pixel 3)".
     */
    public static String getDefaultUserAgent() {
        return String.format(Locale.US, "%s/%s (Android %s; %s %s)", BuildConfig.APPLICATION_ID,
                BuildConfig.VERSION_NAME, osVersion(), manufacturer(), model());
    }

    /**
     * The installed version name, or null when the package cannot be read.
     */
    public static String appVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * The installed version code, or 0 when the package cannot be read.
     */
    public static int appVersionConde(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            logException(e);
            return null;
        }
    }

    public static String osVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int sdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String manufacturer() {
        return Build.MANUFACTURER;
    }

    public static String model() {
        return Build.MODEL;
    }

    /**
     * Name of the mobile network operator, or null without telephony.
     */
    public static String carrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    /**
     * The device's first IPv4 address on a network interface other than loopback, or null.
     */
    public static String internalIp(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            logException(e);
        }
        return null;
    }

    /**
     * Rooted: a test-keys build, or an su binary in one of the usual places.
     */
    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        String[] suPaths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su"};
        for (String path : suPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static void log(String message) {
        log(LOG_TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Logs the error and reports it to crash reporting as non-fatal.
     */
    public static void logException(Throwable throwable) {
        Log.e(LOG_TAG, throwable.getMessage(), throwable);
        Crashlytics.logException(throwable);
    }

    public static void amplitudeLog(String event) {
        Amplitude.getInstance().logEvent(event);
    }

    public static void amplitudeLog(String event, String key, String value) {
        amplitudeLog(event, new Pair<>(key, value));
    }

    /**
     * Sends the event with the pairs as its properties.
     */
    @SafeVarargs
    public static void amplitudeLog(String event, Pair<String, String>... properties) {
        JSONObject json = new JSONObject();
        try {
            for (Pair<String, String> property : properties) {
                json.put(property.first, property.second);
            }
        } catch (JSONException e) {
            logException(e);
        }
        Amplitude.getInstance().logEvent(event, json);
    }
}

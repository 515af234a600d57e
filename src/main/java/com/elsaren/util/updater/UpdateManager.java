/*
 * Wraps a private SharedPreferences file that holds updater state: the last-run and no-sooner-than
 * timestamps, the last fetched RemoteVersionInfo as Gson JSON, a check-on-connection flag and a
 * random coverage target. Every instance reads and writes the same file, which is why
 * UpdateArranger can create short-lived instances freely. Writes use apply, so later reads in the
 * process see them at once while the disk write finishes in the background. The class also
 * supplies fixed three-hour periods, the list of update endpoints and the installed version.
 */
package com.elsaren.util.updater;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.FloatRange;

import com.elsaren.MeldalorApplication;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.NonfatalException;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class UpdateManager {
    private static final String URL_DEFAULT = "https://updates.example/mobile/android/update.json";

    private static final long UPDATE_CHECK_PERIODICITY = TimeUnit.MILLISECONDS
            .convert(3, TimeUnit.HOURS);
    private static final long REMINDER_PERIODICITY = TimeUnit.MILLISECONDS
            .convert(3, TimeUnit.HOURS);
    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    @FloatRange(from = 0, to = 1)
    private Float coverageTarget;

    public UpdateManager(Context context) {
        this.context = context;
        prefs = context
                .getSharedPreferences("MeldalorUpdateSharedPreferences", Context.MODE_PRIVATE);

        // The target is redrawn when it is missing or was drawn for a different version code. For
        // example, a stored generation version of 41 and an installed version of 42 trigger a new
        // draw, so each app release gets a fresh value.
        if (!prefs.contains("CoverageTarget") ||
                prefs.getInt("LastCoverageGenVersion", -1) != getCurrentVersionCode()) {
            // nextFloat is uniform in [0, 1), which matches the FloatRange on the field.
            coverageTarget = new Random(System.currentTimeMillis()).nextFloat();
            prefs.edit()
                    .putFloat("CoverageTarget", coverageTarget)
                    .putInt("LastCoverageGenVersion", getCurrentVersionCode())
                    .apply();
        } else {
            coverageTarget = prefs.getFloat("CoverageTarget", 0);
        }
    }

    public void setLastRunTimestamp(long timestamp) {
        prefs.edit().putLong("MeldalorUpdateLastRun", timestamp).apply();
    }

    public long getLastRunTimestamp() {
        // A result of 0 means no run has been recorded, and onBoot treats that as overdue.
        return prefs.getLong("MeldalorUpdateLastRun", 0);
    }

    public void setMinAllowableTime(long timestamp) {
        prefs.edit().putLong("MeldalorUpdateNoSoonerThan", timestamp).apply();
    }

    public long getMinAllowableTime() {
        return prefs.getLong("MeldalorUpdateNoSoonerThan", 0);
    }

    public void setRemoteVersionInfo(RemoteVersionInfo remoteVersionInfo) {
        prefs.edit()
                .putString("MeldalorUpdateRemoteVersionInfo", gson.toJson(remoteVersionInfo))
                .apply();
    }

    public RemoteVersionInfo getRemoteVersionInfo() {
        // Reads the JSON written by setRemoteVersionInfo. The empty-string default is what Gson
        // receives before anything has been stored.
        return gson.fromJson(prefs.getString("MeldalorUpdateRemoteVersionInfo", ""),
                RemoteVersionInfo.class);
    }

    public void setUpdateCheckOnConnectionRequired(boolean required) {
        prefs.edit().putBoolean("MeldalorUpdateCheckOnConnectionRequired", required).apply();
    }

    public boolean isUpdateCheckOnConnectionRequired() {
        return prefs.getBoolean("MeldalorUpdateCheckOnConnectionRequired", false);
    }

    @FloatRange(from = 0, to = 1)
    public float getCoverageTarget() {
        return coverageTarget == null ? 0 : coverageTarget;
    }

    public long getUpdateCheckPeriodicity() {
        return UPDATE_CHECK_PERIODICITY;
    }

    public long getReminderPeriodicity() {
        return REMINDER_PERIODICITY;
    }

    public List<String> getEndpoints() {
        // When the catalog has no URLs, the default endpoint is the only entry. Otherwise catalog
        // entries come first, and the default is appended last, in place on the list the catalog
        // returned, if it is not already there.
        if (MeldalorApplication.getHostCatalog().getUpdateUrls() == null) {
            return new ArrayList<String>() {{
                add(URL_DEFAULT);
            }};
        } else {
            List<String> endpoints = MeldalorApplication.getHostCatalog().getUpdateUrls();
            if (!endpoints.contains(URL_DEFAULT)) {
                endpoints.add(URL_DEFAULT);
            }

            return endpoints;
        }
    }

    public String getCurrentVersionName() {
        String versionName;

        try {
            PackageInfo pInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DeviceInfoUtils.logException(new NonfatalException("Failed to fetch application version name"));
            versionName = "";
        }

        return versionName;
    }

    public int getCurrentVersionCode() {
        int versionCode;

        try {
            PackageInfo pInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DeviceInfoUtils.logException(new NonfatalException("Failed to fetch application version code"));
            // The Integer.MAX_VALUE fallback is also what the constructor compares and stores as
            // LastCoverageGenVersion.
            versionCode = Integer.MAX_VALUE;
        }

        return versionCode;
    }

    /**
     * Carries no data, so only its type serves as the signal.
     */
    public static class UnsupportedVersionEvent { }
}

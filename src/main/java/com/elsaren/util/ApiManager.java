/*
 * Keeps two startup flags, first run and whether the test API is needed, in SharedPreferences. The
 * constructor reads them, and each setter updates its field and then writes both flags back.
 */
package com.elsaren.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

public class ApiManager {

    private final SharedPreferences prefs;
    private final Gson gson;

    private boolean firstRun;
    private boolean testApiRequired;

    public ApiManager(SharedPreferences prefs) {
        this.prefs = prefs;
        this.gson = new Gson();
        load();
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public boolean isTestApiRequired() {
        return testApiRequired;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
        save();
    }

    public void setTestApiRequired(boolean testApiRequired) {
        this.testApiRequired = testApiRequired;
        save();
    }

    private void save() {
        prefs.edit()
                .putBoolean("MeldalorAppFirstRun", firstRun)
                .putBoolean("MeldalorAppTestApi", testApiRequired)
                .apply();
    }

    /**
     * The defaults are true for first run and false for the test API, so a fresh install counts as
     * a first run on the normal API. A read that throws is logged, and any field not yet read
     * stays false.
     */
    private void load() {
        try {
            firstRun = prefs.getBoolean("MeldalorAppFirstRun", true);
            testApiRequired = prefs.getBoolean("MeldalorAppTestApi", false);
        } catch (Exception e) {
            Log.e("Meldalor-Log", "Error loading test API requirements", e);
        }
    }
}

/*
 * Caches the payment-systems list and its version in SharedPreferences as JSON, loaded once in the
 * constructor and rewritten by fromResponse and erase. Operator icons are kept separately as PNG
 * files in the app's private files directory under an "icon_" prefix. A non-empty stored version
 * is what PaymentFloatingMenu checks before building its buttons.
 */
package com.elsaren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.network.request.PaymentRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PaymentManager {

    /**
     * The shared prefix lets erase pick out icon files among the app's other private files.
     */
    private static final String ICON_PREFIX = "icon_";

    private final Gson gson;
    private final SharedPreferences prefs;

    private String version;
    /**
     * Can be null if loading failed; getPaymentFacilities substitutes an empty list in that case.
     */
    private List<PaymentFacility> facilities;

    public PaymentManager(SharedPreferences prefs) {
        this.prefs = prefs;
        gson = new Gson();
        load();
    }

    public String getStoredVersion() {
        return version;
    }

    public List<PaymentFacility> getPaymentFacilities() {
        // When present, the stored list itself is returned, so callers see and share the cached
        // instance.
        return facilities == null ? new ArrayList<PaymentFacility>() : facilities;
    }

    public void fromResponse(PaymentRequest.PaymentSystemsRetrievedResponse response) {
        this.version = response.getVersion();
        // A missing item list is stored as an empty list, so the saved JSON is "[]" rather than
        // null.
        this.facilities = response.getItems() == null ? new ArrayList<PaymentFacility>() : response.getItems();
        save();
    }

    // Saves the icon as PNG to the app's internal files
    public void saveIcon(String fileName, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = MeldalorApplication.getContext().openFileOutput(ICON_PREFIX + fileName, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            DeviceInfoUtils.logException(e);
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    // Reads a saved icon, or returns null if it can't be read
    public Bitmap getIcon(String fileName) {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            // A missing file throws and an undecodable one makes decodeStream return null; both
            // end with a null result.
            fis = MeldalorApplication.getContext().openFileInput(ICON_PREFIX + fileName);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            // file may be corrupt or not found
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                // ignored
            }
        }
        return bitmap;
    }

    // Clears stored payment systems and deletes saved icon files
    public void erase() {
        this.version = null;
        this.facilities = new ArrayList<>();
        File dir = MeldalorApplication.getContext().getFilesDir();
        for (File file : dir.listFiles()) {
            // Only files carrying the icon prefix are deleted; everything else in the files
            // directory is kept.
            if (file.getName().startsWith(ICON_PREFIX)) {
                file.delete();
            }
        }
        // Persists the null version so PaymentFloatingMenu stops rebuilding buttons until new data
        // arrives.
        save();
    }

    private void save() {
        // apply() writes asynchronously; the in-memory fields are already updated when it returns.
        prefs.edit()
                .putString("MeldalorPaymentSystemsVersion", version)
                .putString("MeldalorPaymentSystemsItem", gson.toJson(facilities))
                .apply();
    }

    private void load() {
        try {
            version = prefs.getString("MeldalorPaymentSystemsVersion", null);

            Type type = new TypeToken<List<PaymentFacility>>(){}.getType();
            // The "[]" default parses to an empty list on first run.
            String json = prefs.getString("MeldalorPaymentSystemsItem", "[]");
            facilities = gson.fromJson(json, type);
        }
        catch (Exception e) {
            // On failure any field assigned before the exception keeps its value, so version may
            // be set while facilities stays null.
            Log.e("Meldalor-Log", "Error loading payment systems", e);
        }
    }
}

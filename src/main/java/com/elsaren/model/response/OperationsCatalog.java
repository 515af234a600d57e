/*
 * Maps operation ids to localized names and caches the catalog in SharedPreferences as Gson JSON.
 * persist stamps the current time before writing, and retrieve returns null for a stored copy
 * older than 24 hours. getCatalogFromAssets parses a bundled JSON asset and applies no expiry
 * check.
 */
package com.elsaren.model.response;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.util.DeviceInfoUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OperationsCatalog extends BaseJsAgentResponse {

    public static class Operation {

        private String nameRus;
        private String nameEng;

        /**
         * When the device language code is "rus", the Russian name is preferred, otherwise the
         * English one. An empty preferred name falls back to the other, which may itself be null.
         */
        public String getName() {
            return "rus".equals(DeviceInfoUtils.LANG_ISO3) ? (!TextUtils.isEmpty(nameRus) ? nameRus : nameEng) :
                                                             (!TextUtils.isEmpty(nameEng) ? nameEng : nameRus);
        }
    }

    private static final long EXPIRATION_PERIOD = TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS);

    /**
     * Gson serializes instance fields, so this value is written into the stored JSON along with
     * operations; it is the only input to the expiry check.
     */
    private long timestamp;

    private Map<String, Operation> operations;

    public static void persist(Context context, OperationsCatalog catalog) {
        catalog.timestamp = System.currentTimeMillis();
        getPrefs(context).edit()
                         .putString("MeldalorCatalog", new Gson().toJson(catalog))
                         .apply();
    }

    @Nullable
    public static OperationsCatalog retrieve(Context context) {
        OperationsCatalog result = null;
        String json = getPrefs(context).getString("MeldalorCatalog", "");
        if ( !TextUtils.isEmpty(json) ) {
            result = new Gson().fromJson(json, OperationsCatalog.class);
            // The copy expires when stamp plus 24 hours is earlier than now. Saved at 10:00, it is
            // still valid when read at 10:00 the next day, and one millisecond later it is not.
            if ( result.timestamp + EXPIRATION_PERIOD < System.currentTimeMillis() ) {
                result = null;
            }
        }
        return result;
    }

    public static OperationsCatalog getCatalogFromAssets(Context context) {
        String json = null;

        try {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("operationTypes.json", Context.MODE_PRIVATE)));
            String line;
            // readLine drops line breaks, so lines are joined with no separator; JSON tolerates
            // this because the breaks were only whitespace.
            while ( (line = reader.readLine()) != null ) {
                builder.append(line);
            }
            json = builder.toString();
        }
        catch (Exception e) {
            Log.e("Meldalor", "Error getting operationTypes from assets", e);
        }

        return new Gson().fromJson(json, OperationsCatalog.class);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("MeldalorOperationsCatalogSharedPreferences", Context.MODE_PRIVATE);
    }

    @NonNull
    public Map<String, Operation> getOperations() {
        return operations == null ? new HashMap<String, Operation>() : operations;
    }

    public String getName(String operationId) {
        return getOperations().containsKey(operationId) ? getOperations().get(operationId).getName() : "";
    }
}

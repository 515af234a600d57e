/*
 * Loads a table of operation names from a bundled JSON asset and looks up a localized display name
 * for an operation id. isExpired compares the catalog's timestamp with the current time using a
 * fixed 24 hour window. An unknown id yields an empty string.
 */
package com.meldalor.sdk.history.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.FonLogger;
import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.util.JsonSerializer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OperationsCatalog extends BaseJsAgentResponse {

    // 24 hours
    private static final long EXPIRATION_PERIOD = TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS);

    private Map<String, Operation> operations; // Keys are operation ids

    private long timestamp;

    @NonNull
    public static OperationsCatalog getCatalogFromAssets(Context context, FonLogger logger) {
        String catalogString = null;
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("operationsCatalog.json", 0)));
            String temp;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            catalogString = sb.toString();
        } catch (Exception e) {
            logger.logException(e);
        }
        return JsonSerializer.deserialize(OperationsCatalog.class, catalogString, new OperationsCatalog());
    }

    @NonNull
    public Map<String, Operation> getOperations() {
        // When no map was parsed, each call returns a new empty HashMap, so entries put into it
        // are lost.
        return operations == null ? new HashMap<String, Operation>() : operations;
    }

    public String getName(String operationId, DeviceInfoModule deviceInfoModule) {
        return getOperations().containsKey(operationId)
                ? getOperations().get(operationId).getName(deviceInfoModule)
                : "";
    }

    public boolean isExpired(long currentTimestampMillis) {
        // The catalog counts as expired only when strictly more than 24 hours have passed: with
        // timestamp 0, a time of 86400000 is not expired and 86400001 is.
        return this.timestamp + EXPIRATION_PERIOD < currentTimestampMillis;
    }

    public static class Operation {
        private String nameEng;
        private String nameRus;

        public String getName(DeviceInfoModule deviceInfoModule) {
            // For the ISO3 locale "rus" the Russian name is preferred and the English one is the
            // fallback. Every other locale reverses that order, and if the preferred name is empty
            // the fallback is returned as is.
            if ("rus".equals(deviceInfoModule.locale_ISO3())) {
                return !TextUtils.isEmpty(nameRus) ? nameRus : nameEng;
            } else {
                return !TextUtils.isEmpty(nameEng) ? nameEng : nameRus;
            }
        }
    }
}

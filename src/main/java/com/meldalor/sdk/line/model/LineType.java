/*
 * Two line kinds, each carrying three string keys used in different contexts, with static lookups
 * that map a key back to its constant. Each lookup compares with equals, so matching is exact and
 * case-sensitive. Any unmatched or null key falls back to LIVE, so no lookup returns null.
 */
package com.meldalor.sdk.line.model;

import android.support.annotation.NonNull;

public enum LineType {
    UPCOMING("full_line", "line", "line"),
    LIVE("live_line", "live", "live");

    private final String jsonMobile;
    private final String jsonFull;
    private final String updateType;

    LineType(String jsonMobile, String jsonFull, String updateType) {
        this.jsonMobile = jsonMobile;
        this.jsonFull = jsonFull;
        this.updateType = updateType;
    }

    public String jsonMobile() {
        return jsonMobile;
    }

    public String jsonFull() {
        return jsonFull;
    }

    public String updateType() {
        return updateType;
    }

    @NonNull
    public static LineType byJsonMobile(String jsonMobile) {
        for (LineType type : LineType.values()) {
            if (type.jsonMobile.equals(jsonMobile)) {
                return type;
            }
        }
        return LIVE;
    }

    @NonNull
    public static LineType byJsonFull(String jsonFull) {
        for (LineType type : LineType.values()) {
            if (type.jsonFull.equals(jsonFull)) {
                return type;
            }
        }
        return LIVE;
    }

    /**
     * Example: "line" gives UPCOMING, while "Line" or null gives LIVE.
     */
    @NonNull
    public static LineType byUpdateType(String updateType) {
        for (LineType type : LineType.values()) {
            if (type.updateType.equals(updateType)) {
                return type;
            }
        }
        return LIVE;
    }
}

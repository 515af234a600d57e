/*
 * Holds the update descriptor that Gson fills from JSON, using either the SerializedName keys or
 * the plain field names. Release notes are picked in layers. The first per-version entry whose
 * range matches the installed version and has notes wins. Otherwise the top-level notes are used:
 * the localized list for the device language, then the plain list, then an empty list. A missing
 * release percentage counts as full coverage.
 */
package com.elsaren.util.updater;

import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;

import com.elsaren.MeldalorApplication;
import com.elsaren.util.DeviceInfoUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemoteVersionInfo implements Serializable {
    @SerializedName("version")
    private int versionCode;

    @SerializedName("version_requirement")
    private List<Integer> versionRequirement;

    @SerializedName("release_percent")
    private Float coverage;

    private List<Integer> unsupportedVersions;

    @SerializedName("by_version")
    private List<InfoByVersion> infoByVersion;

    private String url;

    private List<String> releaseNotes;
    private Map<String, List<String>> localizedReleaseNotes;

    public int getVersionCode() {
        return versionCode;
    }

    @Nullable
    public List<Integer> getVersionRequirement() {
        return versionRequirement;
    }

    @FloatRange(from = 0, to = 1)
    public float getCoverage() {
        // An absent release_percent yields 1, so the whole audience is covered.
        return coverage == null ? 1 : coverage;
    }

    public List<Integer> getUnsupportedVersions() {
        return unsupportedVersions;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getReleaseNotes() {
        List<String> introduceNotes = null;

        // Entries are tried in list order. An entry is skipped when its range excludes the
        // installed version (it returns null) or when its notes are empty.
        if (infoByVersion != null) {
            for (InfoByVersion v : infoByVersion) {
                introduceNotes = v.getReleaseNotes();

                if (introduceNotes != null && !introduceNotes.isEmpty()) {
                    return introduceNotes;
                }
            }
        }

        return getReleaseNotes(releaseNotes, localizedReleaseNotes);
    }

    /**
     * The language key is DeviceInfoUtils.LANG_ISO3. If the map contains that key, its value is
     * returned as is, even when that value is null. Only a missing plain list is replaced by an
     * empty list.
     */
    private static List<String> getReleaseNotes(List<String> releaseNotes,
                                                Map<String, List<String>> localizedReleaseNotes) {
        String lang = DeviceInfoUtils.LANG_ISO3;

        if (localizedReleaseNotes != null &&
                localizedReleaseNotes.containsKey(lang)) {
            return localizedReleaseNotes.get(lang);
        } else if (releaseNotes == null) {
            return new ArrayList<>();
        } else {
            return releaseNotes;
        }
    }

    public static class InfoByVersion {
        private List<String> releaseNotes;
        private Map<String, List<String>> localizedReleaseNotes;

        private Integer minVersion;
        private Integer maxVersion;

        public List<String> getReleaseNotes() {
            final int versionCode = DeviceInfoUtils
                    .appVersionConde(MeldalorApplication.getContext());
            // Both bounds are inclusive and a null bound is open. With min 10 and max 12, version
            // 12 matches and version 13 does not.
            final boolean matchMin = minVersion == null || versionCode >= minVersion;
            final boolean matchMax = maxVersion == null || versionCode <= maxVersion;

            // A version code of zero or below never matches, whatever the bounds.
            if (versionCode > 0 && matchMin && matchMax) {
                return RemoteVersionInfo
                        .getReleaseNotes(releaseNotes, localizedReleaseNotes);
            } else {
                return null;
            }
        }
    }
}

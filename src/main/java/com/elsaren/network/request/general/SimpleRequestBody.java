/*
 * Builds the common parameters sent with requests: the client code and fsid from the application's
 * auth manager, a fixed platform tag, a supported language and an empty version. asMap exposes
 * these values keyed by parameter name.
 */
package com.elsaren.network.request.general;

import com.elsaren.MeldalorApplication;
import com.elsaren.util.DeviceInfoUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SimpleRequestBody implements Serializable {
    private static final String PLATFORM = "mobile_android";

    private static final String DEFAULT_LANGUAGE, SUPPORTED_LANGUAGES[] = {"ru", "en"};

    static {
        // Computed once, when the class loads, and used for every device whose language is not in
        // SUPPORTED_LANGUAGES.
        DEFAULT_LANGUAGE = DeviceInfoUtils.appTsupisVersion() ? "ru" : "en";
    }

    /**
     * Field initializers run on each construction before the constructor body, so each instance
     * captures the auth state at that moment.
     */
    protected final long clientId = MeldalorApplication.getAuthManager().getAuth().getClientCode();
    protected final String fsid = MeldalorApplication.getAuthManager().getFsid();
    protected final String platform;
    protected final String lang;
    protected final String version;

    public SimpleRequestBody() {
        platform = PLATFORM;
        lang = fetchLanguage();
        version = "";
    }

    public Map<String, Object> asMap() {
        final Map<String, Object> map = new HashMap<>();

        map.put("clientId", clientId);
        map.put("fsid", fsid);
        map.put("platform", platform);
        map.put("lang", lang);
        map.put("version", version);

        return map;
    }

    private String fetchLanguage() {
        final String userLanguage = DeviceInfoUtils.LANG_ISO2;

        // Example: a device language of "de" matches neither entry, so the method falls through to
        // DEFAULT_LANGUAGE.
        for (final String language : SUPPORTED_LANGUAGES) {
            if (language.equals(userLanguage)) {
                return userLanguage;
            }
        }

        return DEFAULT_LANGUAGE;
    }
}

/*
 * Gson fills the public URL fields by name; only matchCenterUrls has a getter, and it returns null
 * when the key is absent.
 */
package com.elsaren.model.response;

import com.elsaren.model.core.BaseServerResponse;

import java.util.List;

public class TranslationUrlResponse extends BaseServerResponse {
    public String pageUrl;
    public String translationUrl;
    public String streamUrl;
    public List<String> matchCenterUrls;

    public List<String> getMatchCenterUrls() {
        return matchCenterUrls;
    }
}

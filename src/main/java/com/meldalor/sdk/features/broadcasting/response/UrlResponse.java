/*
 * Response carrying broadcast URLs: translation, stream, page and a list of match-center URLs. Any
 * of them may be null when the JSON omits it.
 */
package com.meldalor.sdk.features.broadcasting.response;

import android.support.annotation.Nullable;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;

import java.util.List;

public class UrlResponse extends BaseJsAgentResponse {

    private String translationUrl;
    private String streamUrl;
    private String pageUrl;
    private List<String> matchCenterUrls;

    @Nullable
    public String getTranslationUrl() {
        return translationUrl;
    }

    @Nullable
    public String getStreamUrl() {
        return streamUrl;
    }

    @Nullable
    public String getPageUrl() {
        return pageUrl;
    }

    @Nullable
    public List<String> getMatchCenterUrls() {
        return matchCenterUrls;
    }
}

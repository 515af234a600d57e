/*
 * Gson model for the list of sport kinds and an update value. update is filled by name but has no
 * accessor here, and sportKinds stays null when the key is absent.
 */
package com.elsaren.model.response;

import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.line.SportKind;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SportKindsResponse extends BaseJsAgentResponse {
    @SerializedName("sportKinds")
    private List<SportKind> sportKinds;
    private long update;

    public void setSportKinds(List<SportKind> sportKinds) {
        this.sportKinds = sportKinds;
    }

    public List<SportKind> getSportKinds() {
        return sportKinds;
    }
}

package com.meldalor.sdk.line;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.line.model.Tournament;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Tournaments of the asked disciplines, which the server calls sports.
 */
public class TournamentResponse extends BaseJsAgentResponse {

    /**
     * Null when the server leaves the field out.
     */
    @SerializedName("sports")
    private List<Tournament> tournaments;

    public List<Tournament> getTournaments() {
        return tournaments;
    }
}

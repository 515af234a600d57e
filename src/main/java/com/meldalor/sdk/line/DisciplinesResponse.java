package com.meldalor.sdk.line;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.line.model.Discipline;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Disciplines of a line, which the server calls sport kinds.
 */
public class DisciplinesResponse extends BaseJsAgentResponse {

    /**
     * Null when the server leaves the field out.
     */
    @SerializedName("sportKinds")
    private List<Discipline> disciplines;

    public List<Discipline> getDisciplines() {
        return disciplines;
    }
}

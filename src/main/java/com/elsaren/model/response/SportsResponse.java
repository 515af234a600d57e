package com.elsaren.model.response;

import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.line.Sport;

import java.util.List;

/**
 * Sports of the requested sport kinds. May be null when the server omits the list.
 */
public class SportsResponse extends BaseJsAgentResponse {
    private List<Sport> sports;

    public List<Sport> getSports() {
        return sports;
    }
}

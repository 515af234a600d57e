/*
 * Abstract base that adds an error code, an error message and four alert or notice lists to
 * BaseServerResponse. It offers only getters over private fields.
 */
package com.elsaren.model.profile.tickets;

import com.elsaren.model.core.BaseServerResponse;

import java.io.Serializable;
import java.util.List;

public abstract class TicketBase extends BaseServerResponse implements Serializable {

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<String> getTopAlerts() {
        return topAlerts;
    }

    public List<String> getTopNotices() {
        return topNotices;
    }

    public List<String> getBottomAlerts() {
        return bottomAlerts;
    }

    public List<String> getBottomNotices() {
        return bottomNotices;
    }

    /**
     * When the value is absent, this primitive keeps its default of 0 and the strings and lists
     * stay null.
     */
    private int errorCode;
    private String errorMessage;
    private List<String> topAlerts;
    private List<String> topNotices;
    private List<String> bottomAlerts;
    private List<String> bottomNotices;

}

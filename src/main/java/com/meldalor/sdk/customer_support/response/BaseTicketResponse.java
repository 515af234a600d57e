package com.meldalor.sdk.customer_support.response;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Ticket server response: the JS Agent envelope plus alert and notice lists to show above and
 * below the form. The lists are null when the server leaves them out.
 */
public class BaseTicketResponse extends BaseJsAgentResponse implements Serializable {

    private List<String> topAlerts;

    private List<String> topNotices;

    private List<String> bottomAlerts;

    private List<String> bottomNotices;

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
}

/*
 * Extends the JS agent response with ticket error codes in the 300–351 range, an id, and four
 * lists of alert and notice strings split into top and bottom. No field has a setter, so values
 * arrive only through something that writes private fields directly, such as Gson. The inherited
 * getErrorCode() is the value that these constants describe.
 */
package com.elsaren.model.core;

import java.io.Serializable;
import java.util.List;

public class BaseTicketResponse extends BaseJsAgentResponse implements Serializable {
    /**
     * None of these codes overlaps the inherited values 0, 3, 5, 7, 8, 14, 16, 17 and 200.
     */
    public static final int ERR_PROCESS_NEW_FORM = 300;
    public static final int ERR_REDIRECTION = 301;
    public static final int ERR_VALIDATION_FAILED = 302;
    public static final int ERR_FORM_CHANGED = 304;

    public static final int ERR_ACTIVE_TICKET_EXISTS = 340;
    public static final int ERR_SMS_PASSWORD_ATTEMPTS_EXCEEDED = 341;
    public static final int ERR_SMS_PASSWORD_EXPIRED = 342;
    public static final int ERR_SMS_PASSOWRD_GENERATION_FAILED = 343;
    public static final int ERR_PHONE_NOT_CONFIRMED = 344;
    public static final int ERR_FILE_UPLOAD_FAILED = 345;
    public static final int ERR_WITHDRAWAL_ATTEMPTS_EXCEEDED = 346;
    public static final int ERR_CARD_PROCESSING = 347;
    public static final int ERR_TIME_RANGE_TOO_WIDE = 348;
    public static final int ERR_SMS_PASSWORD_INCORRECT = 349;
    public static final int ERR_TICKET_CLOSE_REJECTED = 350;
    public static final int ERR_FONBETSAFE = 351;

    private String id;
    /**
     * Each getter returns its stored list as it is, which stays null unless it was set.
     */
    private List<String> topAlerts;
    private List<String> topNotices;
    private List<String> bottomAlerts;
    private List<String> bottomNotices;

    public String getId() {
        return id;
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
}

package com.elsaren.model.profile;

import java.io.Serializable;

/**
 * Message log of a support ticket as the legacy ticket calls return it. Nothing reads the log's
 * fields yet, so none is mapped.
 */
public class TicketLog implements Serializable {

    /**
     * Ticket info returned after a comment is posted.
     */
    public static class Info implements Serializable {
    }
}

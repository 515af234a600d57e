/*
 * Ticket response that adds nothing to BaseTicketResponse.
 */
package com.elsaren.model.profile.tickets;

import com.elsaren.model.core.BaseTicketResponse;

public class TicketPostCommentResponse extends BaseTicketResponse {
}

/*
 * Declares three callbacks, two taking a Ticket and one a TicketType, which an implementing host
 * must supply.
 */
package com.elsaren.ui.fragment.tickets;

import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.tickets.TicketType;

public interface TicketCallback {
    void detalizeTicket(Ticket ticket);
    void showThemesByType(TicketType ticketType);
    void closeTicket(Ticket ticket);
}

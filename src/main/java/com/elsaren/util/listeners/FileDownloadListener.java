/*
 * Callback handing over one Ticket.File to be opened or downloaded.
 */
package com.elsaren.util.listeners;

import com.elsaren.model.profile.tickets.Ticket;

public interface FileDownloadListener {
    void onOpenOrDownload(Ticket.File file);
}

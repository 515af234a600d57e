/*
 * Downloads one file attached to a ticket. It sends the file id and an empty SimpleRequestBody to
 * the endpoint for the given request type.
 */
package com.elsaren.network.request.tickets;

import android.support.annotation.NonNull;

import com.elsaren.model.profile.tickets.TicketFileResponse;
import com.elsaren.network.TicketsApiV3;
import com.elsaren.network.request.general.SimpleRequestBody;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TicketFileDownloadRequest extends RetrofitSpiceRequest<TicketFileResponse, TicketsApiV3> {

    private final TicketRequestType type;
    private final long fileId;

    public TicketFileDownloadRequest(@NonNull TicketRequestType type, @NonNull long fileId) {
        super(TicketFileResponse.class, TicketsApiV3.class);
        this.type = type;
        this.fileId = fileId;
    }

    @Override
    public TicketFileResponse loadDataFromNetwork() throws Exception {
        // The parsed TicketFileResponse is returned as is, and no decoding happens here.
        return getService().downloadFile(type.toString(), fileId, new SimpleRequestBody());
    }

}

/*
 * Performs a ticket action addressed by a server-supplied path. The constructor strips one leading
 * "/" from that path, and loadDataFromNetwork posts an empty SimpleRequestBody to it.
 */
package com.elsaren.network.request.tickets;

import com.elsaren.model.core.BaseTicketResponse;
import com.elsaren.model.profile.tickets.TicketPostFormResponse;
import com.elsaren.network.TicketsApiV3;
import com.elsaren.network.request.general.SimpleRequestBody;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TicketActionRequest extends RetrofitSpiceRequest<BaseTicketResponse, TicketsApiV3> {

    private final String url;

    public TicketActionRequest(String url) {
        super(BaseTicketResponse.class, TicketsApiV3.class);
        // Only a single leading slash is removed, so "/a/b" becomes "a/b" and "//a" becomes "/a".
        // A null url is stored as null.
        if (url != null && url.startsWith("/")) {
            url = url.substring(1);
        }
        this.url = url;
    }

    @Override
    public TicketPostFormResponse loadDataFromNetwork() throws Exception {
        return getService().performAction(url, new SimpleRequestBody());
    }

}

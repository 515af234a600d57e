/*
 * Fetches one toto ticket through HistoryApi, identified by a string marker and sent with auth;
 * loadDataFromNetwork passes the marker first, then auth.
 */
package com.elsaren.network.request;

import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.TotoTicketResponse;
import com.elsaren.network.HistoryApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TotoTicketRequest extends RetrofitSpiceRequest<TotoTicketResponse, HistoryApi> {

    final Auth auth;

    final String marker;

    /**
     * Both values are stored as given, without null checks.
     */
    public TotoTicketRequest(Auth auth, String marker) {
        super(TotoTicketResponse.class, HistoryApi.class);
        this.auth = auth;
        this.marker = marker;
    }

    @Override
    public TotoTicketResponse loadDataFromNetwork() throws Exception {
        return getService().getTotoTicketResponse(marker, auth);
    }

}

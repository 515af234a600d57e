/*
 * Asks the history service for a BetCouponResponse that is identified by a marker string and the
 * caller's Auth, through a RoboSpice Retrofit request.
 */
package com.elsaren.network.request;

import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.BetCouponResponse;
import com.elsaren.network.HistoryApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class BetCouponRequest extends RetrofitSpiceRequest<BetCouponResponse, HistoryApi> {

    final Auth auth;
    final String marker;

    public BetCouponRequest(Auth auth, String marker) {
        super(BetCouponResponse.class, HistoryApi.class);
        this.auth = auth;
        this.marker = marker;
    }

    @Override
    public BetCouponResponse loadDataFromNetwork() throws Exception {
        // The service method takes the marker first and the auth second, which is the reverse of
        // the constructor's order.
        return getService().getBetCouponResponse(marker, auth);
    }
}

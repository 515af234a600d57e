/*
 * Sends a PlaceBetBody to the bets service's checkBet call and returns the CheckBetResponse,
 * through a RoboSpice Retrofit request.
 */
package com.elsaren.network.request;

import com.elsaren.model.bets.PlaceBetBody;
import com.elsaren.model.response.CheckBetResponse;
import com.elsaren.network.BetsApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CheckBetRequest extends RetrofitSpiceRequest<CheckBetResponse, BetsApi> {

    final PlaceBetBody body;

    public CheckBetRequest(PlaceBetBody body) {
        super(CheckBetResponse.class, BetsApi.class);
        this.body = body;
    }

    @Override
    public CheckBetResponse loadDataFromNetwork() throws Exception {
        // The body's sys value is passed as a separate first argument and the whole body as the
        // second, so the body must not be null.
        return getService().checkBet(body.getSys(), body);
    }
}

/*
 * Places a bet through BetsApi as a RoboSpice request. The constructor fixes the stake, the bet
 * body and an optional system value, and loadDataFromNetwork hands them to placeBet when the
 * request is executed.
 */
package com.elsaren.network.request;

import com.elsaren.model.bets.PlaceBetBody;
import com.elsaren.model.response.PlaceBetResponse;
import com.elsaren.network.BetsApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class PlaceBetRequest extends RetrofitSpiceRequest<PlaceBetResponse, BetsApi> {
    final double sum;
    final PlaceBetBody body;
    final String system;

    public PlaceBetRequest(double sum, PlaceBetBody body) {
        super(PlaceBetResponse.class, BetsApi.class);
        this.sum = sum;
        this.body = body;
        // The two-argument form leaves system null, and placeBet receives that null.
        system = null;
    }

    public PlaceBetRequest(double sum, PlaceBetBody body, String system) {
        super(PlaceBetResponse.class, BetsApi.class);
        this.sum = sum;
        this.body = body;
        this.system = system;
    }


    @Override
    public PlaceBetResponse loadDataFromNetwork() throws Exception {
        // Arguments go in the order placeBet takes them, with system ahead of body.
        return getService().placeBet(sum, system, body);
    }
}

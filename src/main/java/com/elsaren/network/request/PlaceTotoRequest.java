/*
 * Places a toto bet through BetsApi: the constructor keeps the stake, drawing number and body, and
 * loadDataFromNetwork passes them unchanged to placeTotoBet when the request runs.
 */
package com.elsaren.network.request;

import com.elsaren.model.bets.PlaceTotoBody;
import com.elsaren.model.response.PlaceTotoResponse;
import com.elsaren.network.BetsApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class PlaceTotoRequest extends RetrofitSpiceRequest<PlaceTotoResponse, BetsApi> {
    /**
     * These are boxed types, so a caller may pass null for sum or drawingNumber, and placeTotoBet
     * receives it as null.
     */
    final Double sum;
    final Integer drawingNumber;
    final PlaceTotoBody body;

    public PlaceTotoRequest(Double sum, Integer drawingNumber, PlaceTotoBody body) {
        super(PlaceTotoResponse.class, BetsApi.class);
        this.sum = sum;
        this.drawingNumber = drawingNumber;
        this.body = body;
    }


    @Override
    public PlaceTotoResponse loadDataFromNetwork() throws Exception {
        return getService().placeTotoBet(sum, drawingNumber, body);
    }
}

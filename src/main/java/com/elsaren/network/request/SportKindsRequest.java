/*
 * Fetches the list of sport kinds for one line type through the LineApi Retrofit service, whose
 * proxy RoboSpice supplies via getService, and returns the parsed SportKindsResponse.
 */
package com.elsaren.network.request;

import com.elsaren.model.response.SportKindsResponse;
import com.elsaren.network.LineApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SportKindsRequest extends RetrofitSpiceRequest<SportKindsResponse, LineApi> {

    final String lineType;

    public SportKindsRequest(String lineType) {
        super(SportKindsResponse.class, LineApi.class);
        this.lineType = lineType;
    }

    @Override
    public SportKindsResponse loadDataFromNetwork() throws Exception {
        return getService().getSportKinds(lineType);
    }

}

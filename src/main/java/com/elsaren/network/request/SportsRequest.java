/*
 * Fetches sports for a line type and a set of ids through LineApi; both constructors normalise
 * their input into the ids list that loadDataFromNetwork forwards unchanged.
 */
package com.elsaren.network.request;

import com.elsaren.model.response.SportsResponse;
import com.elsaren.network.LineApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.ArrayList;
import java.util.List;

public class SportsRequest extends RetrofitSpiceRequest<SportsResponse, LineApi> {

    final String lineType;
    final List<Integer> ids;

    public SportsRequest(String lineType, List<Integer> ids) {
        super(SportsResponse.class, LineApi.class);
        this.lineType = lineType;
        this.ids = ids;
    }

    public SportsRequest(String lineType, Integer id) {
        super(SportsResponse.class, LineApi.class);
        this.lineType = lineType;
        // Wraps the single id in a one-element list, e.g. id 5 becomes [5], so both constructors
        // share the same getSports call.
        this.ids = new ArrayList<Integer>() {{
            add(id);
        }};
    }

    @Override
    public SportsResponse loadDataFromNetwork() throws Exception {
        return getService().getSports(lineType, ids);
    }

}

/*
 * Fetches the list of sport codenames from the stats API, read from the "sports" key of the
 * response.
 */
package com.elsaren.network.request.stats;

import com.elsaren.model.core.BaseStatsResponse;
import com.elsaren.network.StatsApi;
import com.google.gson.annotations.SerializedName;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class SportKindsRequest extends RetrofitSpiceRequest<SportKindsRequest.Response, StatsApi> {
    public SportKindsRequest() {
        super(Response.class, StatsApi.class);
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        return getService().getSportKinds();
    }

    public static class Response extends BaseStatsResponse {
        @SerializedName("sports")
        private List<String> sportKinds;

        /**
         * Null rather than empty when the "sports" key is absent.
         */
        public List<String> getSportKinds() {
            return sportKinds;
        }
    }
}

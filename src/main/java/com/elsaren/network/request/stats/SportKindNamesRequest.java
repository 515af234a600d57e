/*
 * Fetches the localizable display name for each sport from the stats API; Gson fills the map from
 * the "sport_names" key of the response.
 */
package com.elsaren.network.request.stats;

import com.elsaren.model.core.BaseStatsResponse;
import com.elsaren.model.stats.LocalizableName;
import com.elsaren.network.StatsApi;
import com.google.gson.annotations.SerializedName;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Map;

public class SportKindNamesRequest extends RetrofitSpiceRequest<SportKindNamesRequest.Response, StatsApi> {
    public SportKindNamesRequest() {
        super(Response.class, StatsApi.class);
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        return getService().getSportKindNames();
    }

    public static class Response extends BaseStatsResponse {
        @SerializedName("sport_names")
        private Map<String, LocalizableName> sportKindNames;

        /**
         * Stays null when the response lacks the "sport_names" key, because Gson leaves absent
         * fields unset.
         */
        public Map<String, LocalizableName> getSportKindNames() {
            return sportKindNames;
        }
    }
}

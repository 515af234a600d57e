/*
 * Fetches the championships of one sport from the stats API through RoboSpice, which calls
 * loadDataFromNetwork and returns the Gson-parsed Response. The response holds championships and
 * states, each as a map from a string key to a list. Each championship carries its season, an
 * overtime flag and a numeric state value.
 */
package com.elsaren.network.request.stats;

import com.elsaren.model.core.BaseStatsResponse;
import com.elsaren.model.stats.LocalizableName;
import com.elsaren.network.StatsApi;
import com.google.gson.annotations.SerializedName;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ChampionshipsRequest extends RetrofitSpiceRequest<ChampionshipsRequest.Response, StatsApi> {
    private final String sportCodename;

    public ChampionshipsRequest(final String sportCodename) {
        super(Response.class, StatsApi.class);

        this.sportCodename = sportCodename;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        // RoboSpice runs this off the main thread, and getService() supplies the Retrofit
        // implementation of StatsApi that this request was built with.
        return getService().getChampionships(sportCodename);
    }

    /**
     * Gson fills both maps from the "champs" and "states" keys, and a map stays null when its key
     * is absent.
     */
    public static class Response extends BaseStatsResponse {
        @SerializedName("champs")
        private Map<String, List<Championship>> championships;
        private Map<String, List<State>> states;

        public Map<String, List<Championship>> getChampionships() {
            return championships;
        }

        public Map<String, List<State>> getStates() {
            return states;
        }
    }

    public static class Championship extends LocalizableName implements Serializable {
        private long id;
        private String season;
        /**
         * ResultsRequest.TeamResults reads this flag to decide whether its two overtime columns
         * are counted.
         */
        @SerializedName("show_ov")
        private boolean showOvertimeResults;
        @SerializedName("state")
        private long stateId;

        public long getId() {
            return id;
        }

        public String getSeason() {
            return season;
        }

        public long getStateId() {
            return stateId;
        }

        public boolean showOvertimeResults() {
            return showOvertimeResults;
        }
    }

    public static class State extends LocalizableName implements Serializable {
        private long id;

        public long getId() {
            return id;
        }
    }
}

/*
 * Fetches the teams of one championship in one sport from the stats API. Each team carries a
 * localizable name, an id and a state id.
 */
package com.elsaren.network.request.stats;

import android.support.annotation.NonNull;

import com.elsaren.model.core.BaseStatsResponse;
import com.elsaren.model.stats.LocalizableName;
import com.elsaren.network.StatsApi;
import com.google.gson.annotations.SerializedName;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class TeamsRequest extends RetrofitSpiceRequest<TeamsRequest.Response, StatsApi> {
    private final String sportKindCodename;
    private final long championshipId;

    public TeamsRequest(@NonNull final String sportCodename, final long championshipId) {
        super(Response.class, StatsApi.class);

        this.sportKindCodename = sportCodename;
        this.championshipId = championshipId;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        // Both constructor values are passed unchanged to the API call.
        return getService().getTeamsByChampionship(sportKindCodename, championshipId);
    }

    public static class Response extends BaseStatsResponse {
        @SerializedName("champ_teams")
        private List<Team> teams;

        public List<Team> getTeams() {
            return teams;
        }
    }

    public static class Team extends LocalizableName {
        private long id;
        private long stateId;

        public long getId() {
            return id;
        }

        public long getStateId() {
            return stateId;
        }
    }
}

/*
 * Fetches the games of one championship in one sport and exposes each game's teams, scores,
 * winner, status and date. The date arrives as text under the "day" key. getDate parses it afresh
 * on each call, using a single formatter shared by every Game. Empty text gives null. Text that
 * cannot be parsed also gives null, and the ParseException is passed to the app's exception
 * logger.
 */
package com.elsaren.network.request.stats;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elsaren.model.core.BaseStatsResponse;
import com.elsaren.network.StatsApi;
import com.elsaren.util.DeviceInfoUtils;
import com.google.gson.annotations.SerializedName;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GamesRequest extends RetrofitSpiceRequest<GamesRequest.Response, StatsApi> {
    private final String sportKindCodename;
    private final long championshipId;

    public GamesRequest(@NonNull final String sportCodename, final long championshipId) {
        super(Response.class, StatsApi.class);

        this.sportKindCodename = sportCodename;
        this.championshipId = championshipId;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        return getService().getGamesByChampionship(sportKindCodename, championshipId);
    }

    public static class Response extends BaseStatsResponse {
        @SerializedName("champ_games")
        private List<Game> games;

        public List<Game> getGames() {
            return games;
        }
    }

    public static class Game {
        /**
         * String constants for comparing against getWinner(), which returns the raw text; nothing
         * in this class checks winner against them.
         */
        public static final String
                WINNER_NONE = "none",
                WINNER_TEAM_1 = "team1",
                WINNER_TEAM_2 = "team2";

        private static final String DATE_PATTERN = "yyyy-MM-dd";
        /**
         * Static, so one instance serves all games; text that does not follow the dashed
         * year-month-day pattern, such as "abc", throws ParseException in getDate.
         */
        private static final DateFormat format = new SimpleDateFormat(DATE_PATTERN);

        private long id;
        @SerializedName("team1")
        private long teamId1;
        @SerializedName("team2")
        private long teamId2;
        private int score1;
        private int score2;
        @SerializedName("day")
        @Nullable
        private String date;
        private String winner;
        private String status;
        @SerializedName("scoreText")
        private String score;

        public long getId() {
            return id;
        }

        public long getTeamId1() {
            return teamId1;
        }

        public long getTeamId2() {
            return teamId2;
        }

        public int getScore1() {
            return score1;
        }

        public int getScore2() {
            return score2;
        }

        /**
         * Raw "day" text, null when the key is missing from the response.
         */
        @SuppressWarnings("ConstantConditions")
        @Nullable
        public String getRawDate() { return date; }

        @Nullable
        public Date getDate() {
            // Starts as null, so empty text and a parse failure both end in a null result instead
            // of an exception.
            Date date = null;

            try {
                // TextUtils.isEmpty treats both null and "" as empty, so a missing "day" key never
                // reaches the parser.
                if (!TextUtils.isEmpty(getRawDate())) {
                    date = format.parse(getRawDate());
                }
            } catch (ParseException e) {
                DeviceInfoUtils.logException(e);
            }

            return date;
        }

        public String getWinner() {
            return winner;
        }

        public String getStatus() {
            return status;
        }

        public String getScore() {
            return score;
        }
    }
}

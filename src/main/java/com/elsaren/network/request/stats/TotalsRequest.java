/*
 * Fetches per-team totals statistics for one championship and turns each team's figures into table
 * cells. loadDataFromNetwork passes the sport codename, championship id and optional bound to
 * StatsApi, and the reply's "champ_totals" array is mapped onto TeamResults. Each TeamResults
 * holds three parallel sets of raw figures: the "h_" fields feed getHomeValues, the "g_" fields
 * feed getAwayValues, and the unprefixed ones feed getTotalValues. Values.get renders columns 0 to
 * 3 as strings, and getHeader, getWidthMultiplier and hasExtras describe those same column
 * indexes, so the four must change together.
 */
package com.elsaren.network.request.stats;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.elsaren.R;
import com.elsaren.model.core.BaseStatsResponse;
import com.elsaren.model.stats.FilterableResults;
import com.elsaren.network.StatsApi;
import com.google.gson.annotations.SerializedName;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class TotalsRequest extends RetrofitSpiceRequest<TotalsRequest.Response, StatsApi> {

    private final String sportKindCodename;
    private final long championshipId;
    /**
     * Optional bound for the over/under figures; the two-argument constructor leaves it null, and
     * it is handed to the service unchanged.
     */
    private final Integer bound;

    public TotalsRequest(@NonNull String sportCodename, long championshipId, Integer bound) {
        super(Response.class, StatsApi.class);
        this.sportKindCodename = sportCodename;
        this.championshipId = championshipId;
        this.bound = bound;
    }

    public TotalsRequest(@NonNull String sportCodename, long championshipId) {
        this(sportCodename, championshipId, null);
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        // Runs on the request's worker. The three constructor arguments go straight to the API
        // call, and its parsed reply is the result.
        return getService().getTotalsByChampionship(sportKindCodename, championshipId, bound);
    }

    public static class Response extends BaseStatsResponse {

        /**
         * Filled from the "champ_totals" JSON array. It stays null if that key is missing from the
         * reply.
         */
        @SerializedName("champ_totals")
        private List<TeamResults> results;

        public List<TeamResults> getResults() {
            return results;
        }

    }

    public static class TeamResults implements FilterableResults {

        @SerializedName("team")
        private long teamId;
        private int place;

        @SerializedName("h_score")
        private float hGoalsAvg;
        @SerializedName("g_score")
        private float gGoalsAvg;

        @SerializedName("h_score_won")
        private float hGoalsScoredAvg;
        @SerializedName("g_score_won")
        private float gGoalsScoredAvg;

        @SerializedName("h_score_lose")
        private float hGoalsMissedAvg;
        @SerializedName("g_score_lose")
        private float gGoalsMissedAvg;

        @SerializedName("h_played")
        private int hGames;
        @SerializedName("g_played")
        private int gGames;

        @SerializedName("h_goal_sum_won")
        private int hGoalsScored;
        @SerializedName("g_goal_sum_won")
        private int gGoalsScored;

        @SerializedName("h_goal_sum_lose")
        private int hGoalsMissed;
        @SerializedName("g_goal_sum_lose")
        private int gGoalsMissed;

        @SerializedName("h_above_bound")
        private int hAbove;
        @SerializedName("h_under_bound")
        private int hBelow;

        @SerializedName("g_above_bound")
        private int gAbove;
        @SerializedName("g_under_bound")
        private int gBelow;

        @SerializedName("h_is_bound")
        private int hBound;
        @SerializedName("g_is_bound")
        private int gBound;

        @SerializedName("h_odd")
        private int hOdd;
        @SerializedName("g_odd")
        private int gOdd;

        @SerializedName("h_even")
        private int hEven;
        @SerializedName("g_even")
        private int gEven;

        @SerializedName("is_bound")
        private int tBound;
        @SerializedName("under_bound")
        private int tBelow;
        @SerializedName("above_bound")
        private int tAbove;

        @SerializedName("odd")
        private int tOdd;
        @SerializedName("even")
        private int tEven;

        @SerializedName("played")
        private int tGames;
        @SerializedName("score")
        private float tGoalsAvg;
        @SerializedName("goal_sum_won")
        private int tGoalsScored;
        @SerializedName("score_won")
        private float tGoalsScoredAvg;
        @SerializedName("goal_sum_lose")
        private int tGoalsMissed;
        @SerializedName("score_lose")
        private float tGoalsMissedAvg;

        /**
         * Caches built on first access. They are transient, so Gson neither reads nor writes them,
         * and each is built from the fields as they stand at that first call.
         */
        private transient Values totalValues, homeValues, awayValues;

        @Override
        public long getTeamId() {
            return teamId;
        }

        public int getPlace() {
            return place;
        }

        @Override
        @StringRes
        public int getHeader(int column) {

            // Column -1 is the team-name header and 0 to 3 match the cases in Values.get. Any
            // other index returns 0, meaning no string resource.
            int resId = 0;
            switch (column) {
                case -1:
                    resId = R.string.string_Team;
                    break;
                case 0:
                    resId = R.string.string_GamesShort;
                    break;
                case 1:
                    resId = R.string.string_AveragesShort;
                    break;
                case 2:
                    resId = R.string.string_OverUnderShort;
                    break;
                case 3:
                    resId = R.string.string_EvenOddsShort;
                    break;
            }

            return resId;

        }

        @Override
        public float getWidthMultiplier(int column) {
            // Column 0 (games) gets width 1 and every other column, including -1, gets width 2.
            return column == 0 ? 1f : 2f;
        }

        @Override
        public boolean hasExtras(int column) {
            // Only column 1 carries extras, which matches the "#"-separated scored-missed pair
            // that Values.get builds for that column.
            return column == 1;
        }

        @Override
        public int getValuePropertiesCount(ChampionshipsRequest.Championship championship) {
            // Always 4, whatever the championship, which matches the value columns 0 to 3.
            return 4;
        }

        @Override
        public Values getTotalValues() {

            // Lazily built on the first call and reused afterwards. The home and away getters
            // below follow the same pattern with their own prefixed fields.
            if (totalValues == null) {
                totalValues = new Values(tGames, tGoalsScored, tGoalsMissed, tGoalsAvg, tGoalsScoredAvg,
                        tGoalsMissedAvg, tAbove, tBelow, tBound, tEven, tOdd);
            }

            return totalValues;

        }

        @Override
        public Values getHomeValues() {

            if (homeValues == null) {
                homeValues = new Values(hGames, hGoalsScored, hGoalsMissed, hGoalsAvg, hGoalsScoredAvg,
                        hGoalsMissedAvg, hAbove, hBelow, hBound, hEven, hOdd);
            }

            return homeValues;

        }

        @Override
        public Values getAwayValues() {

            if (awayValues == null) {
                awayValues = new Values(gGames, gGoalsScored, gGoalsMissed, gGoalsAvg, gGoalsScoredAvg,
                        gGoalsMissedAvg, gAbove, gBelow, gBound, gEven, gOdd);
            }

            return awayValues;

        }

        /**
         * Immutable holder for one of the three figure sets, rendered cell by cell through get.
         */
        public static class Values implements FilterableResults.Values {

            private int games, goalsScored, goalsMissed;
            private float goalsAvg, goalsScoredAvg, goalsMissedAvg;
            private int above, below, bound;
            private int even, odd;

            public Values(int games, int goalsScored, int goalsMissed, float goalsAvg,
                          float goalsScoredAvg, float goalsMissedAvg, int above, int below, int bound,
                          int even, int odd) {

                this.games = games;
                this.goalsScored = goalsScored;
                this.goalsMissed = goalsMissed;

                this.goalsAvg = goalsAvg;
                this.goalsScoredAvg = goalsScoredAvg;
                this.goalsMissedAvg = goalsMissedAvg;

                this.above = above;
                this.below = below;
                this.bound = bound;
                this.even = even;
                this.odd = odd;

            }

            @Override
            public String get(int column) {

                String value;
                switch (column) {
                    case 0:
                        value = Integer.toString(games);
                        break;
                    // Example: goalsAvg 2.46, goalsScoredAvg 1.34 and goalsMissedAvg 1.12 give
                    // "2.5#1.3-1.1". String.format without a locale uses the default locale, so
                    // the decimal separator can be a comma.
                    case 1:
                        // main average and scored-missed extras, separated by "#"
                        value = String.format("%.1f", goalsAvg)
                                + "#"
                                + String.format("%.1f-%.1f", goalsScoredAvg, goalsMissedAvg);
                        break;
                    case 2:
                        // Above first, then below. For example, above 7 and below 5 give "7-5".
                        value = String.format("%d-%d", above, below);
                        break;
                    case 3:
                        // Even count first, then odd. For example, 4 even and 8 odd give "4-8".
                        value = String.format("%d-%d", even, odd);
                        break;
                    default:
                        // Any column outside 0 to 3 renders as an empty string rather than
                        // failing.
                        value = "";
                        break;
                }

                return value;

            }

        }

    }

}

/*
 * Fetches a championship's standings for one sport and turns each team's row into table cells.
 * Gson fills three sets of counts per team from unprefixed, "g_" and "h_" keys. The total, away
 * and home accessors wrap the matching set in a Values object that is cached on first use. Columns
 * are indexed from 0: getHeader gives the header resource, Values.get gives the cell text for the
 * same index, and getWidthMultiplier gives the relative width. getValuePropertiesCount gives the
 * number of columns, which leaves out overtime columns 6 and 7 unless the championship enables
 * them.
 */
package com.elsaren.network.request.stats;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.elsaren.R;
import com.elsaren.model.core.BaseStatsResponse;
import com.elsaren.model.stats.FilterableResults;
import com.elsaren.network.StatsApi;
import com.elsaren.network.request.stats.ChampionshipsRequest.Championship;
import com.google.gson.annotations.SerializedName;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class ResultsRequest extends RetrofitSpiceRequest<ResultsRequest.Response, StatsApi> {
    private final String sportKindCodename;
    private final long championshipId;

    public ResultsRequest(@NonNull final String sportCodename, final long championshipId) {
        super(Response.class, StatsApi.class);

        this.sportKindCodename = sportCodename;
        this.championshipId = championshipId;
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        return getService().getResultsByChampionship(sportKindCodename, championshipId);
    }

    public static class Response extends BaseStatsResponse {
        @SerializedName("champ_results")
        private List<TeamResults> results;

        public List<TeamResults> getResults() {
            return results;
        }
    }

    /**
     * One team's standings row, which answers the FilterableResults questions of header, width,
     * column count and cell values per column.
     */
    public static class TeamResults implements FilterableResults {
        @SerializedName("team")
        private long teamId;
        private int place;

        // games
        @SerializedName("played")
        private int tGames;
        /**
         * Fields read from "g_" keys feed getAwayValues, those read from "h_" keys feed
         * getHomeValues, and those read from unprefixed keys feed getTotalValues.
         */
        @SerializedName("g_played")
        private int gGames;
        @SerializedName("h_played")
        private int hGames;

        // wins
        @SerializedName("won")
        private int tWins;
        @SerializedName("g_won")
        private int gWins;
        @SerializedName("h_won")
        private int hWins;

        // draws
        @SerializedName("draw")
        private int tDraws;
        @SerializedName("g_draw")
        private int gDraws;
        @SerializedName("h_draw")
        private int hDraws;

        // losses
        @SerializedName("lose")
        private int tLosses;
        @SerializedName("g_lose")
        private int gLosses;
        @SerializedName("h_lose")
        private int hLosses;

        // goals scored
        @SerializedName("goal_s")
        private int tGoalsScored;
        @SerializedName("g_goal_s")
        private int gGoalsScored;
        @SerializedName("h_goal_s")
        private int hGoalsScored;

        // goals missed
        @SerializedName("goal_m")
        private int tGoalsMissed;
        @SerializedName("g_goal_m")
        private int gGoalsMissed;
        @SerializedName("h_goal_m")
        private int hGoalsMissed;

        // points
        @SerializedName("points")
        private int tPoints;
        @SerializedName("g_points")
        private int gPoints;
        @SerializedName("h_points")
        private int hPoints;

        // overtime wins
        @SerializedName("won_o")
        private int tOvertimeWins;
        @SerializedName("g_won_o")
        private int gOvertimeWins;
        @SerializedName("h_won_o")
        private int hOvertimeWins;

        // overtime losses
        @SerializedName("lose_o")
        private int tOvertimeLosses;
        @SerializedName("g_lose_o")
        private int gOvertimeLosses;
        @SerializedName("h_lose_o")
        private int hOvertimeLosses;

        /**
         * transient keeps Gson from touching these; each one is built from the parsed ints on its
         * first request and then reused.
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
        public Values getTotalValues() {
            // Built on the first call only, so later calls return the same instance.
            if (totalValues == null) {
                totalValues = new Values(tGames, tWins, tDraws, tLosses, tGoalsScored, tGoalsMissed, tPoints, tOvertimeWins, tOvertimeLosses);
            }

            return totalValues;
        }

        @Override
        public Values getHomeValues() {
            if (homeValues == null) {
                homeValues = new Values(hGames, hWins, hDraws, hLosses, hGoalsScored, hGoalsMissed, hPoints, hOvertimeWins, hOvertimeLosses);
            }

            return homeValues;
        }

        @Override
        public Values getAwayValues() {
            if (awayValues == null) {
                // Away values come from the "g_" fields, not the "h_" ones; swapping the two sets
                // here would swap the home and away tables.
                awayValues = new Values(gGames, gWins, gDraws, gLosses, gGoalsScored, gGoalsMissed, gPoints, gOvertimeWins, gOvertimeLosses);
            }

            return awayValues;
        }

        /**
         * Column -1 is the team column and columns 0 to 7 use the same indices as Values.get. Any
         * other column yields 0, which is not a valid string resource id.
         */
        @Override
        @StringRes
        public int getHeader(int column) {
            @StringRes final int result;

            switch (column) {
                case -1:
                    result = R.string.string_Team;
                    break;
                case 0:
                    result = R.string.string_GamesShort;
                    break;
                case 1:
                    result = R.string.string_WinsShort;
                    break;
                case 2:
                    result = R.string.string_DrawsShort;
                    break;
                case 3:
                    result = R.string.string_LosesShort;
                    break;
                case 4:
                    result = R.string.string_ScoredMissedShort;
                    break;
                case 5:
                    result = R.string.string_PointsShort;
                    break;
                case 6:
                    result = R.string.string_WinsOTShort;
                    break;
                case 7:
                    result = R.string.string_LosesOTShort;
                    break;
                default:
                    result = 0;
                    break;
            }

            return result;
        }

        @Override
        public float getWidthMultiplier(int column) {
            // Column 4 holds the combined "scored-missed" text, so it gets three times the width
            // of the other columns.
            return (column == 4) ? 3 : 1;
        }

        @Override
        public boolean hasExtras(int column) {
            return false;
        }

        @Override
        public int getValuePropertiesCount(Championship championship) {
            // Six columns, 0 to 5, by default, or eight when the championship shows overtime
            // results, which adds columns 6 and 7 for overtime wins and losses.
            return championship.showOvertimeResults() ? 8 : 6;
        }

        /**
         * Holds one set of nine counts. Its fields are public and mutable, so changing them also
         * changes the cached instance that TeamResults returns.
         */
        public static class Values implements FilterableResults.Values {
            public int games;
            public int wins;
            public int draws;
            public int losses;
            public int goalsScored;
            public int goalsMissed;
            public int points;
            public int overtimeWins;
            public int overtimeLosses;

            public Values(int games, int wins, int draws, int losses, int goalsScored, int goalsMissed, int points, int overtimeWins, int overtimeLosses) {
                this.games = games;
                this.wins = wins;
                this.draws = draws;
                this.losses = losses;
                this.goalsScored = goalsScored;
                this.goalsMissed = goalsMissed;
                this.points = points;
                this.overtimeWins = overtimeWins;
                this.overtimeLosses = overtimeLosses;
            }

            @Override
            public String get(int column) {
                final String result;

                switch (column) {
                    case 0:
                        result = Integer.toString(games);
                        break;
                    case 1:
                        result = Integer.toString(wins);
                        break;
                    case 2:
                        result = Integer.toString(draws);
                        break;
                    case 3:
                        result = Integer.toString(losses);
                        break;
                    case 4:
                        // Example: goalsScored 12 and goalsMissed 5 give the cell text "12-5".
                        result = String.format("%d-%d", goalsScored, goalsMissed);
                        break;
                    case 5:
                        result = Integer.toString(points);
                        break;
                    case 6:
                        result = Integer.toString(overtimeWins);
                        break;
                    case 7:
                        result = Integer.toString(overtimeLosses);
                        break;
                    // Any column outside 0 to 7, including -1, gives an empty string rather than
                    // throwing.
                    default:
                        result = "";
                        break;
                }

                return result;
            }
        }
    }
}

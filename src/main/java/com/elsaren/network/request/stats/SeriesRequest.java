/*
 * Fetches per-team series counts for one championship of one sport and exposes each team's counts
 * as ten table columns. The request can be narrowed by field, bound, minlen, value and sort
 * parameters. The server sends a single set of counts per team, so the total, home and away
 * accessors all return the same cached Values. Column indices 0 to 9 line up between getHeader and
 * Values.get, and column -1 is the team header.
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

public class SeriesRequest extends RetrofitSpiceRequest<SeriesRequest.Response, StatsApi> {
    private final String sportKindCodename;
    private final long championshipId;
    private final String field;
    private final String value;
    private final String sort;
    /**
     * Boxed so that they can be null; the short constructor leaves these and the value and sort
     * strings unset.
     */
    private final Integer bound, minlen;

    public SeriesRequest(@NonNull final String sportCodename, final long championshipId, final String field,
                         final Integer bound, final Integer minlen, final String value, final String sort) {
        super(Response.class, StatsApi.class);

        this.sportKindCodename = sportCodename;
        this.championshipId = championshipId;
        this.field = field;
        this.bound = bound;
        this.minlen = minlen;
        this.value = value;
        this.sort = sort;
    }

    /**
     * Passes null for every optional filter, so the request depends only on the sport, the
     * championship and the field.
     */
    public SeriesRequest(@NonNull final String sportCodename, final long championshipId, final String field) {
        this(sportCodename, championshipId, field, null, null, null, null);
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        // All filter values, nulls included, are handed to the API call unchanged.
        return getService().getSeriesByChampionship(sportKindCodename, championshipId, field, bound, minlen, value, sort);
    }

    public static class Response extends BaseStatsResponse {
        @SerializedName("series")
        private List<TeamResults> results;

        public List<TeamResults> getResults() {
            return results;
        }
    }

    public static class TeamResults implements FilterableResults {
        @SerializedName("team")
        private long teamId;

        /**
         * The order of these fields from "1" through "X2", then Above, Under, Even and Odd, is the
         * order getValues passes them on, which fixes them as columns 0 to 9.
         */
        @SerializedName("1")
        private int result_1;
        @SerializedName("X")
        private int result_X;
        @SerializedName("2")
        private int result_2;
        @SerializedName("1X")
        private int result_1X;
        @SerializedName("12")
        private int result_12;
        @SerializedName("X2")
        private int result_X2;
        @SerializedName("Above")
        private int above;
        @SerializedName("Under")
        private int under;
        @SerializedName("Even")
        private int even;
        @SerializedName("Odd")
        private int odd;

        /**
         * transient so Gson skips it; getValues builds it once, and the three accessors share it.
         */
        private transient Values values;

        @Override
        public long getTeamId() {
            return teamId;
        }

        /**
         * Column -1 gives the team header and columns 0 to 9 follow the Values field order.
         * Anything else yields 0, which is not a valid resource id.
         */
        @Override
        public int getHeader(int column) {
            @StringRes final int result;

            switch (column) {
                case -1:
                    result = R.string.string_Team;
                    break;
                case 0:
                    result = R.string.string_Wins1Header;
                    break;
                case 1:
                    result = R.string.string_DrawsHeader;
                    break;
                case 2:
                    result = R.string.string_Wins2Header;
                    break;
                case 3:
                    result = R.string.string_Wins1OrDrawsHeader;
                    break;
                case 4:
                    result = R.string.string_Wins1OrWins2Header;
                    break;
                case 5:
                    result = R.string.string_Wins2OrDrawsHeader;
                    break;
                case 6:
                    result = R.string.string_OverShort;
                    break;
                case 7:
                    result = R.string.string_UnderShort;
                    break;
                case 8:
                    result = R.string.string_EvenShort;
                    break;
                case 9:
                    result = R.string.string_OddShort;
                    break;
                default:
                    result = 0;
                    break;
            }

            return result;
        }

        @Override
        public float getWidthMultiplier(int column) {
            // Every series column has the same width.
            return 1;
        }

        @Override
        public boolean hasExtras(int column) {
            return false;
        }

        @Override
        public int getValuePropertiesCount(Championship championship) {
            // Always ten columns, whatever the championship settings; the championship argument is
            // not read.
            return 10;
        }

        /**
         * Arguments must stay in the order that the Values constructor and Values.get expect. All
         * are ints, so reordering them compiles silently and swaps table columns.
         */
        private Values getValues() {
            if (values == null) {
                values = new Values(
                        result_1, result_X, result_2, result_1X, result_12, result_X2,
                        above, under, even, odd
                );
            }

            return values;
        }

        /**
         * Home and away return this same object, so the three views of a series row always show
         * identical numbers.
         */
        @Override
        public Values getTotalValues() {
            return getValues();
        }

        @Override
        public Values getHomeValues() {
            return getValues();
        }

        @Override
        public Values getAwayValues() {
            return getValues();
        }

        /**
         * Unlike the standings Values, these fields are private, so the counts can be read only
         * through get.
         */
        public static class Values implements FilterableResults.Values {
            private int result_1;
            private int result_X;
            private int result_2;
            private int result_1X;
            private int result_12;
            private int result_X2;
            private int above;
            private int under;
            private int even;
            private int odd;

            public Values(final int result_1, final int result_X, final int result_2, final int result_1X,
                          final int result_12, final int result_X2,
                          final int above, final int under, final int even, final int odd) {
                this.result_1 = result_1;
                this.result_X = result_X;
                this.result_2 = result_2;
                this.result_1X = result_1X;
                this.result_12 = result_12;
                this.result_X2 = result_X2;
                this.above = above;
                this.under = under;
                this.even = even;
                this.odd = odd;
            }

            @Override
            public String get(int column) {
                final String result;

                switch (column) {
                    case 0:
                        result = Integer.toString(result_1);
                        break;
                    case 1:
                        result = Integer.toString(result_X);
                        break;
                    case 2:
                        result = Integer.toString(result_2);
                        break;
                    case 3:
                        result = Integer.toString(result_1X);
                        break;
                    case 4:
                        result = Integer.toString(result_12);
                        break;
                    case 5:
                        result = Integer.toString(result_X2);
                        break;
                    case 6:
                        result = Integer.toString(above);
                        break;
                    case 7:
                        result = Integer.toString(under);
                        break;
                    case 8:
                        result = Integer.toString(even);
                        break;
                    case 9:
                        result = Integer.toString(odd);
                        break;
                    // Any column outside 0 to 9, including -1, gives an empty string.
                    default:
                        result = "";
                        break;
                }

                return result;
            }
        }
    }
}

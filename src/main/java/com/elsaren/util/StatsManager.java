/*
 * Caches sport kinds in SharedPreferences and coordinates the paired network requests behind the
 * statistics screens. SportKindsHelper serves the cached list unless it is empty, older than 24
 * hours or saved under another language. Otherwise it sends two requests, merges their replies
 * once both have arrived, then saves and shows the result. ResultsHelper requests only what the
 * chosen mode lacks plus the team names, keeps each reply, and calls its callback once the mode's
 * data and the team names are both present and that mode is still the latest one asked for.
 */
package com.elsaren.util;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.Log;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.SportKind;
import com.elsaren.model.stats.LocalizableName;
import com.elsaren.network.request.stats.GamesRequest;
import com.elsaren.network.request.stats.ResultsRequest;
import com.elsaren.network.request.stats.SeriesRequest;
import com.elsaren.network.request.stats.SportKindNamesRequest;
import com.elsaren.network.request.stats.SportKindsRequest;
import com.elsaren.network.request.stats.TeamsRequest;
import com.elsaren.network.request.stats.TotalsRequest;
import com.elsaren.ui.fragment.helper.StatisticsResultsCallback;
import com.elsaren.ui.fragment.helper.StatisticsSportKindsCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StatsManager {
    private final Gson gson;
    private final SharedPreferences prefs;

    public StatsManager(final SharedPreferences prefs) {
        this.prefs = prefs;
        this.gson = new Gson();
    }

    /**
     * The list, the current language code and the current time are written together, and
     * loadSportKinds, loadLanguage and lastUpdated read them back to judge freshness.
     */
    private void saveSportKinds(final List<SportKind> sportKindList) {
        prefs.edit()
                .putString("MeldalorSportKinds", gson.toJson(sportKindList))
                .putString("MeldalorLanguage", DeviceInfoUtils.LANG_ISO2)
                .putLong("MeldalorUpdateLastRun", System.currentTimeMillis())
                .apply();
    }

    /**
     * A missing key parses as "[]", an empty list. Any parse error is logged and also yields an
     * empty list, which requestSportKinds treats as a reason to refresh.
     */
    private List<SportKind> loadSportKinds() {
        try {
            final Type collectionType = new TypeToken<List<SportKind>>() {
            }.getType();
            final String json = prefs.getString("MeldalorSportKinds", "[]");
            return gson.fromJson(json, collectionType);
        } catch (Exception e) {
            Log.e("Meldalor-Log", "Error loading sport kinds", e);
            return new ArrayList<>();
        }
    }

    private String loadLanguage() {
        return prefs.getString("MeldalorLanguage", "");
    }

    /**
     * Returns 0 when nothing has been saved, so the 24-hour age check in requestSportKinds always
     * triggers a refresh then.
     */
    private long lastUpdated() {
        return prefs.getLong("MeldalorUpdateLastRun", 0);
    }

    /**
     * Each mode pairs a name and a description string resource; ResultsHelper chooses which
     * request to send by mode.
     */
    public enum Mode {
        OVERVIEW(R.string.string_Table, R.string.string_Table_Desc),
        GAMES(R.string.string_GamesList, R.string.string_GamesList_Desc),
        SERIES(R.string.string_Series, R.string.string_Series_Desc),
        TOTALS(R.string.string_Totals, R.string.string_Totals_Desc);

        private final int nameId;
        private final int descId;

        /**
         * The first parameter is the name resource.
         */
        Mode(final int redId, final int descId) {
            this.nameId = redId;
            this.descId = descId;
        }

        @StringRes
        public int getNameId() {
            return nameId;
        }

        @StringRes
        public int getDescriptionId() {
            return descId;
        }
    }

    /**
     * Only SeriesRequest carries a jsonValue; the other result requests ignore the filter.
     */
    public enum ResultType {
        TOTAL(R.string.string_TOTAL, "all"), HOME(R.string.string_HOME, "home"), AWAY(R.string.string_AWAY, "guest");

        private final int resId;
        private final String jsonValue;

        ResultType(final int redId, final String jsonValue) {
            this.resId = redId;
            this.jsonValue = jsonValue;
        }

        @StringRes
        public int getResId() {
            return resId;
        }

        public String getJsonValue() {
            return jsonValue;
        }
    }

    /**
     * Once received, each result list stays cached in this helper. Only series is fetched again,
     * when the filter changes.
     */
    public static class ResultsHelper {
        private final StatisticsResultsCallback callback;
        private final RequestMaker requestMaker;

        /**
         * The latest mode and filter asked for. Replies for any other mode are stored but not
         * shown.
         */
        private Mode lastMode;
        private ResultType lastFilter;

        /**
         * Team id to name map that every display needs. It is fetched once per helper.
         */
        private Map<Long, String> teamNames;
        private List<ResultsRequest.TeamResults> overview;
        /**
         * Filter that the cached or pending series was requested with.
         */
        private ResultType seriesFilter;
        private List<SeriesRequest.TeamResults> series;
        private List<GamesRequest.Game> games;
        private List<TotalsRequest.TeamResults> totals;

        public ResultsHelper(RequestMaker requestMaker, StatisticsResultsCallback callback) {
            this.requestMaker = requestMaker;
            this.callback = callback;
        }

        /**
         * Example: a first OVERVIEW call sends ResultsRequest and TeamsRequest. A later GAMES call
         * sends only GamesRequest. Returning to OVERVIEW sends nothing and shows the cached table
         * at once.
         */
        public synchronized void requestResults(@NonNull final String sportKindCodename, final long championshipId, final Mode mode, final ResultType filter) {
            lastMode = mode;
            lastFilter = filter;
            boolean requestMade = false;

            switch (lastMode) {
                case OVERVIEW:
                    if (overview == null) {
                        requestMaker.makeRequest(new ResultsRequest(sportKindCodename, championshipId));
                        requestMade = true;
                    }
                    break;
                case GAMES:
                    if (games == null) {
                        requestMaker.makeRequest(new GamesRequest(sportKindCodename, championshipId));
                        requestMade = true;
                    }
                    break;
                case SERIES:
                    // Changing the filter, say from TOTAL to HOME, sends a new request even when
                    // series is cached. Because seriesFilter updates as the request goes out,
                    // repeating HOME sends nothing more.
                    if (series == null || seriesFilter != lastFilter) {
                        requestMaker.makeRequest(new SeriesRequest(sportKindCodename, championshipId, filter.getJsonValue()));
                        seriesFilter = lastFilter;
                        requestMade = true;
                    }
                    break;
                case TOTALS:
                    if (totals == null) {
                        requestMaker.makeRequest(new TotalsRequest(sportKindCodename, championshipId));
                        requestMade = true;
                    }
                    break;
            }

            if (teamNames == null) {
                requestMaker.makeRequest(new TeamsRequest(sportKindCodename, championshipId));
                requestMade = true;
            }

            // When every needed piece was already cached, the data are shown right away; otherwise
            // the reply methods finish the job.
            if (!requestMade) {
                completeRequest(mode);
            }
        }

        /**
         * A duplicate team id keeps the last name. If the current mode's data have not arrived
         * yet, completeRequest shows nothing and that data reply shows it later.
         */
        public synchronized void onTeamNamesRetrieved(final TeamsRequest.Response response) {
            teamNames = new HashMap<>();
            for (TeamsRequest.Team team : response.getTeams()) {
                teamNames.put(team.getId(), team.getName());
            }

            // completeRequest checks whether the data for the current mode has arrived
            if (lastMode != null) {
                completeRequest(lastMode);
            }
        }

        /**
         * The list is stored even if the user has moved to another mode. Without team names,
         * display waits for onTeamNamesRetrieved.
         */
        public synchronized void onResultsRetrieved(final ResultsRequest.Response response) {
            overview = response.getResults();

            if (teamNames != null) {
                completeRequest(Mode.OVERVIEW);
            }
        }

        public synchronized void onGamesRetrieved(final GamesRequest.Response response) {
            games = response.getGames();

            if (teamNames != null) {
                completeRequest(Mode.GAMES);
            }
        }

        public synchronized void onTotalsRetrieved(final TotalsRequest.Response response) {
            totals = response.getResults();

            if (teamNames != null) {
                completeRequest(Mode.TOTALS);
            }
        }

        public synchronized void onSeriesRetrieved(final SeriesRequest.Response response) {
            series = response.getResults();

            if (teamNames != null) {
                completeRequest(Mode.SERIES);
            }
        }

        /**
         * Shows data only for the latest mode and only once its list exists. Every caller reaches
         * here with teamNames already set.
         */
        private synchronized void completeRequest(final Mode mode) {
            if (lastMode == mode) {
                switch (mode) {
                    case OVERVIEW:
                        if (overview != null) {
                            callback.showResults(teamNames, overview);
                        }
                        break;
                    case GAMES:
                        if (games != null) {
                            callback.showGames(teamNames, games);
                        }
                        break;
                    case SERIES:
                        if (series != null) {
                            callback.showSeries(teamNames, series);
                        }
                        break;
                    case TOTALS:
                        if (totals != null) {
                            callback.showTotals(teamNames, totals);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Joins sport kind codes from one request with localized names from another.
     */
    public static class SportKindsHelper {
        private final StatisticsSportKindsCallback callback;
        private final RequestMaker requestMaker;

        /**
         * Both stay null until their replies come in; the merge runs when the second one arrives,
         * in either order.
         */
        private List<String> sportKindCodes;
        private Map<String, LocalizableName> sportKindNames;

        public SportKindsHelper(RequestMaker requestMaker, StatisticsSportKindsCallback callback) {
            this.requestMaker = requestMaker;
            this.callback = callback;
        }

        /**
         * Example: a list saved 25 hours ago is 90,000,000 ms old, above the 86,400,000 ms limit,
         * so both requests go out again.
         */
        public void requestSportKinds() {
            final StatsManager statsManager = MeldalorApplication.getStatsManager();

            final List<SportKind> sportKinds = statsManager.loadSportKinds();
            if (sportKinds.isEmpty() || System.currentTimeMillis() - statsManager.lastUpdated() > TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS) || !DeviceInfoUtils.LANG_ISO2.equals(statsManager.loadLanguage())) {
                requestMaker.makeRequest(new SportKindsRequest());
                requestMaker.makeRequest(new SportKindNamesRequest());
            } else {
                callback.showSportKinds(sportKinds);
            }
        }

        public synchronized void onSportKindsRetrieved(final SportKindsRequest.Response response) {
            sportKindCodes = response.getSportKinds();
            if (sportKindNames != null) {
                completeRequest();
            }
        }

        public synchronized void onSportKindNamesRetrieved(final SportKindNamesRequest.Response response) {
            sportKindNames = response.getSportKindNames();
            if (sportKindCodes != null) {
                completeRequest();
            }
        }

        /**
         * Needs both replies. A code with no name entry is skipped; an unknown code gets id 0.
         */
        private void completeRequest() {
            final List<SportKind> sportKinds = new ArrayList<>();
            for (String sportKindCode : sportKindCodes) {
                final LocalizableName sportKindName = sportKindNames.get(sportKindCode);
                if (sportKindName == null) {
                    continue;
                }
                final SportKind sportKind = new SportKind();
                sportKind.setId(SportKind.codenameToId.containsKey(sportKindCode) ? SportKind.codenameToId.get(sportKindCode) : 0);
                sportKind.setName(sportKindName.getName());
                sportKinds.add(sportKind);
            }

            // Saving before showing refreshes the timestamp and language, so calls within the next
            // 24 hours use the cache. An empty merged list still triggers a refresh next time.
            MeldalorApplication.getStatsManager().saveSportKinds(sportKinds);
            callback.showSportKinds(sportKinds);
        }
    }
}

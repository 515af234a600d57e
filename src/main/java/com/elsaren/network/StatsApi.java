/*
 * Declares the synchronous HTTP GET calls for sports statistics. All of them hit one script, and
 * its q query value picks the data set. Sport kinds and their names need no arguments. Every other
 * call is scoped to a sport code and championship id and returns its own response type.
 */
package com.elsaren.network;

import com.elsaren.network.request.stats.ChampionshipsRequest;
import com.elsaren.network.request.stats.GamesRequest;
import com.elsaren.network.request.stats.ResultsRequest;
import com.elsaren.network.request.stats.SeriesRequest;
import com.elsaren.network.request.stats.SportKindNamesRequest;
import com.elsaren.network.request.stats.SportKindsRequest;
import com.elsaren.network.request.stats.TeamsRequest;
import com.elsaren.network.request.stats.TotalsRequest;

import retrofit.http.GET;
import retrofit.http.Query;

public interface StatsApi {
    @GET("/api/index.php?q=sports")
    SportKindsRequest.Response getSportKinds();

    @GET("/api/index.php?q=sport_names")
    SportKindNamesRequest.Response getSportKindNames();

    @GET("/api/index.php?q=champs")
    ChampionshipsRequest.Response getChampionships(@Query("sport") String sportKindCode);

    /**
     * bound, minlen and the string filters are objects, and Retrofit skips query parameters whose
     * value is null, so any filter passed as null is left out of the URL.
     */
    @GET("/api/index.php?q=series")
    SeriesRequest.Response getSeriesByChampionship(@Query("sport") String sportKindCode, @Query("champ") long championshipId, @Query("gtype") String gType, @Query("bound") Integer bound, @Query("minlen") Integer minlen, @Query("stype") String sType, @Query("sort") String sort);

    @GET("/api/index.php?q=champ_results")
    ResultsRequest.Response getResultsByChampionship(@Query("sport") String sportKindCode, @Query("champ") long championshipId);

    @GET("/api/index.php?q=champ_teams")
    TeamsRequest.Response getTeamsByChampionship(@Query("sport") String sportKindCode, @Query("champ") long championshipId);

    /**
     * Parameters are appended after q in declaration order, so getTotalsByChampionship("s", 5,
     * null) requests /api/index.php?q=champ_totals&sport=s&champ=5.
     */
    @GET("/api/index.php?q=champ_totals")
    TotalsRequest.Response getTotalsByChampionship(@Query("sport") String sportKindCode, @Query("champ") long championshipId, @Query("bound") Integer bound);

    @GET("/api/index.php?q=champ_games")
    GamesRequest.Response getGamesByChampionship(@Query("sport") String sportKindCode, @Query("champ") long championshipId);

}

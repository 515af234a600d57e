/*
 * Declares the receiver for four statistics tables: games, results, series and totals. Each method
 * takes a map of headers keyed by a Long id together with the row list of the matching request
 * type.
 */
package com.elsaren.ui.fragment.helper;

import com.elsaren.network.request.stats.GamesRequest;
import com.elsaren.network.request.stats.ResultsRequest;
import com.elsaren.network.request.stats.SeriesRequest;
import com.elsaren.network.request.stats.TotalsRequest;

import java.util.List;
import java.util.Map;

public interface StatisticsResultsCallback {
    void showGames(Map<Long, String> headers, List<GamesRequest.Game> games);
    void showResults(Map<Long, String> headers, List<ResultsRequest.TeamResults> results);
    void showSeries(Map<Long, String> headers, List<SeriesRequest.TeamResults> series);
    void showTotals(Map<Long, String> headers, List<TotalsRequest.TeamResults> totals);
}

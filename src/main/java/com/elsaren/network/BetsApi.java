/*
 * Retrofit declarations for betting calls. Composite bets are checked or placed by posting a
 * PlaceBetBody with sum and system as query parameters. Toto bets add a drawing number, and
 * trackBets posts a tracking body. Each call blocks its thread, and Void means the response body
 * is ignored.
 */
package com.elsaren.network;

import com.elsaren.model.bets.PlaceBetBody;
import com.elsaren.model.bets.PlaceTotoBody;
import com.elsaren.model.response.CheckBetResponse;
import com.elsaren.model.response.PlaceBetResponse;
import com.elsaren.model.response.PlaceTotoResponse;
import com.elsaren.network.request.BetTrackRequest;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

public interface BetsApi {
    @POST("/placeCompositeBet")
    PlaceBetResponse placeBet(@Query("sum") Double betSum, @Query("sys") String sys, @Body PlaceBetBody placeBetBody);

    @POST("/placeTotoBet")
    PlaceTotoResponse placeTotoBet(@Query("sum") Double betSum, @Query("drawingNumber") Integer drawingNumber, @Body PlaceTotoBody placeTotoBody);

    @POST("/checkBet")
    CheckBetResponse checkBet(@Query("sys") Integer sys, @Body PlaceBetBody placeBetBody);

    @POST("/trackBets")
    Void trackBets(@Body BetTrackRequest.Body body);
}

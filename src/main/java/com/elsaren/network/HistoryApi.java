/*
 * Declares the Retrofit endpoints for operation types, balance and bet history, and single bet or
 * toto coupon lookups, registered by MeldalorSpiceService. History and coupon calls send Auth as
 * the request body, while filters travel as query parameters.
 */
package com.elsaren.network;

import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.BetCouponResponse;
import com.elsaren.model.response.HistoryResponse;
import com.elsaren.model.response.OperationsCatalog;
import com.elsaren.model.response.TotoTicketResponse;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface HistoryApi {
    @GET("/operationTypes")
    OperationsCatalog getOperationsCatalogResponse();

    @POST("/getBalanceHistoryExtended")
    HistoryResponse getBalanceHistoryResponse(@Query("from") String from, @Query("to") String to, @Query("page") Integer page, @Query("type") Integer type, @Body Auth auth);

    /**
     * The isGrouped argument goes out under the query name type, the same name the balance call
     * uses for its type filter.
     */
    @POST("/getBetHistoryExtended")
    HistoryResponse getBetsHistoryResponse(@Query("from") String from, @Query("to") String to, @Query("page") Integer page, @Query("type") Integer isGrouped, @Body Auth auth);

    @POST("/getBetCoupon")
    BetCouponResponse getBetCouponResponse(@Query("marker") String marker, @Body Auth auth);

    @POST("/getTotoTicket")
    TotoTicketResponse getTotoTicketResponse(@Query("marker") String marker, @Body Auth auth);
}

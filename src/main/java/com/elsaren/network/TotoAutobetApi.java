/*
 * POST calls that read, place and delete a toto autobet and edit or remove its coupons, all
 * answered with TotoAutobetResponse. Reads and deletions send only Auth as the body. Coupon
 * operations name the coupon in the id query parameter.
 */
package com.elsaren.network;

import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.toto_autobet.TotoAutobetResponse;
import com.elsaren.network.request.toto_autobet.TotoAutobetCouponEditRequest;
import com.elsaren.network.request.toto_autobet.TotoAutobetPlaceRequest;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

public interface TotoAutobetApi {
    @POST("/totoAutoBet/get")
    TotoAutobetResponse getAutobet(@Body Auth auth);

    @POST("/totoAutoBet")
    TotoAutobetResponse placeAutobet(@Body TotoAutobetPlaceRequest.Body requestBody);

    /**
     * The coupon id goes in the query string, while the edit details travel in the body.
     */
    @POST("/totoAutoBet/edit")
    TotoAutobetResponse editAutobetCoupon(@Body TotoAutobetCouponEditRequest.Body requestBody, @Query("id") String couponId);

    @POST("/totoAutoBet/coupon/delete")
    TotoAutobetResponse removeAutobetCoupon(@Body Auth auth, @Query("id") String autobetCouponId);

    @POST("/totoAutoBet/delete")
    TotoAutobetResponse removeAutobet(@Body Auth auth);
}

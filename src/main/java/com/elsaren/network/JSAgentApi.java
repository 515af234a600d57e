/*
 * Declares the session endpoints served through JSAgentSpiceService: login, logout and session
 * info, client operation pages, coupon details for bets and toto, coupon registration and its
 * result, and stake limits. Every call is a POST whose body is the nested Body type of the
 * matching request class, and each method returns the converted response synchronously.
 */
package com.elsaren.network;

import com.elsaren.model.response.ClientOperationsResponse;
import com.elsaren.model.response.CouponDetailsResponse;
import com.elsaren.model.response.CouponLimitsResponse;
import com.elsaren.model.response.CouponRegistrationIdResponse;
import com.elsaren.model.response.CouponRegistrationResponse;
import com.elsaren.model.response.CouponResultResponse;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.model.response.SessionLogoutResponse;
import com.elsaren.network.request.ClientLastOperationsRequest;
import com.elsaren.network.request.ClientPrevOperationsRequest;
import com.elsaren.network.request.CouponDetailsBetRequest;
import com.elsaren.network.request.CouponDetailsTotoRequest;
import com.elsaren.network.request.CouponLimitsRequest;
import com.elsaren.network.request.CouponRegistrationIdRequest;
import com.elsaren.network.request.CouponRegistrationRequest;
import com.elsaren.network.request.CouponResultRequest;
import com.elsaren.network.request.SessionInfoRequest;
import com.elsaren.network.request.SessionLoginRequest;
import com.elsaren.network.request.SessionLogoutRequest;

import retrofit.http.Body;
import retrofit.http.POST;

public interface JSAgentApi {

    @POST("/session/login")
    SessionLoginResponse login(@Body SessionLoginRequest.Body body);

    @POST("/session/logout")
    SessionLogoutResponse logout(@Body SessionLogoutRequest.Body body);

    /**
     * Info reuses the login response type, so callers read session state from the same model
     * either way.
     */
    @POST("/session/info")
    SessionLoginResponse info(@Body SessionInfoRequest.Body body);

    /**
     * Last and previous operation pages both return ClientOperationsResponse and differ only in
     * path and body type.
     */
    @POST("/session/client/lastOperations")
    ClientOperationsResponse getLastOperations(@Body ClientLastOperationsRequest.Body body);

    @POST("/session/client/prevOperations")
    ClientOperationsResponse getPrevOperations(@Body ClientPrevOperationsRequest.Body body);

    /**
     * Bet and toto coupon details share CouponDetailsResponse and differ only in path and body
     * type.
     */
    @POST("/session/coupon/info")
    CouponDetailsResponse getCouponDetails(@Body CouponDetailsBetRequest.Body body);

    @POST("/session/toto/coupon/info")
    CouponDetailsResponse getTotoCouponDetails(@Body CouponDetailsTotoRequest.Body body);

    @POST("/session/coupon/requestId")
    CouponRegistrationIdResponse getCouponRequestId(@Body CouponRegistrationIdRequest.Body body);

    @POST("/session/coupon/register")
    CouponRegistrationResponse registerCoupon(@Body CouponRegistrationRequest.Body body);

    @POST("/session/coupon/result")
    CouponResultResponse getCouponResult(@Body CouponResultRequest.Body body);

    @POST("/session/coupon/getMinMax")
    CouponLimitsResponse getMinMax(@Body CouponLimitsRequest.Body body);
}

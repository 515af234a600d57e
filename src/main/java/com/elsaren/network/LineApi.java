/*
 * Declares the betting-line endpoints served by MeldalorSpiceService: events, quotes, sport kinds
 * and sports per line type, results, toto, stream URLs, score subscriptions and coupon factor
 * checks. Reads are GETs filtered by query parameters, while calls carrying auth or an event list
 * POST a body.
 */
package com.elsaren.network;

import com.elsaren.model.line.SubscriptionEvent;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.CouponCheckResponse;
import com.elsaren.model.response.EventsJsResponse;
import com.elsaren.model.response.EventsResponse;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.model.response.SportKindsResponse;
import com.elsaren.model.response.SportsResponse;
import com.elsaren.model.response.SubscriptionResponse;
import com.elsaren.model.response.TotoResponse;
import com.elsaren.model.response.TranslationUrlResponse;
import com.elsaren.network.request.CouponCheckRequest;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface LineApi {
    @GET("/line/mobile/showEvents/announcements")
    EventsJsResponse getLiveAnnouncement();

    /**
     * getEvents and getJsEvents hit the same path and differ only in the model the response is
     * converted into.
     */
    @GET("/line/mobile/showEvents")
    EventsResponse getEvents(@Query("lineType") String lineKind, @Query("sportId") List<Integer> sportId);

    @GET("/line/mobile/showEvents")
    EventsJsResponse getJsEvents(@Query("lineType") String lineType, @Query("sportId") List<Integer> sportId);

    @GET("/line/mobile/showQuotes")
    QuotesResponse getQuotes(@Query("lineType") String lineKind, @Query("eventId") Integer eventId, @Query("plainSubs") Boolean plainSubs);

    @GET("/line/mobile/showSportKinds")
    SportKindsResponse getSportKinds(@Query("lineType") String lineKind);

    /**
     * A list argument becomes one repeated query parameter per element, so kinds 3 and 5 give
     * skId=3&skId=5.
     */
    @GET("/line/mobile/showSports")
    SportsResponse getSports(@Query("lineType") String lineKind, @Query("skId") List<Integer> kindId);

    @GET("/showResults")
    EventsResponse getResults();

    /**
     * Toto is overloaded: the GET form sends no credentials, the POST form sends Auth as its body.
     */
    @GET("/showToto")
    TotoResponse getToto();

    @POST("/showToto")
    TotoResponse getToto(@Body Auth auth);

    @POST("/getTranslationUrl")
    TranslationUrlResponse getTranslationUrl(@Query("eventId") long eventId, @Query("providerId") int providerId, @Body Auth auth);

    @POST("/checkScore")
    SubscriptionResponse checkScore(@Body List<SubscriptionEvent> events);

    @POST("/line/eventFactors")
    CouponCheckResponse checkCoupon(@Body CouponCheckRequest.Body body);
}

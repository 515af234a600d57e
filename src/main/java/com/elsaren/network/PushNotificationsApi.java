/*
 * Declares the push endpoints: subscribing and unsubscribing to events, a custom subscription
 * body, and device registration and logout.
 */
package com.elsaren.network;

import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.core.CustomSubscription;
import com.elsaren.network.request.PushRegistrationRequest;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface PushNotificationsApi {
    @GET("/subscribe?platform=android")
    BaseJsAgentResponse subscribe(@Query("deviceId") String deviceId, @Query("eventId") Integer eventId, @Query("marker") Long marker, @Query("type") String type);

    @POST("/subscribe/custom")
    BaseJsAgentResponse subscribe(@Body CustomSubscription subscription);

    @GET("/unsubscribe?platform=android")
    BaseJsAgentResponse unsubscribe(@Query("deviceId") String deviceId, @Query("eventId") Integer eventId, @Query("marker") Long marker, @Query("type") String type);

    @POST("/push/register")
    BaseJsAgentResponse register(@Body PushRegistrationRequest.Body body);

    @POST("/push/logout")
    BaseJsAgentResponse unregister(@Body PushRegistrationRequest.Body body);
}

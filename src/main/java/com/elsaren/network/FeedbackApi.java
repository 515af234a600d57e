/*
 * Posts a Feedback object and discards the response body.
 */
package com.elsaren.network;

import com.elsaren.model.feedback.Feedback;

import retrofit.http.Body;
import retrofit.http.POST;

public interface FeedbackApi {
    @POST("/review")
    Void sendFeedback(@Body Feedback feedback);
}

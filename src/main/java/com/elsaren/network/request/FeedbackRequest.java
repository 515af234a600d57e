/*
 * Sends a Feedback object to the feedback service, using RoboSpice's Retrofit request with Void as
 * the result type.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.feedback.Feedback;
import com.elsaren.network.FeedbackApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class FeedbackRequest extends RetrofitSpiceRequest<Void, FeedbackApi> {

    private final Feedback feedback;

    public FeedbackRequest(@NonNull Feedback feedback) {
        super(Void.class, FeedbackApi.class);
        this.feedback = feedback;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // With a Void result, callers get no data back, only success or failure.
        return getService().sendFeedback(feedback);
    }
}

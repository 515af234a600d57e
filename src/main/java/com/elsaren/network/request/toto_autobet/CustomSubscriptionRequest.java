/*
 * Sends a CustomSubscription to the push-notifications API's subscribe call and returns its
 * BaseJsAgentResponse. RoboSpice runs loadDataFromNetwork away from the caller's thread, using the
 * Retrofit service built from the interface class given to the super constructor.
 */
package com.elsaren.network.request.toto_autobet;

import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.core.CustomSubscription;
import com.elsaren.network.PushNotificationsApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * request for subscribing to custom events
 *
 */
public class CustomSubscriptionRequest extends RetrofitSpiceRequest<BaseJsAgentResponse, PushNotificationsApi> {

    final CustomSubscription subscription;

    public CustomSubscriptionRequest(CustomSubscription subscription) {
        super(BaseJsAgentResponse.class, PushNotificationsApi.class);
        this.subscription = subscription;
    }

    @Override
    public BaseJsAgentResponse loadDataFromNetwork() throws Exception {
        return getService().subscribe(subscription);
    }
}

/*
 * Builds subscribe or unsubscribe calls to PushNotificationsApi for a device, targeting either an
 * event, optionally its result, or a coupon marker. The static factories fix the combination of
 * identifiers and type, and the subscribe flag then picks which of the two endpoints
 * loadDataFromNetwork calls, passing the same four arguments either way.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.network.PushNotificationsApi;
import com.elsaren.network.annotation.Exclude;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SubscriptionRequest extends RetrofitSpiceRequest<BaseJsAgentResponse, PushNotificationsApi> {

    private final String deviceId;
    private final Integer eventId;
    private final Long marker;
    private final String type;
    /**
     * Only selects the endpoint in loadDataFromNetwork; it is never passed to the service.
     */
    @Exclude
    private final boolean subscribe;

    /**
     * Event-result subscription: eventId set, marker null, type "result"; the event factories
     * below differ only by leaving type null.
     */
    public static SubscriptionRequest subscribeToResult(@NonNull String deviceId, int eventId) {
        return new SubscriptionRequest(deviceId, eventId, null, "result", true);
    }

    public static SubscriptionRequest unsubscribeFromResult(@NonNull String deviceId, int eventId) {
        return new SubscriptionRequest(deviceId, eventId, null, "result", false);
    }

    public static SubscriptionRequest subscribeToEvent(@NonNull String deviceId, int eventId) {
        return new SubscriptionRequest(deviceId, eventId, null, null, true);
    }

    public static SubscriptionRequest unsubscribeFromEvent(@NonNull String deviceId, int eventId) {
        return new SubscriptionRequest(deviceId, eventId, null, null, false);
    }

    /**
     * Coupon variants send the marker and leave eventId and type null, so each factory sets
     * exactly one of eventId or marker.
     */
    public static SubscriptionRequest subscribeToCoupon(@NonNull String deviceId, long marker) {
        return new SubscriptionRequest(deviceId, null, marker, null, true);
    }

    public static SubscriptionRequest unsubscribeFromCoupon(@NonNull String deviceId, long marker) {
        return new SubscriptionRequest(deviceId, null, marker, null, false);
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public boolean isUnsubscribe() {
        return !subscribe;
    }

    /**
     * Public, so callers can also pass combinations no factory produces, such as both ids null.
     */
    public SubscriptionRequest(String deviceId, Integer eventId, Long marker, String type, boolean subscribe) {
        super(BaseJsAgentResponse.class, PushNotificationsApi.class);
        this.deviceId = deviceId;
        this.eventId = eventId;
        this.marker = marker;
        this.type = type;
        this.subscribe = subscribe;
    }

    @Override
    public BaseJsAgentResponse loadDataFromNetwork() throws Exception {
        return subscribe ? getService().subscribe(deviceId, eventId, marker, type) :
                getService().unsubscribe(deviceId, eventId, marker, type);
    }
}

/*
 * Immutable request payload carrying a type, a custom id and a device id, each fixed once by the
 * constructor and exposed through no getter.
 */
package com.meldalor.sdk.subscription.request;

public class PushCustomIdPublishRequestBody {

    private final String type;

    private final String customId;

    private final String deviceId;

    public PushCustomIdPublishRequestBody(String type, String customId, String deviceId) {
        this.type = type;
        this.customId = customId;
        this.deviceId = deviceId;
    }

}

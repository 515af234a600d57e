/*
 * Immutable triple of type, custom id and device id with no getters. forRegistrationProcess fills
 * deviceId with the current Firebase instance token, which getToken() returns as null until a
 * token exists.
 */
package com.elsaren.model.core;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.Serializable;

public class CustomSubscription implements Serializable {

    private final String type;
    private final String customId;
    private final String deviceId;

    public static CustomSubscription forRegistrationProcess(String processId) {
        return new CustomSubscription("registration_processId", processId, FirebaseInstanceId.getInstance().getToken());
    }

    public CustomSubscription(String type, String customId, String deviceId) {
        this.type = type;
        this.customId = customId;
        this.deviceId = deviceId;
    }
}

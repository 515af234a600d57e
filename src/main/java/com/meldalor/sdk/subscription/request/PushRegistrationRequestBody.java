/*
 * Serializable request body that registers a push token, filling the platform, client code and
 * language itself from the session and device modules, so callers pass only the token.
 */
package com.meldalor.sdk.subscription.request;

import android.support.annotation.NonNull;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.SessionInfo;

import java.io.Serializable;

public class PushRegistrationRequestBody implements Serializable {

    private final String platform;

    private final String token;

    private final long clientCode;

    private final String lang;

    public PushRegistrationRequestBody(@NonNull SessionInfo sessionInfo, @NonNull DeviceInfoModule deviceInfoModule, String pushToken) {
        this.platform = "android";
        this.token = pushToken;
        // Both modules are dereferenced during construction, so passing null for either fails with
        // a NullPointerException here.
        this.clientCode = sessionInfo.getClientId();
        this.lang = deviceInfoModule.locale_ISO3();
    }

}

/*
 * Request body for fetching broadcast URLs. It pairs the session's client id, stored as
 * clientCode, with a password.
 */
package com.meldalor.sdk.features.broadcasting.request;

import android.support.annotation.NonNull;

import com.meldalor.sdk.SessionInfo;

import java.io.Serializable;

public class UrlRequestBody implements Serializable {

    private final long clientCode;
    private final String password;

    public UrlRequestBody(@NonNull SessionInfo sessionInfo, @NonNull String password) {
        // Stored as a primitive long, so the session must hold a client id.
        clientCode = sessionInfo.getClientId();
        this.password = password;
    }
}

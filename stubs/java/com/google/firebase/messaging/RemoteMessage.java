/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging).
 * Not served here (the served Firebase is AndroidX-based). Push is a host here: a message is
 * the data map whoever plays the push host hands in, e.g. through FirebaseMessagingService's
 * start intent or by building one and calling onMessageReceived.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(
                data == null ? new HashMap<String, String>() : new HashMap<>(data));
    }

    /** The message's key/value payload (never null). */
    public Map<String, String> getData() {
        return data;
    }
}

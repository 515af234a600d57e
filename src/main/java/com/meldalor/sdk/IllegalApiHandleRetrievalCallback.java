package com.meldalor.sdk;

/**
 * Told when a handle is asked for before prepare() has run; with this callback set, the provider
 * reports the error here instead of throwing it.
 */
public interface IllegalApiHandleRetrievalCallback {

    void onIllegalRetrieval(IllegalStateException exception);
}

package com.meldalor.sdk;

/**
 * Client id and password that the SDK signs its requests with. A client id of 0 means nobody is
 * signed in.
 */
public interface Credentials {

    long clientId();

    String password();
}

/*
 * Declares one method, credentials(), that returns a Credentials object.
 */
package com.meldalor.sdk;

public interface CredentialsModule {

    Credentials credentials();

}

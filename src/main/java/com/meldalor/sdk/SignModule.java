package com.meldalor.sdk;

/**
 * Turns the stored password into the key that request bodies are signed with.
 */
public interface SignModule {

    String transformKey(String key);
}

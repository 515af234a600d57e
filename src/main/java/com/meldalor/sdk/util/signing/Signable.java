package com.meldalor.sdk.util.signing;

/**
 * A request body that carries a nonce and an HMAC signature over its own JSON form; Signer fills
 * both, and sign() returns the signed body.
 */
public interface Signable<T> {

    String getRandom();

    void setRandom(String random);

    String getSign();

    void setSign(String sign);

    T sign();
}

package com.meldalor.sdk.core.request;

import com.meldalor.sdk.util.signing.Signable;

/**
 * Base of the SDK's request bodies that carry a nonce and an HMAC signature over their own JSON
 * form; util.Signer fills both, and sign() returns the signed body.
 */
public abstract class BaseSignedRequestBody implements Signable<BaseSignedRequestBody> {

    private String random;

    private String sign;

    @Override
    public String getRandom() {
        return random;
    }

    @Override
    public void setRandom(String random) {
        this.random = random;
    }

    @Override
    public String getSign() {
        return sign;
    }

    @Override
    public void setSign(String sign) {
        this.sign = sign;
    }
}

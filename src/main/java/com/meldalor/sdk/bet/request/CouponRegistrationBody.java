/*
 * Builds the signed registration request for a coupon. It pairs a caller-supplied requestId with
 * the coupon and a nested client object holding the session's client id. The session also gives
 * the client id and fsid to the base constructor, and device info may be null. sign() hands the
 * body to Signer with a key derived from the password.
 */
package com.meldalor.sdk.bet.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.SignModule;
import com.meldalor.sdk.bet.model.Coupon;
import com.meldalor.sdk.core.request.BaseJsAgentRequestBody;
import com.meldalor.sdk.util.Signer;

public class CouponRegistrationBody extends BaseJsAgentRequestBody {

    /**
     * Wraps the client id so it serializes as a nested object with an id field, not as a bare
     * number.
     */
    private static class Client {

        private long id;

        public Client(long id) {
            this.id = id;
        }

    }

    /**
     * Transient, so the sign module and password stay out of the serialized body and serve only
     * sign().
     */
    protected final transient SignModule signModule;

    protected final transient String password;

    /**
     * The caller supplies this id. This class neither generates nor checks it.
     */
    protected final long requestId;

    protected final Coupon coupon;

    private final Client client;

    public CouponRegistrationBody(long requestId, @NonNull Coupon coupon,
                                  @NonNull SessionInfo sessionInfo,
                                  @NonNull SignModule signModule, @NonNull String password,
                                  @Nullable DeviceInfoModule infoModule) {
        super(sessionInfo.getClientId(), sessionInfo.getFsid(), infoModule);
        this.signModule = signModule;
        this.password = password;
        this.requestId = requestId;
        this.coupon = coupon;
        client = new Client(sessionInfo.getClientId());
    }

    @Override
    public CouponRegistrationBody sign() {
        // Returns CouponRegistrationBody, so callers keep the concrete type after signing.
        return Signer.sign(this, signModule.transformKey(password));
    }

}

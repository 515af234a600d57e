/*
 * Builds the signed request that asks for a coupon result by requestId. The session supplies the
 * client id and fsid to the base class and also fills a nested client object. sign() signs the
 * body with a key derived from the password.
 */
package com.meldalor.sdk.bet.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.SignModule;
import com.meldalor.sdk.core.request.BaseJsAgentRequestBody;
import com.meldalor.sdk.util.Signer;

public class CouponResultBody extends BaseJsAgentRequestBody {

    /**
     * Serializes the client id as a nested object with a single id field.
     */
    private static class Client {

        private long id;

        public Client(long id) {
            this.id = id;
        }

    }

    /**
     * The transient signing inputs are not written into the body.
     */
    protected final transient SignModule signModule;

    protected final transient String password;

    /**
     * The caller supplies this id and it is sent as is; nothing here validates it.
     */
    protected final long requestId;

    private final Client client;

    public CouponResultBody(long requestId, @NonNull SessionInfo sessionInfo,
                            @NonNull SignModule signModule, @NonNull String password,
                            @Nullable DeviceInfoModule infoModule) {
        super(sessionInfo.getClientId(), sessionInfo.getFsid(), infoModule);
        this.signModule = signModule;
        this.password = password;
        this.requestId = requestId;
        client = new Client(sessionInfo.getClientId());
    }

    @Override
    public CouponResultBody sign() {
        return Signer.sign(this, signModule.transformKey(password));
    }

}

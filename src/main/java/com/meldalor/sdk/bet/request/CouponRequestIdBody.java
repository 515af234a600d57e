/*
 * Builds a signed request that carries only session data. The client id and fsid go to the base
 * class, and a nested client object repeats the client id. sign() passes the body to Signer with
 * the key signModule derives from the password.
 */
package com.meldalor.sdk.bet.request;

import android.support.annotation.NonNull;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.SignModule;
import com.meldalor.sdk.core.request.BaseJsAgentRequestBody;
import com.meldalor.sdk.util.Signer;

public class CouponRequestIdBody extends BaseJsAgentRequestBody {

    /**
     * A nested wrapper so the client id goes out as an object with an id field.
     */
    private static class Client {

        private long id;

        public Client(long id) {
            this.id = id;
        }

    }

    /**
     * Transient, so these are left out of the serialized body and used only for signing.
     */
    protected final transient SignModule signModule;

    protected final transient String password;

    private final Client client;

    public CouponRequestIdBody(@NonNull SessionInfo sessionInfo, @NonNull SignModule signModule,
                               @NonNull String password, DeviceInfoModule infoModule) {
        super(sessionInfo.getClientId(), sessionInfo.getFsid(), infoModule);
        this.signModule = signModule;
        this.password = password;
        client = new Client(sessionInfo.getClientId());
    }

    @Override
    public CouponRequestIdBody sign() {
        return Signer.sign(this, signModule.transformKey(password));
    }

}

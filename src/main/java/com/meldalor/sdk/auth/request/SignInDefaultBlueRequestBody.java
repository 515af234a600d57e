/*
 * Sign-in request body for a purely numeric username. It is built on the JS agent base body and
 * signed with a key derived from the password.
 */
package com.meldalor.sdk.auth.request;

import android.support.annotation.Nullable;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.SignModule;
import com.meldalor.sdk.core.request.BaseJsAgentRequestBody;
import com.meldalor.sdk.util.Signer;

public class SignInDefaultBlueRequestBody extends BaseJsAgentRequestBody {

    /**
     * Transient, so the password and sign module are kept out of the serialized body and used only
     * for signing.
     */
    protected final transient String password;
    protected final transient SignModule signModule;

    public SignInDefaultBlueRequestBody(String username,
                                        String password,
                                        DeviceInfoModule deviceInfoModule,
                                        @Nullable SessionInfo sessionInfo,
                                        SignModule signModule) {
        // parseLong throws NumberFormatException for a non-numeric username or one beyond the long
        // range. Without a session, fsid is sent as null.
        super(Long.parseLong(username), sessionInfo == null ? null : sessionInfo.getFsid(), deviceInfoModule);
        this.password = password;
        this.signModule = signModule;
    }

    @Override
    public SignInDefaultBlueRequestBody sign() {
        // The key comes from signModule.transformKey(password) rather than from the raw password.
        return Signer.sign(this, signModule.transformKey(password));
    }
}

/*
 * Builds the signed request body for the details of one toto bet, identified by a string
 * registration id, with the client id and fsid taken from the session.
 */
package com.meldalor.sdk.history.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.SignModule;
import com.meldalor.sdk.core.request.BaseJsAgentRequestBody;
import com.meldalor.sdk.util.Signer;
import com.google.gson.annotations.SerializedName;

public class HistoryItemTotoDetailsBody extends BaseJsAgentRequestBody {

    /**
     * Transient keeps the sign module and password out of serialized output. sign() passes the
     * password through transformKey and uses the result as the Signer key.
     */
    protected final transient SignModule signModule;
    protected final transient String password;

    @SerializedName("regId")
    private final String regId;

    public HistoryItemTotoDetailsBody(@NonNull SessionInfo sessionInfo, @NonNull SignModule signModule, @NonNull String password,
                                      @Nullable DeviceInfoModule deviceInfoModule, @NonNull String regId) {
        super(sessionInfo.getClientId(), sessionInfo.getFsid(), deviceInfoModule);
        this.signModule = signModule;
        this.password = password;
        this.regId = regId;
    }

    @Override
    public HistoryItemTotoDetailsBody sign() {
        return Signer.sign(this, signModule.transformKey(password));
    }
}

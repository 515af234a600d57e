/*
 * Builds the signed request body that asks for the details of one coupon by its numeric
 * registration id, taking the client id and fsid from the session.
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

public class HistoryItemCouponDetailsBody extends BaseJsAgentRequestBody {

    /**
     * Marked transient so Gson and Java serialization leave the sign module and password out of
     * the body. They are used only in sign(), where the password passes through transformKey to
     * become the key given to Signer.
     */
    protected final transient SignModule signModule;
    protected final transient String     password;

    @SerializedName("regId")
    private final long regId;

    public HistoryItemCouponDetailsBody(@NonNull SessionInfo sessionInfo,
            @NonNull SignModule signModule, @NonNull String password,
            @Nullable DeviceInfoModule deviceInfoModule, @NonNull long regId) {
        super(sessionInfo.getClientId(), sessionInfo.getFsid(), deviceInfoModule);
        this.signModule = signModule;
        this.password = password;
        this.regId = regId;
    }

    @Override
    public HistoryItemCouponDetailsBody sign() {
        return Signer.sign(this, signModule.transformKey(password));
    }
}

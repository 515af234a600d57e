/*
 * Builds the coupon-limits request body. The session's client id and fsid, plus optional device
 * info, go to the base class, and the coupon is serialized with them. sign() passes this body to
 * Signer with a key that signModule derives from the password.
 */
package com.meldalor.sdk.bet.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.SignModule;
import com.meldalor.sdk.bet.model.Coupon;
import com.meldalor.sdk.core.request.BaseJsAgentRequestBody;
import com.meldalor.sdk.core.request.BaseSignedRequestBody;
import com.meldalor.sdk.util.Signer;

public class CouponLimitsBody extends BaseJsAgentRequestBody {

    /**
     * Marking the sign module and password transient keeps them out of the serialized body. They
     * are used only when signing.
     */
    protected final transient SignModule signModule;

    protected final transient String password;

    protected final Coupon coupon;

    public CouponLimitsBody(@NonNull SessionInfo sessionInfo, @NonNull SignModule signModule,
                            @NonNull String password, @Nullable DeviceInfoModule infoModule,
                            @NonNull Coupon coupon) {
        super(sessionInfo.getClientId(), sessionInfo.getFsid(), infoModule);
        this.signModule = signModule;
        this.password = password;
        this.coupon = coupon;
    }

    @Override
    public BaseSignedRequestBody sign() {
        // The password is not used as the key directly; signModule.transformKey turns it into the
        // key first. This method returns the base signed type, while the other bodies return their
        // own class.
        return Signer.sign(this, signModule.transformKey(password));
    }

}

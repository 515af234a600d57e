/*
 * Request body that adds one requestId to the session and device data handled by UserInfoBody,
 * passing null as that constructor's third argument.
 */
package com.meldalor.sdk.features.coupon_sell.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.deposit.request.UserInfoBody;

public class CouponResultBody extends UserInfoBody {

    private final long requestId;

    public CouponResultBody(@Nullable SessionInfo sessionInfo, @NonNull DeviceInfoModule deviceInfo,
                            long requestId) {
        super(sessionInfo, deviceInfo, null);
        this.requestId = requestId;
    }

}

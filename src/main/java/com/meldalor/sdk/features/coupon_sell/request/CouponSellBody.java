/*
 * Request body for selling a coupon. It carries the requestId, the marker, the sum and flexSum on
 * top of the session and device data of UserInfoBody, which gets null as its third constructor
 * argument. All fields are final and are set only in the constructor.
 */
package com.meldalor.sdk.features.coupon_sell.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.deposit.request.UserInfoBody;
import com.google.gson.annotations.SerializedName;

public class CouponSellBody extends UserInfoBody {

    private final long requestId;
    /**
     * Serialized under the name regId rather than marker.
     */
    @SerializedName("regId")
    private final long marker;
    /**
     * Serialized under the name sellSum. It is a double, unlike the integer hundredths the
     * responses carry.
     */
    @SerializedName("sellSum")
    private final double sum;

    private final String flexSum;

    public CouponSellBody(@Nullable SessionInfo sessionInfo, @NonNull DeviceInfoModule deviceInfo,
                          long requestId, long marker, double sum, String flexSum) {
        super(sessionInfo, deviceInfo, null);
        this.requestId = requestId;
        this.marker = marker;
        this.sum = sum;
        this.flexSum = flexSum;
    }

}

/*
 * A serializable body that pairs the device locale's ISO3 code with the coupon quotes to update.
 * The quotes are written under the JSON name "factors".
 */
package com.meldalor.sdk.bet.request;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.bet.model.CouponQuote;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CouponUpdateBody implements Serializable {

    private final String lang;

    @SerializedName("factors")
    private final List<CouponQuote> quotes;

    public CouponUpdateBody(DeviceInfoModule infoModule, List<CouponQuote> quotes) {
        // infoModule must not be null here, unlike the signed bodies. The quotes list is stored as
        // passed, without a copy.
        lang = infoModule.locale_ISO3();
        this.quotes = quotes;
    }

}

/*
 * Response for the coupon history list, with the coupons, a version string and a more-data flag
 * nested in one packet object. The getters unwrap the packet, so a missing packet reads as no
 * version, no more data and no coupons.
 */
package com.meldalor.sdk.history.response;

import android.support.annotation.NonNull;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.history.model.CouponInfo;

import java.util.Collections;
import java.util.List;

public class HistoryCouponsResponse extends BaseJsAgentResponse {
    private String        result;
    private CouponsPacket couponsPacket;

    public String getResult() {
        return result;
    }

    public String getVersion() {
        return couponsPacket == null ? null : couponsPacket.getVersion();
    }

    public boolean isHasMoreData() {
        return couponsPacket != null && couponsPacket.isHasMoreData();
    }

    @NonNull
    public List<CouponInfo> getCoupons() {
        // Either a missing packet or a missing list yields an immutable empty list.
        return couponsPacket == null || couponsPacket.getCoupons() == null
                ? Collections.<CouponInfo>emptyList()
                : couponsPacket.getCoupons();
    }

    /**
     * This class is private, so callers reach the packet only through the null-safe getters above.
     */
    private static class CouponsPacket {
        private String           version;
        private boolean          hasMoreData;
        private List<CouponInfo> coupons;

        public String getVersion() {
            return version;
        }

        public boolean isHasMoreData() {
            return hasMoreData;
        }

        public List<CouponInfo> getCoupons() {
            return coupons;
        }
    }
}

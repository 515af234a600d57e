/*
 * Builds the request body for the facilities list. It adds a list of claim names, chosen by a
 * bitmask, to the user and session fields inherited from UserInfoBody.
 */
package com.meldalor.sdk.deposit.request;

import android.support.annotation.NonNull;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.SessionInfo;

import java.util.ArrayList;
import java.util.List;

public class FacilitiesRequestBody extends UserInfoBody {

    /**
     * Claim flags occupy separate bits (1, 2, 4, 8), so callers combine them with bitwise OR.
     */
    public static final int CLAIM_MAIN = 1;
    public static final int CLAIM_LIMITS = 1 << 1;
    public static final int CLAIM_PERSONAL_LIMITS = 1 << 2;
    public static final int CLAIM_FORM = 1 << 3;

    private final List<String> claims;

    public FacilitiesRequestBody(@NonNull SessionInfo sessionInfo, @NonNull DeviceInfoModule deviceInfo, int claimsMask, String version) {
        super(sessionInfo, deviceInfo, version);
        // A mask of zero or below leaves claims null instead of an empty list. Set bits are always
        // added in the fixed order main, limits, personalLimits, form. For example, mask 5
        // (CLAIM_MAIN | CLAIM_PERSONAL_LIMITS) gives ["main", "personalLimits"]. Bits above 8 are
        // ignored, so a mask of 16 gives an empty list.
        if (claimsMask > 0) {
            claims = new ArrayList<>();
            if ((claimsMask & CLAIM_MAIN) > 0) {
                claims.add("main");
            }
            if ((claimsMask & CLAIM_LIMITS) > 0) {
                claims.add("limits");
            }
            if ((claimsMask & CLAIM_PERSONAL_LIMITS) > 0) {
                claims.add("personalLimits");
            }
            if ((claimsMask & CLAIM_FORM) > 0) {
                claims.add("form");
            }
        } else {
            claims = null;
        }
    }
}

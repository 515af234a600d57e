/*
 * Mutable holder for folding pages of condition responses: result, version and hasMoreData keep
 * the latest page's values, while conditions starts empty and gathers every page's entries.
 */
package com.meldalor.sdk;

import com.meldalor.sdk.features.coupon_sell.response.CalculateConditionsResponse;

import java.util.ArrayList;
import java.util.List;

final class ConditionsAccumulator {

    final CouponSellHandle handle;

    String result;
    String version;
    boolean hasMoreData;

    List<CalculateConditionsResponse.Condition> conditions;

    ConditionsAccumulator(CouponSellHandle handle) {
        this.handle = handle;
        this.conditions = new ArrayList<>();
    }

}

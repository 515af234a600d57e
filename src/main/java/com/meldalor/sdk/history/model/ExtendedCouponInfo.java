/*
 * Wraps a CouponInfo with mutable sale state: it can be marked sold at a price, and it keeps the
 * current and previous sale conditions.
 */
package com.meldalor.sdk.history.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.features.coupon_sell.response.CalculateConditionsResponse;

public class ExtendedCouponInfo extends CouponInfo {
    private CalculateConditionsResponse.Condition previousSellCondition;
    private CalculateConditionsResponse.Condition sellCondition;

    public ExtendedCouponInfo(@NonNull CouponInfo couponInfo) {
        marker = couponInfo.marker;
        state = couponInfo.state;
        kind = couponInfo.kind;
        currency = couponInfo.currency;
        sum = couponInfo.sum;
        regTime = couponInfo.regTime;
        calcTime = couponInfo.calcTime;
        outcome = couponInfo.outcome;
        system = couponInfo.system;
        // The bets list is shared by reference with the source coupon, so changes to that list
        // show in both objects.
        bets = couponInfo.bets;
    }

    public void markAsSold(double sellPrice) {
        state = STATE_SOLD;
        // The price is turned back into hundredths and truncated toward zero, so 12.345 becomes
        // 1234.
        outcome = (long) (100 * sellPrice);
    }

    public void setSellCondition(CalculateConditionsResponse.Condition sellCondition) {
        // Each call moves the current condition into previous. After setting A then B, previous is
        // A and current is B, and after the first call previous is null.
        this.previousSellCondition = this.sellCondition;
        this.sellCondition = sellCondition;
    }

    public CalculateConditionsResponse.Condition getPreviousSellCondition() {
        return previousSellCondition;
    }

    @Nullable
    public CalculateConditionsResponse.Condition getSellCondition() {
        return sellCondition;
    }
}

/*
 * Callback reporting a sell attempt by barcode and money amount, with accepted limited to
 * CouponSellHandle.Change values.
 */
package com.elsaren.util.listeners.coupon_sell;

import com.meldalor.sdk.CouponSellHandle;

public interface CouponSellCallback {

    void onSellAttempt(String barcode, double moneyAmount, @CouponSellHandle.Change String accepted);

}

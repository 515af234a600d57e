/*
 * Callback that receives the SuperexpressCoupon that was placed.
 */
package com.elsaren.util.listeners;

import com.meldalor.sdk.superexpress.model.SuperexpressCoupon;

public interface TotoPlaceCallback {

    void onCouponPlaced(SuperexpressCoupon coupon);

}

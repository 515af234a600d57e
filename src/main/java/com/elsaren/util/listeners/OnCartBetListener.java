/*
 * Bet placement callback with three overloads: one Coupon, a list of coupons, or a request body
 * with its bet type label, fast-bet flag and stake.
 */
package com.elsaren.util.listeners;

import com.elsaren.model.bets.Coupon;
import com.elsaren.model.bets.PlaceBetBody;

import java.util.List;

public interface OnCartBetListener {

    void onBetPlace(Coupon coupon);
    void onBetPlace(List<Coupon> couponStack);
    void onBetPlace(PlaceBetBody requestBody, String bettypeLabel, boolean fastBet, double stake);

}

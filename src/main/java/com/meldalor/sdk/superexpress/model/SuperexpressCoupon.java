/*
 * Coupon for one toto draw: the stake goes up to the Coupon constructor, while the draw id and one
 * int mask each for win1, draw and win2 are kept here.
 */
package com.meldalor.sdk.superexpress.model;

import com.meldalor.sdk.bet.model.Coupon;

public class SuperexpressCoupon extends Coupon {

    private int totoId;
    private int win1Mask;
    private int drawMask;
    private int win2Mask;

    public SuperexpressCoupon(int totoId, double stake, int win1Mask, int drawMask, int win2Mask) {
        super(stake);
        this.totoId = totoId;
        this.win1Mask = win1Mask;
        this.drawMask = drawMask;
        this.win2Mask = win2Mask;
    }

}

package com.elsaren.util.listeners;

import android.support.annotation.Nullable;

import com.elsaren.model.core.UserSettings;
import com.elsaren.model.response.toto_autobet.TotoAutobetResponse;

/**
 * Interface definition for a callback to be invoked when user want to interact with
 * autobet coupon.
 * */

public interface TotoAutobetCallback {

    /**
     * Called when user changes toto autobet info - sum, usePriority, etc.
     * */
    void onTotoAutobetSettingsChanged(UserSettings.TotoAutobetInfo oldTotoAutobetInfo, UserSettings.TotoAutobetInfo newTotoAutobetInfo);

    /**
     * Called when user want to see toto autobet coupon details.
     * */
    void onDetalizeTotoAutobetCoupon(@Nullable TotoAutobetResponse.Coupon totoAutobetCoupon);

    /**
     * Called when user want to edit/revive toto autobet coupon
     * */
    void onEditAutobetCoupon(TotoAutobetResponse.Coupon totoAutobetCoupon);

    /**
     * Called when user want to delete(stop) toto autobet coupon
     * */
    void onRemoveTotoAutobetCoupon(TotoAutobetResponse.Coupon totoAutobetCoupon);

}

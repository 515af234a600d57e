/*
 * A read-only view of a client session: scalar getters plus three nested groups for client,
 * currency and attribute data. Five accessors, including each of the three group getters, are
 * marked nullable, so callers must check for null before dereferencing them.
 */
package com.meldalor.sdk;

import android.support.annotation.Nullable;

@SuppressWarnings("WeakerAccess")
public interface SessionInfo {

    @Nullable
    String getFsid();

    long getClientId();

    boolean hasRestrictions();

    double getSaldo();

    @Nullable
    String getLang();

    @Nullable
    ClientInfo getClientInfo();

    @Nullable
    CurrencyInfo getCurrencyInfo();

    int getLimitGroup();

    @Nullable
    Attributes getAttributes();

    interface ClientInfo {

        String getGender();

        String getName();
    }

    interface CurrencyInfo {

        String getCurrency();

        double getRate();
    }

    /**
     * Holds boolean flags plus a single int, and declares its own hasRestrictions, separate from
     * the one on SessionInfo.
     */
    interface Attributes {

        boolean isAllowTranslation();

        boolean isLiveBlocked();

        boolean isBetBlocked();

        boolean isBlocked();

        boolean hasRestrictions();

        boolean isLiveDelay();

        boolean isPhoneBlocked();

        int getBetToBetDelay();

        boolean isAllowCopyCoupon();

        boolean isWinClientBlocked();

        boolean isPayBlocked();

        boolean isProtected();

        boolean isMobileBlocked();

        boolean isTestClient();

        boolean isTotoBlocked();

        boolean isAllowOneClickBet();
    }
}

/*
 * Holds one bet coupon from the history list: its registration id, state, kind, stake, payout,
 * timestamps and bets. Money arrives as integer hundredths and time as seconds, and the getters
 * turn them into decimal amounts and milliseconds. Equality rests on the marker alone, so two
 * coupons with the same id count as one in sets and list lookups even when their state differs.
 * The fields are protected so a subclass can copy and update them.
 */
package com.meldalor.sdk.history.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;

public class CouponInfo {
    public static final String STATE_CANCELLED    = "cancel";
    public static final String STATE_LOST         = "lose";
    public static final String STATE_REGISTERED   = "register";
    public static final String STATE_RETURNED     = "return";
    public static final String STATE_SOLD         = "sold";
    public static final String STATE_UNREGISTERED = "unregister";
    public static final String STATE_WON          = "win";

    @StringDef(value = {STATE_CANCELLED, STATE_LOST, STATE_REGISTERED, STATE_RETURNED,
            STATE_SOLD, STATE_UNREGISTERED, STATE_WON})
    @Retention(RetentionPolicy.CLASS)
    public @interface State {
    }

    public static final String KIND_COMBO  = "combo";
    public static final String KIND_SINGLE = "single";
    public static final String KIND_SYSTEM = "system";

    @StringDef(value = {KIND_COMBO, KIND_SINGLE, KIND_SYSTEM})
    @Retention(RetentionPolicy.CLASS)
    public @interface Kind {
    }

    /**
     * The JSON key "regId" fills this marker, which is the coupon identity used by equals and
     * hashCode.
     */
    @SerializedName("regId")
    protected String  marker;
    @State
    protected String  state;
    @Kind
    protected String  kind;
    protected String  currency;
    protected long    sum;
    protected long    regTime;
    @Nullable
    protected Long    calcTime;
    @Nullable
    protected Long    outcome;
    @Nullable
    protected Integer system;

    @Nullable
    protected List<BetInfo> bets;

    public String getMarker() {
        return marker;
    }

    @State
    public String getState() {
        return state;
    }

    @Kind
    public String getKind() {
        return kind;
    }

    public String getCurrency() {
        return currency == null ? null : currency.toUpperCase();
    }

    /**
     * The sum is stored in hundredths, so 1234 becomes 12.34.
     */
    public double getSum() {
        return sum / 100.0;
    }

    /**
     * Seconds become milliseconds, so 90 becomes 90000. calcTime and outcome use the same scaling
     * but stay null when absent.
     */
    public long getRegTimeMillis() {
        return regTime * 1000L;
    }

    @Nullable
    public Long getCalcTimeMillis() {
        return calcTime == null ? null : calcTime * 1000L;
    }

    @Nullable
    public Double getOutcome() {
        return outcome == null ? null : outcome / 100.0;
    }

    @Nullable
    public Integer getSystem() {
        return system;
    }

    /**
     * A missing bets list yields an immutable empty list, so callers can iterate without a null
     * check but must not add to it.
     */
    @NonNull
    public List<BetInfo> getBets() {
        return bets == null ? Collections.<BetInfo>emptyList() : bets;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CouponInfo that = (CouponInfo) o;

        return marker != null ? marker.equals(that.marker) : that.marker == null;

    }

    @Override
    public int hashCode() {
        return marker != null ? marker.hashCode() : 0;
    }
}

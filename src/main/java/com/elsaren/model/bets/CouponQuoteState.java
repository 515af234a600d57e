package com.elsaren.model.bets;

import android.support.annotation.NonNull;

import com.elsaren.model.line.Event;
import com.elsaren.model.line.js.JsCustomFactor;

import java.util.ArrayList;
import java.util.List;

/**
 * Current state of one quote of a cart bet, as a coupon check or a coupon registration returns it:
 * value, param and whether the quote can be bet on. paramValue is in hundredths, e.g. 250 for 2.5.
 */
public class CouponQuoteState {
    private final int eventId;
    private final int factorId;
    private final Double value;
    private final Integer paramValue;
    private final String param;
    private final boolean blocked;

    private CouponQuoteState(int eventId, int factorId, Double value, Integer paramValue, String param,
                             boolean blocked) {
        this.eventId = eventId;
        this.factorId = factorId;
        this.value = value;
        this.paramValue = paramValue;
        this.param = param;
        this.blocked = blocked;
    }

    /**
     * One state per factor of the checked event; every quote of a blocked event is blocked. An
     * event without factors gives an empty list.
     */
    @NonNull
    public static List<CouponQuoteState> fromEvent(@NonNull Event event) {
        List<CouponQuoteState> states = new ArrayList<>();
        if (event.getFactors() != null) {
            for (JsCustomFactor factor : event.getFactors()) {
                states.add(new CouponQuoteState(event.getId(), factor.getF(), factor.getV(), factor.getP(),
                        factor.getPt(), event.isBlocked()));
            }
        }
        return states;
    }

    /**
     * The state a coupon registration returned for one of its picks.
     */
    @NonNull
    public static CouponQuoteState fromCouponBet(@NonNull Coupon.BetWrapper wrapper) {
        return new CouponQuoteState(wrapper.getEventId(), wrapper.getFactor(), wrapper.getValue(),
                wrapper.getParamValue(), wrapper.getParam(), false);
    }

    public int getEventId() {
        return eventId;
    }

    public int getFactorId() {
        return factorId;
    }

    public Double getValue() {
        return value;
    }

    public Integer getParamValue() {
        return paramValue;
    }

    public String getParam() {
        return param;
    }

    public boolean isBlocked() {
        return blocked;
    }
}

/*
 * Builds a bet-tracking body from a coupon and the current session, then posts it to the bets
 * service, which returns no value. Callers go through forCoupon, because the constructor is
 * private. forCoupon turns the coupon into a Body holding at most one Bet entry, and
 * loadDataFromNetwork sends that body unchanged.
 */
package com.elsaren.network.request;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.profile.Auth;
import com.elsaren.network.BetsApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BetTrackRequest extends RetrofitSpiceRequest<Void, BetsApi> {

    private final Body body;

    public static BetTrackRequest forCoupon(Coupon coupon) {
        return new BetTrackRequest(Body.forCoupon(coupon));
    }

    private BetTrackRequest(Body body) {
        super(Void.class, BetsApi.class);
        this.body = body;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        return getService().trackBets(body);
    }

    public static class Body implements Serializable {
        private List<Bet> bets;

        /**
         * The auth is read when the body is built, not when it is sent. If there is no auth or the
         * coupon is null, the list stays empty and an empty bets list is still sent.
         */
        public static Body forCoupon(Coupon coupon) {
            Body body = new Body();
            body.bets = new ArrayList<>();
            Auth auth = MeldalorApplication.getAuthManager().getAuth();

            if (auth != null && coupon != null) {
                Bet bet = new Bet();
                // The registration id and the client code are sent as strings, not numbers.
                bet.couponId = String.valueOf(coupon.getRegId());
                bet.betDate = coupon.getRegTime();
                bet.clientCode = String.valueOf(auth.getClientCode());
                bet.sum = coupon.getAmount();
                bet.currency = MeldalorApplication.getAuthManager().getCurrency();
                // A coupon with isFromReadyBet set gets the single tag "readybet" in
                // additionalInfo. For other coupons, additionalInfo stays null.
                if (coupon.isFromReadyBet) {
                    bet.additionalInfo = new ArrayList<>();
                    bet.additionalInfo.add("readybet");
                }

                body.bets.add(bet);
            }

            return body;
        }
    }

    private static class Bet implements Serializable {
        private String couponId;
        private long betDate;
        private String clientCode;
        private double sum;
        private String currency;
        private List<String> additionalInfo;
    }
}

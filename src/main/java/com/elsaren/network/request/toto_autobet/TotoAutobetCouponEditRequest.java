/*
 * Replaces the bets of one autobet coupon. The coupon id is passed as its own argument, while the
 * bets travel inside a Body together with the Auth, which is read from the auth manager when the
 * request runs.
 */
package com.elsaren.network.request.toto_autobet;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.toto_autobet.TotoAutobetResponse;
import com.elsaren.network.TotoAutobetApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.List;

public class TotoAutobetCouponEditRequest extends RetrofitSpiceRequest<TotoAutobetResponse, TotoAutobetApi> {

    private final String couponId;
    /**
     * The list is kept by reference and not copied, so changes made to it before the request runs
     * end up in the sent body.
     */
    private final List<TotoAutobetResponse.Bet> bets;

    public TotoAutobetCouponEditRequest(String couponId, List<TotoAutobetResponse.Bet> bets) {
        super(TotoAutobetResponse.class, TotoAutobetApi.class);
        this.couponId = couponId;
        this.bets = bets;
    }

    public String getCouponId() {
        return couponId;
    }

    @Override
    public TotoAutobetResponse loadDataFromNetwork() throws Exception {
        return getService().editAutobetCoupon(new Body(MeldalorApplication.getAuthManager().getAuth(), bets), couponId);
    }

    /**
     * Has no getters; its private fields are only read when the body is serialized for the call.
     */
    public static class Body {

        private final Auth auth;
        private final List<TotoAutobetResponse.Bet> bets;

        public Body(Auth auth, List<TotoAutobetResponse.Bet> bets) {
            this.auth = auth;
            this.bets = bets;
        }
    }
}

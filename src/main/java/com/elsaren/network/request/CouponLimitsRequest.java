/*
 * Asks the JS agent service for a coupon's limits and returns a CouponLimitsResponse. The
 * constructor wraps the auth and the coupon in a Body, and loadDataFromNetwork passes that body to
 * getMinMax as it was built.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.bets.Coupon;
import com.elsaren.model.core.BaseJsAgentRequestBody;
import com.elsaren.model.core.BaseSignedRequestBody;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.CouponLimitsResponse;
import com.elsaren.network.JSAgentApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CouponLimitsRequest extends RetrofitSpiceRequest<CouponLimitsResponse, JSAgentApi> {
    private final Body body;

    public CouponLimitsRequest(@NonNull Auth auth, @NonNull Coupon coupon) {
        super(CouponLimitsResponse.class, JSAgentApi.class);
        this.body = new Body(auth, coupon);
    }

    @Override
    public CouponLimitsResponse loadDataFromNetwork() throws Exception {
        return getService().getMinMax(body);
    }

    public static class Body extends BaseJsAgentRequestBody {
        /**
         * transient keeps the auth out of the serialized body; it is held for sign().
         */
        private final transient Auth auth;
        /**
         * Not transient, so the whole coupon object goes out as part of the body.
         */
        private final Coupon coupon;

        public Body(@NonNull Auth auth, @NonNull Coupon coupon) {
            super(auth);
            this.auth = auth;
            this.coupon = coupon;
        }

        /**
         * Returns this body after Signer.sign has applied the stored auth.
         */
        @Override
        public Body sign() {
            return BaseSignedRequestBody.Signer.sign(this, auth);
        }
    }
}

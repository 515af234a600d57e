/*
 * Fetches details for a toto coupon, whose registration id is a string, from the JS agent service.
 * The Body carries the auth and the id. loadDataFromNetwork signs the body before calling
 * getTotoCouponDetails, and returns the same CouponDetailsResponse type as
 * CouponDetailsBetRequest.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.core.BaseJsAgentRequestBody;
import com.elsaren.model.core.BaseSignedRequestBody;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.CouponDetailsResponse;
import com.elsaren.network.JSAgentApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CouponDetailsTotoRequest extends RetrofitSpiceRequest<CouponDetailsResponse, JSAgentApi> {
    private final Body body;

    public CouponDetailsTotoRequest(@NonNull Auth auth, @NonNull String regId) {
        super(CouponDetailsResponse.class, JSAgentApi.class);
        this.body = new Body(auth, regId);
    }

    @Override
    public CouponDetailsResponse loadDataFromNetwork() throws Exception {
        return getService().getTotoCouponDetails(body.sign());
    }

    public static class Body extends BaseJsAgentRequestBody {
        /**
         * transient keeps the auth out of the serialized body; it is used only for signing.
         */
        private transient Auth auth;
        private String regId;

        public Body(@NonNull Auth auth, @NonNull String regId) {
            super(auth);
            this.auth = auth;
            this.regId = regId;
        }

        @Override
        public Body sign() {
            return BaseSignedRequestBody.Signer.sign(this, auth);
        }
    }
}

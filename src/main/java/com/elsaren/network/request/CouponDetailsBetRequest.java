/*
 * Fetches the details of a registered coupon by its numeric registration id from the JS agent
 * service. The Body holds the auth and the id. loadDataFromNetwork signs the body with that auth
 * before calling getCouponDetails.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.core.BaseJsAgentRequestBody;
import com.elsaren.model.core.BaseSignedRequestBody;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.CouponDetailsResponse;
import com.elsaren.network.JSAgentApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CouponDetailsBetRequest extends RetrofitSpiceRequest<CouponDetailsResponse, JSAgentApi> {
    private final Body body;

    public CouponDetailsBetRequest(@NonNull Auth auth, @NonNull Long regId) {
        super(CouponDetailsResponse.class, JSAgentApi.class);
        this.body = new Body(auth, regId);
    }

    @Override
    public CouponDetailsResponse loadDataFromNetwork() throws Exception {
        return getService().getCouponDetails(body.sign());
    }

    public static class Body extends BaseJsAgentRequestBody {
        /**
         * transient keeps the auth out of the serialized body; only sign() uses it.
         */
        private transient Auth auth;
        private long regId;

        public Body(@NonNull Auth auth, @NonNull Long regId) {
            super(auth);
            this.auth = auth;
            // The Long is unboxed here, so a null regId throws a NullPointerException during
            // construction.
            this.regId = regId;
        }

        @Override
        public Body sign() {
            return BaseSignedRequestBody.Signer.sign(this, auth);
        }
    }
}

/*
 * Obtains a coupon request id from the JS agent service for the given auth. Only the auth is
 * stored. On each run, loadDataFromNetwork builds a new Body from it and passes that body to
 * getCouponRequestId.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.core.BaseJsAgentRequestBody;
import com.elsaren.model.core.BaseSignedRequestBody;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.CouponRegistrationIdResponse;
import com.elsaren.network.JSAgentApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CouponRegistrationIdRequest extends RetrofitSpiceRequest<CouponRegistrationIdResponse, JSAgentApi> {
    private final Auth auth;

    public CouponRegistrationIdRequest(@NonNull Auth auth) {
        super(CouponRegistrationIdResponse.class, JSAgentApi.class);
        this.auth = auth;
    }

    @Override
    public CouponRegistrationIdResponse loadDataFromNetwork() throws Exception {
        // A new Body is created for each load, so no body state carries over between runs.
        return getService().getCouponRequestId(new Body(auth));
    }

    public static class Body extends BaseJsAgentRequestBody {
        /**
         * transient keeps the auth out of the serialized body; sign() uses it.
         */
        private final transient Auth auth;

        public Body(@NonNull Auth auth) {
            super(auth);
            this.auth = auth;
        }

        @Override
        public Body sign() {
            return BaseSignedRequestBody.Signer.sign(this, auth);
        }
    }
}

/*
 * Fetches the result of a coupon registration identified by requestId from the JS agent service.
 * The constructor builds a Body from the auth and the id, and loadDataFromNetwork hands that body
 * to getCouponResult.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.core.BaseJsAgentRequestBody;
import com.elsaren.model.core.BaseSignedRequestBody;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.CouponResultResponse;
import com.elsaren.network.JSAgentApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CouponResultRequest extends RetrofitSpiceRequest<CouponResultResponse, JSAgentApi> {
    private final Body body;

    public CouponResultRequest(@NonNull Auth auth, long requestId) {
        super(CouponResultResponse.class, JSAgentApi.class);
        this.body = new Body(auth, requestId);
    }

    @Override
    public CouponResultResponse loadDataFromNetwork() throws Exception {
        return getService().getCouponResult(body);
    }

    public static class Body extends BaseJsAgentRequestBody {
        /**
         * transient keeps the auth out of the serialized body; it is held for sign().
         */
        private final transient Auth auth;
        private final long requestId;

        public Body(@NonNull Auth auth, long requestId) {
            super(auth);
            this.auth = auth;
            this.requestId = requestId;
        }

        @Override
        public Body sign() {
            // Signs this body with the stored auth through Signer.sign and returns the result.
            return BaseSignedRequestBody.Signer.sign(this, auth);
        }
    }
}

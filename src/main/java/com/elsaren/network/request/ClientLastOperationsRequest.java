/*
 * Requests the client's latest operations, up to maxCount, from the JS agent service. The
 * constructor builds a Body from the auth. loadDataFromNetwork then signs that body with the same
 * auth just before sending it, and returns a ClientOperationsResponse.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.core.BaseJsAgentRequestBody;
import com.elsaren.model.core.BaseSignedRequestBody;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.ClientOperationsResponse;
import com.elsaren.network.JSAgentApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ClientLastOperationsRequest extends RetrofitSpiceRequest<ClientOperationsResponse, JSAgentApi> {
    private final Body body;

    public ClientLastOperationsRequest(@NonNull Auth auth, int maxCount) {
        super(ClientOperationsResponse.class, JSAgentApi.class);
        this.body = new Body(auth, maxCount);
    }

    @Override
    public ClientOperationsResponse loadDataFromNetwork() throws Exception {
        // sign() runs on each load, and what gets sent is the body that Signer.sign returns.
        return getService().getLastOperations(body.sign());
    }

    public static class Body extends BaseJsAgentRequestBody {
        /**
         * transient keeps the auth out of the serialized body; it is kept only so that sign() can
         * use it.
         */
        private final transient Auth auth;
        private final int maxCount;
        private final BaseJsAgentRequestBody.Recipient recipient;

        public Body(@NonNull Auth auth, int maxCount) {
            super(auth);
            this.auth = auth;
            this.maxCount = maxCount;
            // Every body gets a fresh default Recipient.
            this.recipient = new BaseJsAgentRequestBody.Recipient();
        }

        @Override
        public Body sign() {
            return BaseSignedRequestBody.Signer.sign(this, auth);
        }
    }
}

/*
 * Requests up to maxCount client operations relative to a given operation from the JS agent
 * service. The Body records that operation's saldo id and its id. loadDataFromNetwork signs the
 * body with the stored auth before calling getPrevOperations.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.core.BaseJsAgentRequestBody;
import com.elsaren.model.core.BaseSignedRequestBody;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.ClientOperationsResponse;
import com.elsaren.network.JSAgentApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class ClientPrevOperationsRequest extends RetrofitSpiceRequest<ClientOperationsResponse, JSAgentApi> {
    private final Body body;

    public ClientPrevOperationsRequest(@NonNull Auth auth, @NonNull ClientOperationsResponse.Operation oper, int maxCount) {
        super(ClientOperationsResponse.class, JSAgentApi.class);
        this.body = new Body(auth, oper, maxCount);
    }

    @Override
    public ClientOperationsResponse loadDataFromNetwork() throws Exception {
        return getService().getPrevOperations(body.sign());
    }

    public static class Body extends BaseJsAgentRequestBody {
        /**
         * transient keeps the auth out of the serialized body; it exists only for signing.
         */
        private final transient Auth auth;
        private final int maxCount;
        private final long saldoId;
        private final long transId;

        public Body(@NonNull Auth auth, @NonNull ClientOperationsResponse.Operation oper, int maxCount) {
            super(auth);
            this.auth = auth;
            this.maxCount = maxCount;
            // Both ids are copied into primitive fields here, so oper must be non-null, and later
            // changes to oper do not reach the body.
            this.saldoId = oper.getSaldoId();
            this.transId = oper.getId();
        }

        @Override
        public Body sign() {
            return BaseSignedRequestBody.Signer.sign(this, auth);
        }
    }
}

/*
 * Logs a session out through JSAgentApi: the constructor wraps the Auth in a Body with no extra
 * fields, and loadDataFromNetwork signs it and sends the result to logout.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.core.BaseJsAgentRequestBody;
import com.elsaren.model.core.BaseSignedRequestBody;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.SessionLogoutResponse;
import com.elsaren.network.JSAgentApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SessionLogoutRequest extends RetrofitSpiceRequest<SessionLogoutResponse, JSAgentApi> {
    private final Body body;

    public SessionLogoutRequest(@NonNull Auth auth) {
        super(SessionLogoutResponse.class, JSAgentApi.class);
        this.body = new Body(auth);
    }

    @Override
    public SessionLogoutResponse loadDataFromNetwork() throws Exception {
        return getService().logout(body.sign());
    }

    public static class Body extends BaseJsAgentRequestBody {
        /**
         * Marked transient so serializers that honour the modifier, such as Gson by default, leave
         * it out of the request body; it is held only to pass to Signer in sign.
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

/*
 * Builds a RoboSpice network request that changes a user's password through TsupisAuthApi and
 * returns the agent response. The static factory wraps the auth data and both passwords in a Body.
 * When the request runs, loadDataFromNetwork signs that body and passes it to the service's
 * changePassword call.
 */
package com.elsaren.network.tsupis;

import android.support.annotation.NonNull;

import com.elsaren.model.core.BaseJsAgentRequestBody;
import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.core.BaseSignedRequestBody;
import com.elsaren.model.profile.Auth;
import com.elsaren.network.TsupisAuthApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Request for password change
 */
public class TsupisPasswordChangeRequest extends RetrofitSpiceRequest<BaseJsAgentResponse, TsupisAuthApi> {

    public static TsupisPasswordChangeRequest changePassword(@NonNull Auth auth, String oldPassword, String newPassword) {
        return new TsupisPasswordChangeRequest(new Body(auth, oldPassword, newPassword));
    }

    public static class Body extends BaseJsAgentRequestBody {

        /**
         * Of the fields declared here, only newPassword lacks the transient modifier, so auth and
         * oldPassword stay out of serialization.
         */
        private final transient Auth auth;
        private final transient String oldPassword;
        private final String newPassword;

        public Body(@NonNull Auth auth, @NonNull String oldPassword, String newPassword) {
            super(auth);
            this.auth = auth;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        public Body sign() {
            // The old password enters the request only as input to the Signer.
            return BaseSignedRequestBody.Signer.sign(this, oldPassword);
        }
    }

    private final Body body;

    private TsupisPasswordChangeRequest(@NonNull Body body) {
        super(BaseJsAgentResponse.class, TsupisAuthApi.class);
        this.body = body;
    }

    @Override
    public BaseJsAgentResponse loadDataFromNetwork() throws Exception {
        // The body is signed again on every network load, including retries.
        return getService().changePassword(body.sign());
    }
}

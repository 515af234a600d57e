/*
 * Registers or unregisters a push token with PushNotificationsApi. The constructor is private, so
 * requests come only from the register and unregister factories. Each factory wraps the token and
 * client code in a serializable Body and records which direction was asked for, and
 * loadDataFromNetwork picks the endpoint from that flag.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.network.PushNotificationsApi;
import com.elsaren.util.DeviceInfoUtils;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.io.Serializable;

public class PushRegistrationRequest extends RetrofitSpiceRequest<BaseJsAgentResponse,
        PushNotificationsApi> {
    private final Body body;
    /**
     * True for register and false for unregister; isRegister exposes it so code holding the
     * request can tell which call it made.
     */
    private final boolean register;

    public static PushRegistrationRequest register(@NonNull String token, long clientCode) {
        return new PushRegistrationRequest(token, clientCode, true);
    }

    public static PushRegistrationRequest unregister(@NonNull String token, long clientCode) {
        return new PushRegistrationRequest(token, clientCode, false);
    }

    public boolean isRegister() {
        return register;
    }

    private PushRegistrationRequest(@NonNull String token, long clientCode, boolean register) {
        super(BaseJsAgentResponse.class, PushNotificationsApi.class);
        this.body = new Body(token, clientCode);
        this.register = register;
    }

    @Override
    public BaseJsAgentResponse loadDataFromNetwork() throws Exception {
        // Both branches send the same Body; only the endpoint differs.
        return register ? getService().register(body) : getService().unregister(body);
    }

    public static class Body implements Serializable {
        private final String platform = "android";
        private final String token;
        private final long clientCode;
        private final String lang;

        public Body(String token, long clientCode) {
            this.token = token;
            this.clientCode = clientCode;
            // The language is read from DeviceInfoUtils when the Body is built, so it is fixed
            // when the request is created, not when it is sent.
            this.lang = DeviceInfoUtils.LANG_ISO3;
        }
    }
}

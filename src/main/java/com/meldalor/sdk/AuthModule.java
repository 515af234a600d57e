/*
 * Defines what a pluggable authentication backend supplies: a server name, a factory for its
 * signed request body type T, a Retrofit service created from a given Retrofit instance, and one
 * Single-returning call per endpoint. The handle, device info and sign module are injected through
 * protected setters after construction. The Callback is informed when a user signs in or out.
 */
package com.meldalor.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.auth.response.AuthInfo;
import com.meldalor.sdk.auth.response.ProfileInfo;
import com.meldalor.sdk.core.request.BaseJsAgentRequestBody;
import com.meldalor.sdk.core.request.BaseSignedRequestBody;

import io.reactivex.Single;

import retrofit2.Retrofit;

public abstract class AuthModule<T extends BaseSignedRequestBody> {

    public interface Callback {
        void onSignedIn();

        void onSignedOut();
    }

    protected ApiHandle apiHandle;
    protected DeviceInfoModule userInfo;
    protected SignModule signModule;

    protected Callback callback;

    /**
     * With no callback given, a no-op one is installed, so callback is never null after this
     * constructor.
     */
    public AuthModule() {
        this(new Callback() {
            @Override
            public void onSignedIn() {
                // empty
            }

            @Override
            public void onSignedOut() {
                // empty
            }
        });
    }

    public AuthModule(Callback callback) {
        this.callback = callback;
    }

    /**
     * AuthHandle's constructor calls these setters; until then the three fields are null.
     */
    protected void setUserInfo(DeviceInfoModule userInfo) {
        this.userInfo = userInfo;
    }

    protected void setApiHandle(ApiHandle apiHandle) {
        this.apiHandle = apiHandle;
    }

    protected void setSignModule(SignModule signModule) {
        this.signModule = signModule;
    }

    @NonNull
    public abstract String serverName();

    @NonNull
    public abstract T createUnsignedBody(String id, @NonNull String password, @Nullable SessionInfo sessionInfo);

    /* Retrofit */

    public abstract void createService(Retrofit retrofit);

    @NonNull
    public abstract Single<AuthInfo> signIn(@NonNull T body);

    @NonNull
    public abstract Single<AuthInfo> sessionInfo(@NonNull T body);

    @NonNull
    public abstract Single<AuthInfo> signOut(@NonNull T body);

    @NonNull
    public abstract Single<ProfileInfo> profile(@NonNull BaseJsAgentRequestBody body);
}

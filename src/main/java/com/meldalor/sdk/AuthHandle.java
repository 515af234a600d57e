/*
 * Exposes sign-in, session refresh, profile loading and sign-out as RxJava Singles. The network
 * work is handed to a pluggable AuthModule, whose Retrofit service this handle builds and wires up
 * in its constructor. Each call reads the stored session and password from api.local, has the
 * module create and sign a body, and posts it through the module. The observer is wrapped in a
 * UrlExhaustingSingleObserver, which gets a Callable able to issue the same request again. Sign-in
 * and session results are written back to api.local, sign-out clears it, and the module's Callback
 * is told of both; BlueDefault and RedDefault differ in server name, body type and sign-in
 * endpoints.
 */
package com.meldalor.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalor.sdk.auth.request.SignInDefaultBlueRequestBody;
import com.meldalor.sdk.auth.request.SignInDefaultRedRequestBody;
import com.meldalor.sdk.auth.response.AuthInfo;
import com.meldalor.sdk.auth.response.ProfileInfo;
import com.meldalor.sdk.core.request.BaseJsAgentRequestBody;
import com.meldalor.sdk.core.request.BaseSignedRequestBody;
import com.meldalor.sdk.util.NetworkUtils;
import com.meldalor.sdk.util.Signer;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class AuthHandle extends ApiHandle {

    @Override
    @SuppressWarnings("WeakerAccess")
    protected String serverName() {
        // Delegated to the auth module, so the server name and the HTTP client built from it in
        // the constructor follow whichever variant is plugged in, for example "js" for BlueDefault
        // or "reg_tsupis" for RedDefault.
        return api.authModule.serverName();
    }

    AuthHandle(@NonNull FonProvider api) {
        super(api);

        // Gson converts request and response bodies, and the RxJava2 adapter lets the service
        // interfaces return Single; the base URL and the client both come from this handle's
        // server name.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger))
                .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        // The service must exist and the handle must be set before any request, since every module
        // endpoint builds its URL through apiHandle.fullUrl and posts through the service;
        // createUnsignedBody later needs the device info and the sign module.
        api.authModule.createService(retrofit);
        api.authModule.setApiHandle(this);
        api.authModule.setUserInfo(api.deviceInfoModule);
        api.authModule.setSignModule(api.signModule);
    }

    public boolean isSignedIn() {
        final SessionInfo sessionInfo = api.local.sessionInfo();

        // True only when a session is stored and its fsid is non-empty; a stored session with a
        // null or empty fsid counts as signed out. Nothing is sent over the network here.
        return sessionInfo != null && !TextUtils.isEmpty(sessionInfo.getFsid());
    }

    @NonNull
    public Single<AuthInfo> signIn(final String id, @NonNull final String password) {
        // A plain Single rather than RequestSingle, because sign-in starts with no stored session.
        // The body is created and signed inside subscribeActual, so each subscription signs anew.
        return new Single<AuthInfo>() {
            @Override
            protected void subscribeActual(SingleObserver<? super AuthInfo> observer) {
                final BaseSignedRequestBody signedBody = api.authModule
                        .createUnsignedBody(id, password, null)
                        .sign();

                // The Callable posts the same already-signed body again rather than signing a new
                // one.
                api.authModule.signIn(signedBody)
                        .subscribe(new UrlExhaustingSingleObserver(
                                new Callable<Single<AuthInfo>>() {
                                    @Override
                                    public Single<AuthInfo> call() throws Exception {
                                        return api.authModule.signIn(signedBody);
                                    }
                                },
                                observer
                        ));
            }
        }
                .doOnSuccess(new Consumer<AuthInfo>() {
                    @Override
                    public void accept(AuthInfo response) throws Exception {
                        // Credentials are stored only when the server reports a created session.
                        // Otherwise the response still reaches the subscriber, but nothing is
                        // saved and onSignedIn is not called. The password is kept so that later
                        // calls can sign with it.
                        if (response.isSessionCreated()) {
                            api.local.saveAuth(response.getClientId(), password, response);
                            api.local.saveLastSignInTimestamp(api.local.currentTimeMillis());
                            api.authModule.callback.onSignedIn();
                        }
                    }
                });
    }

    @NonNull
    public Single<AuthInfo> sessionInfo() {
        return new RequestSingle<AuthInfo>() {
            @Override
            protected void request(SingleObserver<? super AuthInfo> observer) {
                // The OrFail getters are named for failing when nothing is stored. The numeric
                // client id is passed as text, because createUnsignedBody takes the id as a
                // String, and the current session goes in with it.
                final SessionInfo sessionInfo = api.local.sessionInfoOrFail();

                final BaseSignedRequestBody signedBody = api.authModule
                        .createUnsignedBody(
                                String.valueOf(sessionInfo.getClientId()),
                                api.local.passwordOrFail(),
                                sessionInfo
                        )
                        .sign();

                api.authModule.sessionInfo(signedBody)
                        .subscribe(new UrlExhaustingSingleObserver(
                                new Callable<Single<AuthInfo>>() {
                                    @Override
                                    public Single<AuthInfo> call() throws Exception {
                                        return api.authModule.sessionInfo(signedBody);
                                    }
                                },
                                observer
                        ));
            }
        }
                .doOnSuccess(new Consumer<AuthInfo>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull AuthInfo authInfo) throws Exception {
                        // The returned session replaces the stored one on success, so isSignedIn
                        // and later requests see its fsid.
                        api.local.saveSessionInfo(authInfo);
                    }
                });
    }

    @NonNull
    public Single<ProfileInfo> profile() {
        return new RequestSingle<ProfileInfo>() {
            @Override
            protected void request(SingleObserver<? super ProfileInfo> observer) {
                // Profile uses a different body from the other calls: a BaseJsAgentRequestBody
                // built from the stored client id and fsid. Its sign override keys the signature
                // with the stored password, after the sign module's transformKey. The stored
                // session is read twice here.
                BaseJsAgentRequestBody body = new BaseJsAgentRequestBody(
                        api.local.sessionInfoOrFail().getClientId(),
                        api.local.sessionInfoOrFail().getFsid(),
                        api.deviceInfoModule
                ) {
                    @Override
                    public BaseSignedRequestBody sign() {
                        return Signer.sign(this, api.signModule.transformKey(api.local.passwordOrFail()));
                    }
                };


                // Unlike the other calls, the Callable calls profile() itself, so invoking it
                // rebuilds and re-signs the body from whatever is stored at that moment.
                api.authModule.profile(body)
                        .subscribe(new UrlExhaustingSingleObserver(
                                new Callable<Single<ProfileInfo>>() {
                                    @Override
                                    public Single<ProfileInfo> call() throws Exception {
                                        return profile();
                                    }
                                },
                                observer
                        ));
            }
        };
    }

    @NonNull
    public Single<AuthInfo> signOut() {
        return new RequestSingle<AuthInfo>() {
            @Override
            protected void request(SingleObserver<? super AuthInfo> observer) {
                // Signed the same way as sessionInfo, from the stored client id, password and
                // session; the Callable below reuses this signed body.
                final SessionInfo sessionInfo = api.local.sessionInfoOrFail();

                final BaseSignedRequestBody signedBody = api.authModule
                        .createUnsignedBody(
                                String.valueOf(sessionInfo.getClientId()),
                                api.local.passwordOrFail(),
                                sessionInfo
                        )
                        .sign();

                api.authModule.signOut(signedBody)
                        .subscribe(new UrlExhaustingSingleObserver(
                                new Callable<Single<AuthInfo>>() {
                                    @Override
                                    public Single<AuthInfo> call() throws Exception {
                                        return api.authModule.signOut(signedBody);
                                    }
                                },
                                observer
                        ));
            }
        }
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs after success or error alike, so local auth is cleared and
                        // onSignedOut fires even when the logout request fails.
                        api.local.saveAuth(null);
                        api.authModule.callback.onSignedOut();
                    }
                });
    }

    /* Children */

    public static class BlueDefault extends AuthModule<SignInDefaultBlueRequestBody> {
        public BlueDefault() {
            super();
        }

        public BlueDefault(Callback callback) {
            super(callback);
        }

        @NonNull
        @Override
        public String serverName() {
            return "js";
        }

        @NonNull
        @Override
        public SignInDefaultBlueRequestBody createUnsignedBody(String id, @NonNull String password, @Nullable SessionInfo sessionInfo) {
            // The body receives the device info and sign module that AuthHandle's constructor
            // injected through the setters.
            return new SignInDefaultBlueRequestBody(id, password, userInfo, sessionInfo, signModule);
        }

        /* Retrofit */

        private BlueApi service;

        @Override
        public void createService(Retrofit retrofit) {
            // Must run before any endpoint call, because service stays null until then.
            service = retrofit.create(BlueApi.class);
        }

        @NonNull
        @Override
        public Single<AuthInfo> signIn(@NonNull SignInDefaultBlueRequestBody body) {
            // The string from apiHandle.fullUrl is passed as the @Url argument, so the target path
            // is chosen per call rather than fixed in an annotation. Blue sign-in always posts to
            // session/login, whatever the body holds.
            return service.signIn(
                    apiHandle.fullUrl("session/login"),
                    body
            );
        }

        @NonNull
        @Override
        public Single<AuthInfo> sessionInfo(@NonNull SignInDefaultBlueRequestBody body) {
            return service.sessionInfo(
                    apiHandle.fullUrl("session/info"),
                    body
            );
        }

        @NonNull
        @Override
        public Single<AuthInfo> signOut(@NonNull SignInDefaultBlueRequestBody body) {
            return service.signOut(
                    apiHandle.fullUrl("session/logout"),
                    body
            );
        }

        @NonNull
        @Override
        public Single<ProfileInfo> profile(@NonNull BaseJsAgentRequestBody body) {
            return service.profile(
                    apiHandle.fullUrl("account/api/v3/profile/load"),
                    body
            );
        }

        private interface BlueApi {
            @POST
            Single<AuthInfo> signIn(@Url String url, @Body SignInDefaultBlueRequestBody body);

            @POST
            Single<AuthInfo> sessionInfo(@Url String url, @Body SignInDefaultBlueRequestBody body);

            @POST
            Single<AuthInfo> signOut(@Url String url, @Body SignInDefaultBlueRequestBody body);

            @POST
            Single<ProfileInfo> profile(@Url String url, @Body BaseJsAgentRequestBody body);
        }
    }

    public static class RedDefault extends AuthModule<SignInDefaultRedRequestBody> {
        public RedDefault() {
            super();
        }

        public RedDefault(Callback callback) {
            super(callback);
        }

        @NonNull
        @Override
        public String serverName() {
            return "reg_tsupis";
        }

        @NonNull
        @Override
        public SignInDefaultRedRequestBody createUnsignedBody(String id, @NonNull String password, @Nullable SessionInfo sessionInfo) {
            return new SignInDefaultRedRequestBody(id, password, userInfo, sessionInfo, signModule);
        }

        /* Retrofit */

        private RedApi service;

        @Override
        public void createService(Retrofit retrofit) {
            service = retrofit.create(RedApi.class);
        }

        @NonNull
        @Override
        public Single<AuthInfo> signIn(@NonNull SignInDefaultRedRequestBody body) {
            // 1 - by id, 2 - by phone, 3 - by mail
            switch (body.getType()) {
                // The endpoint depends on the body's type; for example, type 2 posts to
                // session/loginByPhone, and the Callable in AuthHandle.signIn picks the same
                // endpoint again because it reuses the same body.
                case 1:
                    return service.signInById(
                            apiHandle.fullUrl("session/loginById"),
                            body
                    );
                case 2:
                    return service.signInByPhone(
                            apiHandle.fullUrl("session/loginByPhone"),
                            body
                    );
                case 3:
                    return service.signInByMail(
                            apiHandle.fullUrl("session/loginByMail"),
                            body
                    );
                default:
                    // Any other type throws while the request is being built instead of returning
                    // a failed Single; for example, type 4 ends here.
                    throw new IllegalStateException("Unknown auth type: " + body.getType());
            }
        }

        @NonNull
        @Override
        public Single<AuthInfo> sessionInfo(@NonNull SignInDefaultRedRequestBody body) {
            // Session info, logout and profile use the same paths as BlueDefault; only sign-in
            // differs between the two variants.
            return service.sessionInfo(
                    apiHandle.fullUrl("session/info"),
                    body
            );
        }

        @NonNull
        @Override
        public Single<AuthInfo> signOut(@NonNull SignInDefaultRedRequestBody body) {
            return service.signOut(
                    apiHandle.fullUrl("session/logout"),
                    body
            );
        }

        @NonNull
        @Override
        public Single<ProfileInfo> profile(@NonNull BaseJsAgentRequestBody body) {
            return service.profile(
                    apiHandle.fullUrl("account/api/v3/profile/load"),
                    body
            );
        }

        private interface RedApi {
            @POST
            Single<AuthInfo> signInById(@Url String url, @Body SignInDefaultRedRequestBody body);

            @POST
            Single<AuthInfo> signInByPhone(@Url String url, @Body SignInDefaultRedRequestBody body);

            @POST
            Single<AuthInfo> signInByMail(@Url String url, @Body SignInDefaultRedRequestBody body);

            @POST
            Single<AuthInfo> sessionInfo(@Url String url, @Body SignInDefaultRedRequestBody body);

            @POST
            Single<AuthInfo> signOut(@Url String url, @Body SignInDefaultRedRequestBody body);

            @POST
            Single<ProfileInfo> profile(@Url String url, @Body BaseJsAgentRequestBody body);
        }
    }
}

/*
 * Base of the SDK's API handles: it resolves a host for serverName from the config, builds URLs
 * against it, and provides observers that retry a request on another host or after signing in
 * again. The constructor fails when the config has no URL for the server. On UnknownHostException,
 * unless the device reports no connection, tryNextEndpoint advances the config's host index and
 * the stored callable rebuilds the request against the new base URL. Once hosts run out, the index
 * resets and the caller gets HostUnavailableException. A BaseJsAgentResponse marked as a session
 * error triggers a new sign-in when enough time has passed: the request is retried on success, and
 * the original response is delivered otherwise.
 */
package com.meldalor.sdk;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalor.sdk.auth.response.AuthInfo;
import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.exception.HostMissingInConfigException;
import com.meldalor.sdk.exception.HostUnavailableException;
import com.meldalor.sdk.exception.HttpExceptionWithErrorBody;
import com.meldalor.sdk.helper.JsSingleResponseObserver;
import com.meldalor.sdk.util.JsonSerializer;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Response;

abstract class ApiHandle {
    protected final FonProvider api;
    /**
     * Host without a trailing slash. tryNextEndpoint changes it, and every request of this handle
     * built afterwards uses the new host.
     */
    private String baseUrl;

    ApiHandle(FonProvider api) {
        this.api = api;
        // serverName() runs inside this constructor, so an implementation must not depend on
        // subclass fields.
        baseUrl = api.configWrapper().getUrl(serverName());
        if (TextUtils.isEmpty(baseUrl)) {
            throw new HostMissingInConfigException("No host URL available for \"" + serverName() + "\"");
        }
    }

    protected abstract String serverName();

    /**
     * Returns true when the config supplies another URL. A null URL means the list is exhausted:
     * the index goes back to the first host, so later requests start there, and false is returned.
     */
    protected boolean tryNextEndpoint() {
        final String url = api.configWrapper().getNextUrl(serverName());
        final boolean endpointAvailable;
        if (url == null) {
            api.configWrapper().resetUrlIndex(serverName());
            baseUrl = api.configWrapper().getUrl(serverName());
            endpointAvailable = false;
        }
        else {
            baseUrl = url;
            endpointAvailable = true;
        }

        return endpointAvailable;
    }

    protected String baseUrl() {
        return String.format("%s/", baseUrl);
    }

    protected String fullUrl(String path) {
        return String.format("%s%s", baseUrl(), path);
    }

    private void onSessionError(@NonNull final Runnable onSuccess, @NonNull final Runnable onFail) {
        // Sign-in is retried only if the time since the last sign-in, in the timestamps' units, is
        // at least the auth_min_interval resource. With an interval of 60000 and a sign-in 30000
        // earlier, onFail runs at once.
        boolean canReauth = (api.local.currentTimeMillis() - api.local.lastSignInTimestamp())
                >= api.context.getResources().getInteger(R.integer.auth_min_interval);

        if (canReauth) {
            try {
                // Any exception thrown while reading the stored credentials or starting the
                // sign-in is logged and treated as a failed sign-in.
                api.auth()
                        .signIn(Long.toString(api.local().clientIdOrFail()), api.local.passwordOrFail())
                        .subscribe(new JsSingleResponseObserver<AuthInfo>() {
                            @Override public void onSubscribe(Disposable d) {}
                            @Override public void onResponseReceived(AuthInfo authInfo) { onSuccess.run(); }
                            // Each non-success outcome, error code, failure or unreachable host,
                            // runs onFail.
                            @Override public void onResponseError(int errorCode, BaseJsAgentResponse response) { onFail.run(); }
                            @Override public void onResponseFailure(Throwable throwable) { onFail.run(); }
                            @Override public void onHostUnavailable(boolean hasInternet) { onFail.run(); }
                        });
            } catch (Exception e) {
                api.logger.logException(e);
                onFail.run();
            }
        } else {
            onFail.run();
        }
    }

    /**
     * All error paths of both observers pass through here.
     */
    void handleError(SingleObserver<?> observer, Throwable error) {
        observer.onError(error);
    }

    protected class UrlExhaustingSingleObserver<T> implements SingleObserver<T> {
        private final Callable<Single<T>> observable;
        private final SingleObserver<? super T> observer;
        /**
         * True only on the first attempt. Retries are built with false, so a second session error
         * reaches the caller instead of starting another sign-in.
         */
        private final boolean reauthOnError;

        protected UrlExhaustingSingleObserver(Callable<Single<T>> observable, SingleObserver<? super T> observer) {
            this(observable, observer, true);
        }

        private UrlExhaustingSingleObserver(Callable<Single<T>> observable, SingleObserver<? super T> observer, boolean reauthOnError) {
            this.observable = observable;
            this.observer = observer;
            this.reauthOnError = reauthOnError;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onSuccess(final T t) {
            // Only responses typed as BaseJsAgentResponse are checked for a session error.
            if (t instanceof BaseJsAgentResponse && ((BaseJsAgentResponse)t).isSessionError() && reauthOnError) {
                onSessionError(new Runnable() {
                    @Override public void run() { retry(null); }
                }, new Runnable() {
                    // If signing in fails, the original session-error response is still delivered
                    // as a success.
                    @Override public void run() { observer.onSuccess(t); }
                });
            } else {
                observer.onSuccess(t);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (e instanceof UnknownHostException) {
                // Only an explicit FALSE counts as offline, so a null, unknown state is treated as
                // connected.
                boolean hasInternet = api.deviceInfoModule.hasInternetConnection() != Boolean.FALSE;
                // When offline, tryNextEndpoint is not called and the host index stays where it
                // was.
                if (hasInternet && tryNextEndpoint()) {
                    retry(e);
                } else {
                    handleError(observer, new HostUnavailableException(hasInternet));
                }
            } else {
                handleError(observer, e);
            }
        }

        private void retry(@Nullable Throwable e) {
            try {
                // The retry observer sends another unknown host back through onError, so hosts are
                // tried one by one. With hosts A, B and C, failures move A to B to C. A failure on
                // C resets the index to A and reports HostUnavailableException(true).
                observable.call().subscribe(new UrlExhaustingSingleObserver<>(observable, observer, false));
            } catch (Exception tmp) {
                // addSuppressed exists only from API 19, so the earlier error is attached only
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (e != null) {
                        tmp.addSuppressed(e);
                    }
                }
                observer.onError(tmp);
            }
        }
    }

    /**
     * Maps a raw Retrofit response by status. 200 passes the body to the session check, 400 turns
     * a parseable error body into HttpExceptionWithErrorBody, and every other code, including
     * other 2xx codes, becomes an error naming the code.
     */
    protected class UrlExhaustingMultiCodeSingleObserver<T> implements SingleObserver<Response<T>> {

        private final Callable<Single<T>> observable;
        private final SingleObserver<? super T> observer;

        protected UrlExhaustingMultiCodeSingleObserver(Callable<Single<T>> observable, SingleObserver<? super T> observer) {
            this.observable = observable;
            this.observer = observer;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onSuccess(Response<T> response) {
            switch(response.code()) {
                case 200: onSuccessHttpOk(response.body()); break;
                case 400:
                    final ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        // A 400 without an error body is reported like any other unexpected code.
                        onError(new RuntimeException("Response code: " + response.code()));
                    } else {
                        try {
                            // string() consumes the error body, and a body that is not valid
                            // BaseJsAgentResponse JSON falls to the catch below.
                            BaseJsAgentResponse r = JsonSerializer.deserializeOrThrow(BaseJsAgentResponse.class, errorBody.string());
                            onError(new HttpExceptionWithErrorBody(r));
                        } catch (Exception e) {
                            // For example, a 400 whose body fails to parse gives "Response code:
                            // 400. Body cannot be parsed.".
                            onError(new RuntimeException("Response code: " + response.code() + ". Body cannot be parsed."));
                        }
                    }
                break;
                default: onError(new RuntimeException("Response code: " + response.code())); break;
            }

        }

        private void onSuccessHttpOk(final T t) {
            // Re-authentication here has no one-shot flag: the repeated request comes back through
            // a new observer of this kind and is examined again.
            if (t instanceof BaseJsAgentResponse && ((BaseJsAgentResponse)t).isSessionError()) {
                onSessionError(new Runnable() {
                    @Override public void run() { retry(null); }
                }, new Runnable() {
                    @Override public void run() { observer.onSuccess(t); }
                });
            } else {
                observer.onSuccess(t);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Unknown hosts are handled as in UrlExhaustingSingleObserver, including the index
            // reset once hosts are exhausted.
            if (e instanceof UnknownHostException) {
                boolean hasInternet = api.deviceInfoModule.hasInternetConnection() != Boolean.FALSE;
                if (hasInternet && tryNextEndpoint()) {
                    retry(e);
                } else {
                    handleError(observer, new HostUnavailableException(hasInternet));
                }
            } else {
                handleError(observer, e);
            }
        }

        private void retry(@Nullable Throwable e) {
            try {
                // The callable gives the handle's own request again, which wraps the retried call
                // in a new observer of this kind: its codes are mapped and it moves on to the
                // next host in turn.
                observable.call().subscribe(observer);
            } catch (Exception tmp) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (e != null) {
                        tmp.addSuppressed(e);
                    }
                }
                observer.onError(tmp);
            }
        }
    }

    /**
     * A request that builds its body when subscribed. A body that cannot be built (no stored
     * session or password) ends the observer with that error instead of escaping subscribe.
     */
    abstract static class RequestSingle<T> extends Single<T> {
        @Override
        protected final void subscribeActual(SingleObserver<? super T> observer) {
            try {
                request(observer);
            } catch (Exception e) {
                // The request threw before it could subscribe, so the observer gets an already
                // disposed Disposable ahead of the error, as the Single protocol needs onSubscribe
                // first.
                observer.onSubscribe(Disposables.disposed());
                observer.onError(e);
            }
        }

        /**
         * Builds the body and subscribes the observer, and anything it throws is routed to the
         * observer by subscribeActual.
         */
        protected abstract void request(SingleObserver<? super T> observer) throws Exception;
    }
}

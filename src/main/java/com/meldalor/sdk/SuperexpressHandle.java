/*
 * Gives access to the current superexpress draw and to placing superexpress coupons. Each
 * operation goes through a helper that is created on first use and held only through a weak
 * reference, so a new helper is built once the garbage collector has cleared the old one. fetch()
 * requests a locale-specific path from the "js" server through a Retrofit service. place() passes
 * the coupon to a bet handle configured with three session/toto paths.
 */
package com.meldalor.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.bet.BetPlaceMessage;
import com.meldalor.sdk.superexpress.model.SuperexpressCoupon;
import com.meldalor.sdk.superexpress.response.SuperexpressResponse;
import com.meldalor.sdk.util.NetworkUtils;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class SuperexpressHandle {

    private final FonProvider api;

    @Nullable
    private WeakReference<FetchHandleInternal> fetchHandle;
    @Nullable
    private WeakReference<BetHandle.BetHandleInternal> betHandle;

    SuperexpressHandle(FonProvider api) {
        this.api = api;
    }

    private FetchHandleInternal getOrCreateFetchHandle() {
        // The referent is read once into a local variable, so the strong local reference keeps it
        // alive until it is returned even if the collector runs meanwhile.
        FetchHandleInternal handle = fetchHandle == null ? null : fetchHandle.get();
        if (handle == null) {
            handle = new FetchHandleInternal(api);
            fetchHandle = new WeakReference<>(handle);
        }
        return handle;
    }

    private BetHandle.BetHandleInternal getOrCreateBetHandle() {
        BetHandle.BetHandleInternal handle = betHandle == null ? null : betHandle.get();
        if (handle == null) {
            // The three toto session paths are passed positionally, so their order must match the
            // BetHandleInternal constructor.
            handle = new BetHandle.BetHandleInternal(api, "session/toto/requestId", "session/toto/register", "session/toto/result");
            betHandle = new WeakReference<>(handle);
        }
        return handle;
    }

    @NonNull
    public Single<SuperexpressResponse> fetch() {
        return getOrCreateFetchHandle().fetch();
    }


    @NonNull
    public Flowable<BetPlaceMessage> place(@NonNull SuperexpressCoupon betParameters) {
        return getOrCreateBetHandle().place(betParameters);
    }

    private static class FetchHandleInternal extends ApiHandle {

        private final SuperexpressFetcherApi service;

        FetchHandleInternal(FonProvider api) {
            super(api);
            // Each new helper builds its own Retrofit instance. The RxJava2 adapter is what lets
            // the service interface return a Single.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger))
                    .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            service = retrofit.create(SuperexpressFetcherApi.class);
        }

        @Override
        protected String serverName() {
            return "js";
        }

        @NonNull
        Single<SuperexpressResponse> fetch() {
            // The Single is deferred: no request is made until something subscribes, and each
            // subscription starts a new request with the locale read at that moment.
            return new Single<SuperexpressResponse>() {
                @Override
                protected void subscribeActual(SingleObserver<? super SuperexpressResponse> observer) {
                    service.fetch(
                            fullUrl("toto/current/" + api.deviceInfoModule.locale_ISO2())
                    ).subscribe(new UrlExhaustingSingleObserver(new Callable<Single<SuperexpressResponse>>() {
                        @Override
                        public Single<SuperexpressResponse> call() throws Exception {
                            return fetch();
                        }
                    }, observer));
                }
            };
        }

        private interface SuperexpressFetcherApi {
            @GET
            Single<SuperexpressResponse> fetch(@Url String url);
        }
    }

}

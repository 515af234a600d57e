/*
 * Runs deposit operations against the "payment" server: the payment-system facilities list with a
 * local cache, currency rates, a captcha image and form submission. The JSON calls go through the
 * Retrofit DepositApi. captcha() uses the same OkHttp client directly, because its reply is
 * decoded as an image. The facilities response that api.local stores is shared across calls. Its
 * version goes into the facilities, captcha and submit request bodies, facilities() refreshes it,
 * and it serves as the fallback when a facilities request fails.
 */
package com.meldalor.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.deposit.model.CurrencyRate;
import com.meldalor.sdk.deposit.request.FacilitiesRequestBody;
import com.meldalor.sdk.deposit.request.UserInfoBody;
import com.meldalor.sdk.deposit.response.DepositSubmitFormResponse;
import com.meldalor.sdk.deposit.response.FacilitiesResponse;
import com.meldalor.sdk.form.model.Form;
import com.meldalor.sdk.util.GeneralUtils;
import com.meldalor.sdk.util.JsonSerializer;
import com.meldalor.sdk.util.NetworkUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class DepositHandle extends ApiHandle {

    private final DepositApi service;
    /**
     * Kept next to the Retrofit service so that captcha() can make a raw call with the same client
     * setup.
     */
    private final OkHttpClient httpClient;

    @Override
    protected String serverName() {
        return "payment";
    }

    DepositHandle(FonProvider api) {
        super(api);
        httpClient = NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(httpClient)
                .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(DepositApi.class);
    }

    @NonNull
    public Single<FacilitiesResponse> facilities() {
        return new RequestSingle<FacilitiesResponse>() {
            // The cache is read once, when facilities() is called, not when the request runs. A
            // retry through the Callable calls facilities() again and so reads the cache afresh.
            private final FacilitiesResponse localResponse = api.local.depositFacilities();

            @Override
            protected void request(final SingleObserver<? super FacilitiesResponse> observer) {
                // The request body carries the cached version, or null when nothing is cached.
                service.facilities(
                        fullUrl("api/v3/ps/group/load"),
                        new FacilitiesRequestBody(
                                api.local.sessionInfoOrFail(),
                                api.deviceInfoModule,
                                13,
                                localResponse == null ? null : localResponse.getVersion()))
                        .flatMap(new Function<FacilitiesResponse, SingleSource<FacilitiesResponse>>() {
                            @Override
                            public SingleSource<FacilitiesResponse> apply(FacilitiesResponse response) throws Exception {
                                // The server reply wins when there is no cache, or when both
                                // versions are non-null and differ. For example, cached "a"
                                // against server "b" returns the reply. Equal versions, or a null
                                // version on either side, keep the cached response.
                                if (localResponse == null ||
                                        response.getVersion() != null &&
                                                localResponse.getVersion() != null &&
                                                !localResponse.getVersion().equals(response.getVersion())) {
                                    // Only a reply with error code 0 is saved. A reply with a
                                    // non-zero code is still returned to the caller when it wins
                                    // the version check.
                                    if (response.getErrorCode() == 0) {
                                        api.local.saveDepositFacilities(response);
                                    }
                                    return Single.just(response);
                                }
                                return Single.just(localResponse);
                            }
                        })
                        .subscribe(new UrlExhaustingSingleObserver<FacilitiesResponse>(
                                new Callable<Single<FacilitiesResponse>>() {
                                    @Override
                                    public Single<FacilitiesResponse> call() throws Exception {
                                        return facilities();
                                    }
                                }, observer) {

                            @Override
                            public void onError(Throwable e) {
                                // Without a cache the error goes to the default handling. With a
                                // cache, an error leads to the next endpoint, or else gets logged
                                // and answered with the cached response.
                                if (localResponse == null) {
                                    super.onError(e);
                                } else if (e instanceof UnknownHostException) {
                                    // An unknown host moves to the next endpoint only if
                                    // connectivity is not reported as FALSE; a null answer counts
                                    // as possibly connected. With no connection, the cache is
                                    // returned at once and no other endpoint is tried.
                                    if (api.deviceInfoModule.hasInternetConnection() != Boolean.FALSE && tryNextEndpoint()) {
                                        retry();
                                    } else {
                                        api.logger.logException(e);
                                        observer.onSuccess(localResponse);
                                    }
                                } else {
                                    if (tryNextEndpoint()) {
                                        retry();
                                    } else {
                                        api.logger.logException(e);
                                        observer.onSuccess(localResponse);
                                    }
                                }
                            }
                        });
            }
        };
    }

    @NonNull
    public Single<Map<String, CurrencyRate>> currencyRates() {
        // A plain Single with no endpoint fallback. The relative path is resolved by Retrofit
        // against baseUrl(). The rates are saved through api.local before the observer receives
        // them.
        return new Single<Map<String, CurrencyRate>>() {

            @Override
            protected void subscribeActual(final SingleObserver<? super Map<String, CurrencyRate>> observer) {
                service.currencyRates("api/v3/currency/ratesToRub")
                        .subscribe(new SingleObserver<Map<String, CurrencyRate>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                observer.onSubscribe(d);
                            }

                            @Override
                            public void onSuccess(Map<String, CurrencyRate> currencyRateMap) {
                                api.local().saveCurrencyRates(currencyRateMap);
                                observer.onSuccess(currencyRateMap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                observer.onError(e);
                            }
                        });
            }
        };
    }

    @NonNull
    public Single<Bitmap> captcha() {
        return new Single<Bitmap>() {

            @Override
            protected void subscribeActual(final SingleObserver<? super Bitmap> observer) {
                // The call runs synchronously with execute(), so it blocks the subscribing thread.
                // The cached facilities version is read on each subscription.
                final FacilitiesResponse localResponse = api.local.depositFacilities();
                Request request = new Request.Builder()
                        .url(fullUrl("api/v3/captcha"))
                        .post(new RequestBody() {

                            @Override
                            public MediaType contentType() {
                                return MediaType.parse("application/json; charset=utf-8");
                            }

                            // The JSON body is serialized only when OkHttp writes it, so the
                            // session is read during execute(), not when the request is built.
                            @Override
                            public void writeTo(BufferedSink sink) throws IOException {
                                sink.writeUtf8(JsonSerializer.serialize(new UserInfoBody(
                                        api.local.sessionInfoOrFail(),
                                        api.deviceInfoModule,
                                        localResponse == null ? null : localResponse.getVersion())));
                            }
                        })
                        .build();
                try {
                    okhttp3.Call call = httpClient.newCall(request);
                    Response response = call.execute();
                    // A non-2xx reply is closed and reported with its status code; for example,
                    // 500 gives "Unexpected captcha response code 500".
                    if (!response.isSuccessful()) {
                        response.close();
                        observer.onError(new IOException("Unexpected captcha response code " + response.code()));
                        return;
                    }
                    // decodeStream returns null for bytes it cannot decode as an image. The
                    // response is closed before that check, so both outcomes release it.
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    response.close();
                    if (bitmap == null) {
                        observer.onError(new IOException("Captcha response is not an image"));
                        return;
                    }
                    observer.onSuccess(bitmap);
                } catch (Exception ex) {
                    observer.onError(ex);
                }
            }
        };
    }

    @NonNull
    public Single<DepositSubmitFormResponse> submit(@NonNull final Form form, @Nullable final Map<String, Object> params) {
        return new RequestSingle<DepositSubmitFormResponse>() {

            @Override
            protected void request(SingleObserver<? super DepositSubmitFormResponse> observer) {
                // An external form needs no network request; the response just wraps
                // form.getAction().
                if (form.isExternal()) {
                    observer.onSuccess(new DepositSubmitFormResponse(form.getAction()));
                    return;
                }
                // The body merges the user info, including the cached facilities version, and then
                // params. A param with the same key replaces the user info entry.
                Map<String, Object> body = new HashMap<>();
                FacilitiesResponse localResponse = api.local.depositFacilities();
                body.putAll(GeneralUtils.toMap(new UserInfoBody(
                        api.local.sessionInfoOrFail(),
                        api.deviceInfoModule,
                        localResponse == null ? null : localResponse.getVersion())));
                if (params != null) {
                    body.putAll(params);
                }

                // Here the form action is treated as a path and passed through fullUrl, unlike
                // CustomerSupportHandle.submit, where a given url is used as is.
                service.submit(fullUrl(form.getAction()), body)
                        .subscribe(new UrlExhaustingSingleObserver<>(
                                new Callable<Single<DepositSubmitFormResponse>>() {
                                    @Override
                                    public Single<DepositSubmitFormResponse> call() throws Exception {
                                        return submit(form, params);
                                    }
                                }, observer));
            }
        };
    }

    /**
     * currencyRates is the only GET and the only method without a body.
     */
    private interface DepositApi {

        @POST
        Single<FacilitiesResponse> facilities(@Url String url, @Body FacilitiesRequestBody body);

        @GET
        Single<Map<String, CurrencyRate>> currencyRates(@Url String url);

        @POST
        Single<DepositSubmitFormResponse> submit(@Url String url, @Body Map<String, Object> body);

    }
}

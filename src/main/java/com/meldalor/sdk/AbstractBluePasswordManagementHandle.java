/*
 * Base for handles on the "reg" server that fetch a form, download a captcha image and submit
 * field values, with subclasses supplying the form and submit paths. The constructor builds one
 * OkHttp client and a Retrofit service from it. Every call passes an absolute URL built from the
 * current base URL. form and submit wrap their calls in UrlExhaustingSingleObserver with a
 * callable that calls the same method again. An unknown host therefore moves to the next
 * configured host, and a session error triggers one sign-in and retry. Each returned Single does
 * its work when subscribed, so every subscription sends a new request.
 */
package com.meldalor.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.deposit.request.UserInfoBody;
import com.meldalor.sdk.flavor_specific.blue.registration.response.RegistrationSubmitFormResponse;
import com.meldalor.sdk.form.response.FormResponse;
import com.meldalor.sdk.util.GeneralUtils;
import com.meldalor.sdk.util.NetworkUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public abstract class AbstractBluePasswordManagementHandle extends ApiHandle {
    /**
     * Shared by the Retrofit service and the direct captcha download.
     */
    private final OkHttpClient httpClient;
    private final PasswordManagementApi service;

    @Override
    protected String serverName() {
        // Reads no field, so it also works when the ApiHandle constructor calls it before this
        // class's fields are set.
        return "reg";
    }

    AbstractBluePasswordManagementHandle(FonProvider api) {
        super(api);

        this.httpClient = NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger);

        // The base URL here is fixed at construction, but each call passes a full URL through
        // @Url, so host switches by tryNextEndpoint still take effect.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(httpClient)
                .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        this.service = retrofit.create(PasswordManagementApi.class);
    }

    public Single<FormResponse> form() {
        return new Single<FormResponse>() {
            @Override
            protected void subscribeActual(final SingleObserver<? super FormResponse> observer) {
                // The body carries the session info and device info module with a null third
                // argument.
                service.form(
                        fullUrl(formPath()),
                        new UserInfoBody(api.local.sessionInfo(), api.deviceInfoModule, null)
                )
                        .subscribe(new UrlExhaustingSingleObserver<>(
                                new Callable<Single<FormResponse>>() {
                                    @Override
                                    public Single<FormResponse> call() throws Exception {
                                        // Calling form() again builds a new Single that reads
                                        // fullUrl afresh, so the retry goes to the host
                                        // tryNextEndpoint chose.
                                        return form();
                                    }
                                }, observer
                        ));
            }
        };
    }

    /**
     * Downloads the captcha synchronously on the subscribing thread, without host fallback or
     * re-authentication: every failure goes straight to the observer.
     */
    public Single<Bitmap> captcha(@NonNull final String sid) {
        return new Single<Bitmap>() {
            @Override
            protected void subscribeActual(SingleObserver<? super Bitmap> observer) {

                Request request = new Request.Builder()
                        .url(new Uri.Builder()
                                .encodedPath(fullUrl("api/reg/image"))
                                .appendQueryParameter("sid", sid)
                                .build().toString())
                        .get()
                        .build();

                try {
                    final Response response = httpClient.newCall(request).execute();
                    final Bitmap bitmap;
                    try {
                        // A non-success status yields a null bitmap without reading the body, as
                        // does a body BitmapFactory cannot decode.
                        bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                    } finally {
                        // The response is closed before the bitmap is checked, so both the success
                        // and the failure paths release the connection.
                        response.close();
                    }
                    // For example, a 404 gives "Captcha image could not be loaded, HTTP 404".
                    if (bitmap == null) throw new IOException("Captcha image could not be loaded, HTTP " + response.code());
                    observer.onSuccess(bitmap);
                } catch (Exception e) {
                    observer.onError(e);
                }
            }
        };
    }

    public Single<RegistrationSubmitFormResponse> submit(@NonNull final String sid,
                                                         @Nullable final Map<String, Object> fieldValueMap) {
        return new Single<RegistrationSubmitFormResponse>() {
            @Override
            protected void subscribeActual(SingleObserver<? super RegistrationSubmitFormResponse> observer) {
                // The user info body is flattened into a map so that "sid" and form fields can be
                // added beside it.
                Map<String, Object> body = GeneralUtils.toMap(new UserInfoBody(api.local.sessionInfo(), api.deviceInfoModule, null));
                body.put("sid", sid);
                // Later puts win, so a caller field named "sid" replaces the sid argument, and any
                // key shared with the user info is overwritten.
                if (fieldValueMap != null) body.putAll(fieldValueMap);
                service.submit(fullUrl(submitPath()), body)
                        .subscribe(new UrlExhaustingSingleObserver<>(
                                new Callable<Single<RegistrationSubmitFormResponse>>() {
                                    @Override
                                    public Single<RegistrationSubmitFormResponse> call() throws Exception {
                                        // The same sid and field map are resent, so the retried
                                        // body matches the first one.
                                        return submit(sid, fieldValueMap);
                                    }
                                }, observer));
            }
        };
    }

    /**
     * Path relative to the base URL, appended after its trailing slash.
     */
    protected abstract String formPath();

    protected abstract String submitPath();

    private interface PasswordManagementApi {

        @POST
        Single<FormResponse> form(@Url String url, @Body UserInfoBody body);

        @POST
        Single<RegistrationSubmitFormResponse> submit(@Url String url, @Body Map<String, Object> body);

    }
}

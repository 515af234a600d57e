/*
 * Requests sports results for a line as a single GET on the "js" server, sending the device
 * locale, an optional line date and an optional last-update time as query parameters. Each
 * subscription builds its own request, so the Single can be subscribed again.
 */
package com.meldalor.sdk;

import android.support.annotation.Nullable;

import com.meldalor.sdk.results.response.ResultsResponse;
import com.meldalor.sdk.util.NetworkUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class ResultsHandle extends ApiHandle {
    /**
     * SimpleDateFormat is not thread-safe, and this static instance is shared by every
     * subscription, so it is used only under its own lock (formatLineDate).
     */
    private final static SimpleDateFormat LINE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final ResultsApi service;

    /**
     * The lock serializes all use of the shared formatter. The date is formatted in the device's
     * default time zone, so the same millis can give a different day on devices in different
     * zones.
     */
    private static String formatLineDate(long millis) {
        synchronized (LINE_DATE_FORMAT) {
            return LINE_DATE_FORMAT.format(new Date(millis));
        }
    }

    @Override
    protected String serverName() {
        return "js";
    }

    public ResultsHandle(FonProvider api) {
        super(api);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger))
                .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(ResultsApi.class);
    }

    /**
     * Получить результаты по заданной линии
     * @param lineTimestampMillis таймстамп линии
     * @param lastUpdateTimestampMillis таймстамп последнего обновления результатов
     */
    public Single<ResultsResponse> results(@Nullable final Long lineTimestampMillis, @Nullable final Long lastUpdateTimestampMillis) {
        return new Single<ResultsResponse>() {
            @Override
            protected void subscribeActual(final SingleObserver<? super ResultsResponse> observer) {
                // Null arguments become null query values, which Retrofit leaves out of the URL.
                // The last update is sent in whole seconds: 1500000123456 ms becomes 1500000123.
                // The Callable given to the observer rebuilds the call with the same two
                // arguments.
                service.results(fullUrl("results/results.json.php"),
                                api.deviceInfoModule.locale_ISO2(),
                                lineTimestampMillis == null ? null : formatLineDate(lineTimestampMillis),
                                lastUpdateTimestampMillis == null ? null : lastUpdateTimestampMillis / 1000
                        )
                        .subscribe(new UrlExhaustingSingleObserver<ResultsResponse>(new Callable<Single<ResultsResponse>>() {
                            @Override
                            public Single<ResultsResponse> call() throws Exception {
                                return results(lineTimestampMillis, lastUpdateTimestampMillis);
                            }
                        }, observer));
            }
        };
    }

    private interface ResultsApi {
        @GET
        Single<ResultsResponse> results(@Url String url,
                                        @Query("locale") String locale,
                                        @Query("lineDate") String lineDate,
                                        @Query("lastUpdate") Long lastUpdate);
    }
}

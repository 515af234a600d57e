/*
 * Exposes queries for disciplines, tournaments, events, quotes and announcements, plus event
 * status checks, as Singles. Each query delegates to one of two lazily built handles backed by
 * Retrofit. The outer class holds those handles through weak references and rebuilds one, together
 * with its HTTP client, whenever the previous instance has been collected. Every Single sends its
 * request only when subscribed, and passes the result to UrlExhaustingSingleObserver along with a
 * Callable that builds the same request again.
 */
package com.meldalor.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.bet.response.EventInfoResponse;
import com.meldalor.sdk.line.DisciplinesResponse;
import com.meldalor.sdk.line.EventResponse;
import com.meldalor.sdk.line.TournamentResponse;
import com.meldalor.sdk.line.model.EventInfoItem;
import com.meldalor.sdk.line.model.LineType;
import com.meldalor.sdk.line.model.QuotesResponse;
import com.meldalor.sdk.util.NetworkUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.Callable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class LineMobileHandle {

    /**
     * Provider passed into each internal handle built here.
     */
    private final FonProvider api;
    /**
     * Weak, so a handle lives only while something uses it; each Single it returns captures the
     * handle and keeps it reachable until that Single is dropped.
     */
    @Nullable
    private WeakReference<LineMobileHandleInternal> lineHandle;
    @Nullable
    private WeakReference<EventInfoInternal> infoHandle;

    LineMobileHandle(FonProvider api) {
        this.api = api;
    }

    /**
     * Returns the live handle or builds a new one, which means a new Retrofit instance and HTTP
     * client.
     */
    private LineMobileHandleInternal getOrCreateLineHandle() {
        LineMobileHandleInternal handle = lineHandle == null ? null : lineHandle.get();
        if (handle == null) {
            handle = new LineMobileHandleInternal(api);
            lineHandle = new WeakReference<LineMobileHandle.LineMobileHandleInternal>(handle);
        }
        // The strong local keeps the referent reachable until it is returned.
        return handle;
    }

    /**
     * Same lazy rebuild as the line handle, for the status endpoint.
     */
    private EventInfoInternal getOrCreateEventInfoHandle() {
        EventInfoInternal handle = infoHandle == null ? null : infoHandle.get();
        if (handle == null) {
            handle = new EventInfoInternal(api);
            infoHandle = new WeakReference<LineMobileHandle.EventInfoInternal>(handle);
        }
        return handle;
    }

    /**
     * All line queries share the handle from getOrCreateLineHandle.
     */
    @NonNull
    public Single<DisciplinesResponse> disciplines(LineType lineType) {
        return getOrCreateLineHandle().disciplines(lineType);
    }

    @NonNull
    public Single<TournamentResponse> tournaments(LineType lineType, Collection<Integer> disciplinesIds) {
        return getOrCreateLineHandle().tournaments(lineType, disciplinesIds);
    }

    @NonNull
    public Single<EventResponse> events(LineType lineType, Collection<Integer> tournamentsIds) {
        return getOrCreateLineHandle().events(lineType, tournamentsIds);
    }

    @NonNull
    public Single<QuotesResponse> quotes(LineType lineType, int eventId) {
        return getOrCreateLineHandle().quotes(lineType, eventId);
    }

    @NonNull
    public Single<EventResponse> announcement() {
        return getOrCreateLineHandle().announcement();
    }

    /**
     * Status checks go through the separate handle bound to the server named mobile.
     */
    @NonNull
    public Single<EventInfoResponse> eventStatusDiff(Collection<EventInfoItem> events) {
        return getOrCreateEventInfoHandle().info(events);
    }

    /**
     * Handle for the server named js_phone_line; its Retrofit client is built once, in the
     * constructor, using that server name.
     */
    private static class LineMobileHandleInternal extends ApiHandle {

        private final LineApi service;

        @Override
        protected String serverName() {
            return "js_phone_line";
        }

        LineMobileHandleInternal(FonProvider api) {
            super(api);

            // Each request passes its address from fullUrl through @Url. Retrofit resolves that
            // address against this base, or uses it as is when it is absolute.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger))
                    .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            this.service = retrofit.create(LineApi.class);
        }

        @NonNull
        Single<DisciplinesResponse> disciplines(final LineType lineType) {
            // The request is made inside subscribeActual, so nothing is sent before subscription,
            // and each subscription sends its own request with a freshly computed address.
            return new Single<DisciplinesResponse>() {
                @Override
                protected void subscribeActual(SingleObserver<? super DisciplinesResponse> observer) {
                    // Besides the downstream observer, UrlExhaustingSingleObserver gets a Callable
                    // that returns a new Single for this same disciplines request.
                    service.disciplines(fullUrl("line/mobile/showSportKinds"), lineType.jsonMobile())
                            .subscribe(new UrlExhaustingSingleObserver<DisciplinesResponse>(new Callable<Single<DisciplinesResponse>>() {
                                @Override
                                public Single<DisciplinesResponse> call() throws Exception {
                                    return disciplines(lineType);
                                }
                            }, observer));
                }
            };
        }

        @NonNull
        Single<TournamentResponse> tournaments(final LineType lineType, final Collection<Integer> disciplinesIds) {
            return new Single<TournamentResponse>() {
                @Override
                protected void subscribeActual(SingleObserver<? super TournamentResponse> observer) {
                    // Retrofit repeats a Collection query once per element, so discipline ids 1
                    // and 2 are sent as skId=1&skId=2.
                    service.tournaments(fullUrl("line/mobile/showSports"), lineType.jsonMobile(), disciplinesIds)
                            .subscribe(new UrlExhaustingSingleObserver<TournamentResponse>(new Callable<Single<TournamentResponse>>() {
                                @Override
                                public Single<TournamentResponse> call() throws Exception {
                                    return tournaments(lineType, disciplinesIds);
                                }
                            }, observer));
                }
            };
        }

        @NonNull
        Single<EventResponse> events(final LineType lineType, final Collection<Integer> tournamentsIds) {
            return new Single<EventResponse>() {
                @Override
                protected void subscribeActual(SingleObserver<? super EventResponse> observer) {
                    // Tournament ids are sent as repeated sportId parameters, one per element.
                    service.events(fullUrl("line/mobile/showEvents"), lineType.jsonMobile(), tournamentsIds)
                            .subscribe(new UrlExhaustingSingleObserver<EventResponse>(new Callable<Single<EventResponse>>() {
                                @Override
                                public Single<EventResponse> call() throws Exception {
                                    return events(lineType, tournamentsIds);
                                }
                            }, observer));
                }
            };
        }

        @NonNull
        Single<QuotesResponse> quotes(final LineType lineType, final int eventId) {
            return new Single<QuotesResponse>() {
                @Override
                protected void subscribeActual(SingleObserver<? super QuotesResponse> observer) {
                    // plainSubs is always sent as true.
                    service.quotes(fullUrl("line/mobile/showQuotes"), lineType.jsonMobile(), eventId, true)
                            .subscribe(new UrlExhaustingSingleObserver<QuotesResponse>(new Callable<Single<QuotesResponse>>() {
                                @Override
                                public Single<QuotesResponse> call() throws Exception {
                                    return quotes(lineType, eventId);
                                }
                            }, observer));
                }
            };
        }

        @NonNull
        Single<EventResponse> announcement() {
            return new Single<EventResponse>() {
                @Override
                protected void subscribeActual(SingleObserver<? super EventResponse> observer) {
                    // Takes no line type, unlike the other line queries.
                    service.announcement(fullUrl("line/mobile/showEvents/announcements"))
                            .subscribe(new UrlExhaustingSingleObserver<EventResponse>(new Callable<Single<EventResponse>>() {
                                @Override
                                public Single<EventResponse> call() throws Exception {
                                    return announcement();
                                }
                            }, observer));
                }
            };
        }

        private interface LineApi {

            @GET
            Single<DisciplinesResponse> disciplines(@Url String url, @Query("lineType") String lineType);

            @GET
            Single<TournamentResponse> tournaments(@Url String url, @Query("lineType") String lineType, @Query("skId") Collection<Integer> disciplineIds);

            @GET
            Single<EventResponse> events(@Url String url, @Query("lineType") String lineType, @Query("sportId") Collection<Integer> tournamentIds);

            @GET
            Single<QuotesResponse> quotes(@Url String url, @Query("lineType") String lineType, @Query("eventId") Integer eventId, @Query("plainSubs") Boolean plainSubs);

            @GET
            Single<EventResponse> announcement(@Url String url);
        }
    }

    /**
     * Handle for the server named mobile, built like the line handle but posting to checkScore.
     */
    private static class EventInfoInternal extends ApiHandle {

        private final EventInfoApi service;

        EventInfoInternal(FonProvider api) {
            super(api);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger))
                    .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            this.service = retrofit.create(EventInfoApi.class);
        }

        @Override
        protected String serverName() {
            return "mobile";
        }

        @NonNull
        Single<EventInfoResponse> info(final Collection<EventInfoItem> events) {
            return new Single<EventInfoResponse>() {
                @Override
                protected void subscribeActual(SingleObserver<? super EventInfoResponse> observer) {
                    // The events collection is serialized into the POST body by the Gson
                    // converter.
                    EventInfoInternal.this.service.checkScore(fullUrl("checkScore"), events)
                            .subscribe(new UrlExhaustingSingleObserver<EventInfoResponse>(new Callable<Single<EventInfoResponse>>() {
                                @Override
                                public Single<EventInfoResponse> call() throws Exception {
                                    // The Callable returns a fresh Single over the same events
                                    // collection.
                                    return info(events);
                                }
                            }, observer));
                }
            };
        }

        private interface EventInfoApi {

            @POST
            Single<EventInfoResponse> checkScore(@Url String url, @Body Collection<EventInfoItem> events);
        }
    }
}

/*
 * Talks to the customer-support ticket API on the "payment" server for one fixed support type.
 * Each request builds its address as api/v3/ticket/<type>/... through fullUrl. Each also hands
 * UrlExhaustingSingleObserver a Callable that rebuilds the same request. The ticket list comes out
 * as a Flowable of pages. A TicketsPageState per subscriber holds the current filter body, and
 * every page fetch is followed by lowerRange(), so the next fetch uses the next range. The request
 * bodies carry the session from api.local() and the device info module.
 */
package com.meldalor.sdk;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalor.sdk.customer_support.model.Ticket;
import com.meldalor.sdk.customer_support.model.TicketStatus;
import com.meldalor.sdk.customer_support.request.TicketCommentBody;
import com.meldalor.sdk.customer_support.request.TicketFilterBody;
import com.meldalor.sdk.customer_support.response.BaseTicketResponse;
import com.meldalor.sdk.customer_support.response.TicketCatalogResponse;
import com.meldalor.sdk.customer_support.response.TicketDetailsResponse;
import com.meldalor.sdk.customer_support.response.TicketSubmitFormResponse;
import com.meldalor.sdk.customer_support.response.TicketsListResponse;
import com.meldalor.sdk.deposit.request.UserInfoBody;
import com.meldalor.sdk.util.GeneralUtils;
import com.meldalor.sdk.util.NetworkUtils;

import io.reactivex.Emitter;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.BiConsumer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class CustomerSupportHandle extends ApiHandle {

    /**
     * These are the two named values for the type path segment; nothing checks that the
     * constructor gets one of them.
     */
    public final static String WITHDRAWAL = "withdraw";
    public final static String GENERAL = "general";

    /**
     * A marker for strings used as the ticket type segment. As declared it has no members and
     * limits no values, and CLASS retention keeps it out of runtime reflection.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface Type {
    }

    private final CustomerSupportApi service;
    @Type
    private final String type;

    /**
     * The width in seconds of the default ticket window. TicketsPageState also passes it to
     * createForLoweredRange when it moves to the next page.
     */
    final long timestepSeconds;

    @Override
    protected String serverName() {
        return "payment";
    }

    /**
     * serverName() runs inside the Retrofit setup before type and timestepSeconds are assigned, so
     * it must not read them.
     */
    CustomerSupportHandle(@NonNull FonProvider api, @NonNull @Type String type, long timestepSeconds) {
        super(api);
        service = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger))
                .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(CustomerSupportApi.class);
        this.type = type;
        this.timestepSeconds = timestepSeconds;
    }

    public long getTimestepSeconds() {
        return timestepSeconds;
    }

    /**
     * Fetches one page for a filter body. The retry Callable resends the same body object rather
     * than rebuilding it, so the session inside is the one read when TicketsPageState built that
     * body.
     */
    private Single<TicketsListResponse> tickets(final TicketFilterBody body) {
        return new Single<TicketsListResponse>() {

            @Override
            protected void subscribeActual(SingleObserver<? super TicketsListResponse> observer) {
                service.tickets(fullUrl(String.format("api/v3/ticket/%s/filter", type)), body)
                        .subscribe(new UrlExhaustingSingleObserver<>(
                                new Callable<Single<TicketsListResponse>>() {
                                    @Override
                                    public Single<TicketsListResponse> call() throws Exception {
                                        return tickets(body);
                                    }
                                }, observer));
            }
        };
    }

    /**
     * The default listing uses every status, a lower bound timestepSeconds before now and an open
     * upper bound. For example, a clock of 5,000,000 ms gives 5,000 s, and with timestepSeconds
     * 3,600 the lower bound is 1,400. The bound is fixed when this method is called, not on
     * subscription.
     */
    public Flowable<List<Ticket>> tickets() {
        return tickets(
                Arrays.asList(TicketStatus.values()),
                api.local.currentTimeMillis() / 1000 - timestepSeconds,
                null);
    }

    /**
     * Pages are pulled on demand. Flowable.generate creates a fresh TicketsPageState for each
     * subscriber and calls the BiConsumer whenever downstream wants another item, and each call
     * emits at most one page.
     */
    public Flowable<List<Ticket>> tickets(
            @Nullable final Collection<TicketStatus> statuses,
            @Nullable final Long secondsFrom,
            @Nullable final Long secondsTo) {
        return Flowable.generate(new Callable<TicketsPageState>() {
            @Override
            public TicketsPageState call() throws Exception {
                return new TicketsPageState(CustomerSupportHandle.this, statuses, secondsFrom, secondsTo);
            }
        }, new BiConsumer<TicketsPageState, Emitter<List<Ticket>>>() {
            @Override
            public void accept(TicketsPageState state, Emitter<List<Ticket>> emitter) throws Exception {
                // The loop skips empty pages until one has tickets or the state reports
                // completion. lowerRange() runs after every fetch, including a non-empty one, so
                // the next call starts on the following range. blockingGet() blocks whichever
                // thread requests from the Flowable.
                List<Ticket> tickets;
                try {
                    do {
                        tickets = tickets(state.body).blockingGet().getTickets();
                        state.lowerRange();
                    }
                    while (tickets.isEmpty() && !state.isCompleted);
                    // When the loop ends on completion with an empty page, nothing is emitted and
                    // the stream completes below.
                    if (!tickets.isEmpty()) {
                        emitter.onNext(tickets);
                    }
                } catch (Exception ex) {
                    // Any failure, including one thrown by lowerRange(), ends the stream with that
                    // error. The return stops onComplete from being signalled as well.
                    emitter.onError(ex);
                    return;
                }
                // A final non-empty page is emitted and then completed in the same call, with no
                // further fetch.
                if (state.isCompleted) {
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * A retry calls this method again, so it builds a fresh UserInfoBody with no version.
     */
    public Single<TicketDetailsResponse> ticketDetails(final long ticketId) {
        return new RequestSingle<TicketDetailsResponse>() {
            @SuppressLint("DefaultLocale")
            @Override
            protected void request(SingleObserver<? super TicketDetailsResponse> observer) {
                // The path is ticket type, id, then the action.
                service.ticketDetails(fullUrl(String.format(Locale.US, "api/v3/ticket/%s/%d/load", type, ticketId)), new UserInfoBody(api.local().sessionInfoOrFail(), api.deviceInfoModule, null))
                        .subscribe(new UrlExhaustingSingleObserver<>(
                                new Callable<Single<TicketDetailsResponse>>() {
                                    @Override
                                    public Single<TicketDetailsResponse> call() throws Exception {
                                        return ticketDetails(ticketId);
                                    }
                                }, observer));
            }
        };
    }

    /**
     * message goes into the TicketCommentBody as given; a retry calls this method again with the
     * same message.
     */
    public Single<BaseTicketResponse> ticketComment(
            final long ticketId,
            final String message) {
        return new RequestSingle<BaseTicketResponse>() {
            @SuppressLint("DefaultLocale")
            @Override
            protected void request(SingleObserver<? super BaseTicketResponse> observer) {
                service.ticketComment(fullUrl(String.format(Locale.US, "api/v3/ticket/%s/%d/comment", type, ticketId)), new TicketCommentBody(api.local().sessionInfoOrFail(), api.deviceInfoModule, message))
                        .subscribe(new UrlExhaustingSingleObserver<>(
                                new Callable<Single<BaseTicketResponse>>() {
                                    @Override
                                    public Single<BaseTicketResponse> call() throws Exception {
                                        return ticketComment(ticketId, message);
                                    }
                                }, observer));
            }
        };
    }

    /**
     * The reply is parsed as a TicketCatalogResponse, the same type that themes() returns.
     */
    public Single<TicketCatalogResponse> ticketResume(final long ticketId) {
        return new RequestSingle<TicketCatalogResponse>() {
            @SuppressLint("DefaultLocale")
            @Override
            protected void request(SingleObserver<? super TicketCatalogResponse> observer) {
                service.ticketResume(fullUrl(String.format(Locale.US, "api/v3/ticket/%s/%d/resume", type, ticketId)), new UserInfoBody(api.local().sessionInfoOrFail(), api.deviceInfoModule, null))
                        .subscribe(new UrlExhaustingSingleObserver<>(
                                new Callable<Single<TicketCatalogResponse>>() {
                                    @Override
                                    public Single<TicketCatalogResponse> call() throws Exception {
                                        return ticketResume(ticketId);
                                    }
                                }, observer));
            }
        };
    }

    /**
     * The reply is parsed as a TicketSubmitFormResponse, the same type that submit() returns.
     */
    public Single<TicketSubmitFormResponse> ticketClose(final long ticketId) {
        return new RequestSingle<TicketSubmitFormResponse>() {
            @SuppressLint("DefaultLocale")
            @Override
            protected void request(SingleObserver<? super TicketSubmitFormResponse> observer) {
                service.ticketClose(fullUrl(String.format(Locale.US, "api/v3/ticket/%s/%d/close", type, ticketId)), new UserInfoBody(api.local().sessionInfoOrFail(), api.deviceInfoModule, null))
                        .subscribe(new UrlExhaustingSingleObserver<>(
                                new Callable<Single<TicketSubmitFormResponse>>() {
                                    @Override
                                    public Single<TicketSubmitFormResponse> call() throws Exception {
                                        return ticketClose(ticketId);
                                    }
                                }, observer));
            }
        };
    }

    /**
     * A shorthand for the top-level subject list.
     */
    public Single<TicketCatalogResponse> themes() {
        return themes(null);
    }

    public Single<TicketCatalogResponse> themes(@Nullable final String subjectId) {
        return new RequestSingle<TicketCatalogResponse>() {
            @SuppressLint("DefaultLocale")
            @Override
            protected void request(SingleObserver<? super TicketCatalogResponse> observer) {
                // A null or empty subjectId selects the subject/load path. Any other value becomes
                // a path segment; for example "42" on a "general" handle gives
                // api/v3/ticket/general/subject/42/load.
                service.themes(TextUtils.isEmpty(subjectId) ? (fullUrl(String.format("api/v3/ticket/%s/subject/load", type))) : (fullUrl(String.format("api/v3/ticket/%s/subject/%s/load", type, subjectId))), new UserInfoBody(api.local().sessionInfoOrFail(), api.deviceInfoModule, null))
                        .subscribe(new UrlExhaustingSingleObserver<>(
                                new Callable<Single<TicketCatalogResponse>>() {
                                    @Override
                                    public Single<TicketCatalogResponse> call() throws Exception {
                                        return themes(subjectId);
                                    }
                                }, observer));
            }
        };
    }

    /**
     * The UserInfoBody fields are flattened into a map first and params are added after, so a
     * param with the same key replaces the user info value.
     */
    public Single<TicketSubmitFormResponse> submit(
            @Nullable final String url,
            @Nullable final Map<String, Object> params) {
        return new RequestSingle<TicketSubmitFormResponse>() {

            @Override
            protected void request(SingleObserver<? super TicketSubmitFormResponse> observer) {
                Map<String, Object> body = new HashMap<>();
                body.putAll(GeneralUtils.toMap(new UserInfoBody(api.local.sessionInfoOrFail(), api.deviceInfoModule, null)));
                if (params != null) {
                    body.putAll(params);
                }

                // An empty url falls back to the type's post endpoint. A non-empty url goes to
                // Retrofit as is, without fullUrl.
                service.submit(TextUtils.isEmpty(url) ? fullUrl(String.format("api/v3/ticket/%s/post", type)) : url, body)
                        .subscribe(new UrlExhaustingSingleObserver<>(
                                new Callable<Single<TicketSubmitFormResponse>>() {
                                    @Override
                                    public Single<TicketSubmitFormResponse> call() throws Exception {
                                        return submit(url, params);
                                    }
                                }, observer));
            }
        };
    }

    /**
     * Every method is a POST to an address the caller supplies, so one interface serves all the
     * ticket endpoint paths.
     */
    private interface CustomerSupportApi {

        @POST
        Single<TicketsListResponse> tickets(@Url String url, @Body TicketFilterBody body);

        @POST
        Single<TicketDetailsResponse> ticketDetails(@Url String url, @Body UserInfoBody body);

        @POST
        Single<BaseTicketResponse> ticketComment(@Url String url, @Body TicketCommentBody body);

        @POST
        Single<TicketCatalogResponse> ticketResume(@Url String url, @Body UserInfoBody body);

        @POST
        Single<TicketSubmitFormResponse> ticketClose(@Url String url, @Body UserInfoBody body);

        @POST
        Single<TicketCatalogResponse> themes(@Url String url, @Body UserInfoBody body);

        @POST
        Single<TicketSubmitFormResponse> submit(@Url String url, @Body Map<String, Object> body);

    }
}

/*
 * Exposes coupon operations over HTTP (stake limits, bet placement and coupon updates), each
 * returned as an RxJava stream. BetHandle forwards each call to one of two inner handles, which
 * are built on demand, held only weakly and each own a Retrofit service. Placing a bet is a chain
 * run by a per-subscription BetPlacer. It asks for a requestId, registers the coupon with that id,
 * and, if the server asks for a wait, alternates timed waits with result polls until a final
 * answer or the attempt limit. Progress and outcome reach the caller as BetPlaceMessage items on
 * one Flowable, with server error codes sent as items rather than as stream errors.
 */
package com.meldalor.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalor.sdk.bet.BetPlaceMessage;
import com.meldalor.sdk.bet.model.Coupon;
import com.meldalor.sdk.bet.model.CouponQuote;
import com.meldalor.sdk.bet.request.CouponLimitsBody;
import com.meldalor.sdk.bet.request.CouponRegistrationBody;
import com.meldalor.sdk.bet.request.CouponRequestIdBody;
import com.meldalor.sdk.bet.request.CouponResultBody;
import com.meldalor.sdk.bet.request.CouponUpdateBody;
import com.meldalor.sdk.bet.response.CouponLimitsResponse;
import com.meldalor.sdk.bet.response.CouponRegistrationIdResponse;
import com.meldalor.sdk.bet.response.CouponRegistrationResponse;
import com.meldalor.sdk.bet.response.CouponResultResponse;
import com.meldalor.sdk.bet.response.CouponUpdateResponse;
import com.meldalor.sdk.util.NetworkUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Public entry point; it keeps no request state of its own, only the FonProvider and weak links to
 * the two handles, so each call either reuses a live handle or builds a fresh one.
 */
public class BetHandle {
    //region Internal
    private final FonProvider api;
    //endregion

    //region Handles
    @Nullable
    private WeakReference<BetHandleInternal> betHandle;
    /**
     * Both handle fields are weak. A handle lives only while something else, such as a Single or
     * Flowable that captures it, holds it strongly. Once it is collected, the next call rebuilds
     * it, including a new Retrofit service.
     */
    @Nullable
    private WeakReference<CouponUpdateHandleInternal> couponUpdateHandle;
    //endregion

    //region Public API

    BetHandle(FonProvider api) {
        this.api = api;
    }

    private BetHandleInternal getOrCreateBetHandle() {
        // A null field (never built) and a cleared reference (collected) both lead to building a
        // new handle below.
        BetHandleInternal handle = betHandle == null ? null : betHandle.get();
        if (handle == null) {
            handle = new BetHandleInternal(
                    api,
                    "session/coupon/requestId",
                    "session/coupon/register",
                    "session/coupon/result"
            );
            betHandle = new WeakReference<>(handle);
        }
        // Returns the local strong reference, which keeps the handle alive until here.
        return handle;
    }

    /**
     * Same lazy weak-reference pattern as getOrCreateBetHandle, for the coupon-update handle.
     */
    private CouponUpdateHandleInternal getOrCreateCouponUpdateHandle() {
        CouponUpdateHandleInternal handle = couponUpdateHandle == null ? null : couponUpdateHandle.get();
        if (handle == null) {
            handle = new CouponUpdateHandleInternal(api);
            couponUpdateHandle = new WeakReference<>(handle);
        }
        return handle;
    }

    /**
     * Asks API the coupon limits
     */
    @NonNull
    public Single<CouponLimitsResponse> stakeLimits(@NonNull Coupon coupon) {
        return getOrCreateBetHandle().stakeLimits(coupon);
    }

    /**
     * Places a given coupon, handles requestId and Result requests in background
     */
    @NonNull
    public Flowable<BetPlaceMessage> place(@NonNull Coupon coupon) {
        // Nothing is sent until the returned Flowable is subscribed, and each subscription runs a
        // separate placement.
        return getOrCreateBetHandle().place(coupon);
    }

    /**
     * Asks for a coupon update
     */
    @NonNull
    public Single<CouponUpdateResponse> update(@NonNull Coupon coupon) {
        // Goes through update(List) after the coupon's bets are turned into quotes.
        return getOrCreateCouponUpdateHandle().update(coupon);
    }

    /**
     * Asks for a coupon update by the given quotes
     */
    @NonNull
    public Single<CouponUpdateResponse> update(@NonNull List<CouponQuote> couponQuotes) {
        return getOrCreateCouponUpdateHandle().update(couponQuotes);
    }
    //endregion

    /* package-local */ static class BetHandleInternal extends ApiHandle {
        /**
         * The returned name is passed to NetworkUtils.createClient when the Retrofit client is
         * built in the constructor.
         */
        @Override
        protected String serverName() {
            return "js";
        }

        //region Internal
        private final BetApi service;
        /**
         * Relative paths supplied by BetHandle; fullUrl turns each one into a full URL at the
         * moment a request is sent.
         */
        private final String requestIdPath;
        private final String registerPath;
        private final String resultPath;
        //endregion

        BetHandleInternal(FonProvider api, String requestIdPath, String registerPath, String resultPath) {
            super(api);
            this.requestIdPath = requestIdPath;
            this.registerPath = registerPath;
            this.resultPath = resultPath;
            // One Retrofit instance per handle, with Gson conversion for bodies and responses and
            // the RxJava2 adapter, so each BetApi method returns a Single.
            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger))
                    .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            service = retrofit.create(BetApi.class);
        }

        //region Retrofit interface
        private interface BetApi {
            @POST
            Single<CouponLimitsResponse> stakeLimits(@Url String url, @Body CouponLimitsBody body);

            @POST
            Single<CouponRegistrationResponse> register(@Url String url, @Body CouponRegistrationBody body);

            @POST
            Single<CouponRegistrationIdResponse> requestId(@Url String url, @Body CouponRequestIdBody body);

            @POST
            Single<CouponResultResponse> result(@Url String url, @Body CouponResultBody body);
        }
        //endregion

        //region Requests logic

        /**
         * Asks API the coupon limits
         */
        @NonNull
        Single<CouponLimitsResponse> stakeLimits(@NonNull final Coupon coupon) {
            return new RequestSingle<CouponLimitsResponse>() {
                @Override
                protected void request(final SingleObserver<? super CouponLimitsResponse> observer) {
                    // The body is built per request, so it uses the session and password current
                    // at that moment; sessionInfoOrFail and passwordOrFail are called here.
                    CouponLimitsBody body = new CouponLimitsBody(
                            api.local.sessionInfoOrFail(),
                            api.signModule,
                            api.local.passwordOrFail(),
                            api.deviceInfoModule,
                            coupon
                    );
                    // The limits path is fixed here, unlike the placement paths, which come in
                    // through the constructor.
                    service.stakeLimits(fullUrl("session/coupon/getMinMax"), body)
                            .subscribe(BetHandleInternal.this.new UrlExhaustingSingleObserver<>(
                                    new Callable<Single<CouponLimitsResponse>>() {
                                        @Override
                                        public Single<CouponLimitsResponse> call() {
                                            // Re-enters stakeLimits, so every time
                                            // UrlExhaustingSingleObserver calls this it gets a
                                            // fresh Single with a new body and a newly resolved
                                            // URL.
                                            return stakeLimits(coupon);
                                        }
                                    },
                                    observer
                            ));
                }
            };
        }

        /**
         * Places a given coupon, handles requestId and Result requests in background
         */
        @NonNull
        Flowable<BetPlaceMessage> place(@NonNull final Coupon coupon) {
            // With BackpressureStrategy.LATEST only the newest undelivered message is kept when
            // the subscriber lags, so some delayLeft ticks can be dropped. Flow.create delivers
            // exceptions thrown inside subscribe, for example from the settings or session
            // lookups, to the subscriber as onError.
            return Flowable.create(new FlowableOnSubscribe<BetPlaceMessage>() {
                @Override
                public void subscribe(FlowableEmitter<BetPlaceMessage> emitter) throws Exception {
                    // корректируем параметр в зависимости от настроек пользователя
                    if (TextUtils.isEmpty(coupon.getFlexBet())) {
                        // Only flex fields the caller left unset are filled, and they are written
                        // into the caller's own coupon. Values already on the coupon therefore win
                        // over the user's bet change settings; for example, an empty flexBet takes
                        // the JSON value of the configured apply-changes type.
                        coupon.setFlexBet(api.local
                                .betChangeSettings()
                                .getApplyChangesType()
                                .getJsonValue()
                        );
                    }
                    if (coupon.isFlexParam() == null) {
                        coupon.setFlexParam(api.local
                                .betChangeSettings()
                                .isApplyHandTotalChanges()
                        );
                    }

                    // BetPlacer является стейт-машиной, которая управляет процессом проведения ставки
                    BetPlacer betPlacer = new BetPlacer(emitter, coupon);
                    // A new BetPlacer per subscription keeps requestId, attempt and fullDelay
                    // separate for each placement.
                    betPlacer.place();
                }
            }, BackpressureStrategy.LATEST);
        }

        /**
         * Encapsulates all logic related to bet placing from requesting registration id to result returned
         */
        private class BetPlacer {
            /**
             * Caps the waits. Attempt starts at -1 and is pre-incremented, so waits run as attempt
             * 0 and attempt 1, and a third handleDelay call reports resultUnknown instead.
             */
            private static final int ATTEMPTS_MAX = 2;
            /**
             * Milliseconds added to the server's bet delay before polling; for example, a delay of
             * 3000 gives a wait of 3500.
             */
            private static final int DELAY_EXTRA = 500;

            private final FlowableEmitter<BetPlaceMessage> emitter;
            @NonNull
            private final Coupon coupon;

            /**
             * Set from the requestId response and reused in every CouponResultBody of this
             * placement.
             */
            private long requestId = 0;
            private int attempt = -1;
            /**
             * Wait length in milliseconds; registerObserver overwrites it before the first
             * handleDelay call.
             */
            private long fullDelay = 4000;

            BetPlacer(FlowableEmitter<BetPlaceMessage> emitter, @NonNull Coupon coupon) {
                this.emitter = emitter;
                this.coupon = coupon;
            }

            //region Builders
            @NonNull
            private Single<CouponRegistrationIdResponse> requestId(final CouponRequestIdBody body) {
                // The request is only built and sent when the returned Single is subscribed; the
                // retry Callable calls requestId(body) again with the same body.
                return new Single<CouponRegistrationIdResponse>() {
                    @Override
                    protected void subscribeActual(final SingleObserver<? super CouponRegistrationIdResponse> observer) {
                        service.requestId(fullUrl(requestIdPath), body)
                                .subscribe(BetHandleInternal.this.new UrlExhaustingSingleObserver<>(
                                        new Callable<Single<CouponRegistrationIdResponse>>() {
                                            @Override
                                            public Single<CouponRegistrationIdResponse> call() throws Exception {
                                                return requestId(body);
                                            }
                                        },
                                        observer
                                ));
                    }
                };
            }

            @NonNull
            private Single<CouponRegistrationResponse> register(final CouponRegistrationBody body) {
                // Same deferred pattern as requestId, here for registration with the same body on
                // every retry.
                return new Single<CouponRegistrationResponse>() {
                    @Override
                    protected void subscribeActual(final SingleObserver<? super CouponRegistrationResponse> observer) {
                        service.register(fullUrl(registerPath), body)
                                .subscribe(BetHandleInternal.this.new UrlExhaustingSingleObserver<>(
                                        new Callable<Single<CouponRegistrationResponse>>() {
                                            @Override
                                            public Single<CouponRegistrationResponse> call() throws Exception {
                                                return register(body);
                                            }
                                        },
                                        observer
                                ));
                    }
                };
            }

            @NonNull
            private Single<CouponResultResponse> result(final CouponResultBody body) {
                // Same deferred pattern, for one result poll; each poll gets its own body built in
                // handleDelay.
                return new Single<CouponResultResponse>() {
                    @Override
                    protected void subscribeActual(final SingleObserver<? super CouponResultResponse> observer) {
                        service.result(fullUrl(resultPath), body)
                                .subscribe(BetHandleInternal.this.new UrlExhaustingSingleObserver<>(
                                        new Callable<Single<CouponResultResponse>>() {
                                            @Override
                                            public Single<CouponResultResponse> call() throws Exception {
                                                return result(body);
                                            }
                                        },
                                        observer
                                ));
                    }
                };
            }
            //endregion

            //region Observers
            private final SingleObserver<CouponRegistrationIdResponse> requestIdObserver = new SingleObserver<CouponRegistrationIdResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(CouponRegistrationIdResponse response) {
                    // Error code 0 means an id was issued. Any other code ends the stream normally
                    // with an error item, not with onError.
                    if (response.getErrorCode() == 0) {
                        requestId = response.getRequestId();
                        emitter.onNext(BetPlaceMessage.regIdReceived(requestId));
                        // at this point we received requestId and registration request can be sent
                        final CouponRegistrationBody registrationBody;
                        // Building the body can throw, for example from sessionInfoOrFail or
                        // passwordOrFail. Because this runs in a response callback, the exception
                        // goes to the emitter explicitly and registration is skipped.
                        try {
                            registrationBody = new CouponRegistrationBody(
                                    response.getRequestId(),
                                    coupon,
                                    api.local.sessionInfoOrFail(),
                                    api.signModule,
                                    api.local.passwordOrFail(),
                                    api.deviceInfoModule
                            );
                        } catch (Exception e) {
                            emitter.tryOnError(e);
                            return;
                        }
                        // Registration is only attempted once requestId is stored, because the
                        // registration body carries that id.
                        register(registrationBody)
                                .subscribe(registerObserver);
                    } else {
                        // registration service returned an error
                        emitter.onNext(BetPlaceMessage.error(response.getErrorCode(), null));
                        emitter.onComplete();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    emitter.tryOnError(e);
                }
            };

            /**
             * Handles the registration answer: a bet delay of zero means the outcome is final now,
             * and any other delay starts the wait-and-poll cycle.
             */
            private final SingleObserver<CouponRegistrationResponse> registerObserver = new SingleObserver<CouponRegistrationResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(CouponRegistrationResponse response) {
                    // The local coupon is passed to onReceive before the delay and the returned
                    // coupon are read.
                    response.onReceive(coupon);

                    // в случае холда нужно подождать, а затем дернуть результат
                    long delay = response.getBetDelay();

                    // в случае, когда купон уже вернул финальный результат, нужно сообщить об этом
                    Coupon receivedCoupon = response.getCoupon();

                    if (delay == 0) {
                        // Success needs a zero error code and either no returned coupon or one
                        // with result code 0. For example, error code 0 with a returned coupon
                        // whose result code is 5 is reported as an error carrying that coupon.
                        if (response.getErrorCode() == 0
                                && (receivedCoupon == null || receivedCoupon.getResultCode() == 0)) {
                            // The recorded time feeds the bet-to-bet check at the start of
                            // place(); failed placements leave it unchanged.
                            api.local.saveLastBetPlaced(api.local.currentTimeMillis());
                            emitter.onNext(BetPlaceMessage.success(response.getCoupon()));
                        } else {
                            emitter.onNext(BetPlaceMessage.error(response.getErrorCode(), response.getCoupon()));
                        }
                        emitter.onComplete();
                    } else {
                        // The extra margin is added once, and the resulting value is used for
                        // every later wait of this placement.
                        fullDelay = DELAY_EXTRA + delay;
                        handleDelay();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    emitter.tryOnError(e);
                }
            };

            private final SingleObserver<CouponResultResponse> resultObserver = new SingleObserver<CouponResultResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(CouponResultResponse result) {
                    // трактует ответ от сервиса результата; код 200 означает, что результат ещё не готов
                    if (result.getErrorCode() == 200) {
                        // Another wait counts against ATTEMPTS_MAX, so at most two result polls
                        // are sent per placement.
                        handleDelay();
                    } else if (result.getErrorCode() == 0) {
                        // возвращаем результат
                        api.local.saveLastBetPlaced(api.local.currentTimeMillis());
                        // Records the bet time just like the immediate-success path in
                        // registerObserver.
                        emitter.onNext(BetPlaceMessage.success(result.getCoupon()));
                        emitter.onComplete();
                    } else {
                        emitter.onNext(BetPlaceMessage.error(result.getErrorCode(), result.getCoupon()));
                        emitter.onComplete();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    emitter.tryOnError(e);
                }
            };
            //endregion

            void place() {
                // Enforces the session's bet-to-bet delay before any request is sent.
                final long lastBetPlaced = api.local.lastBetPlaced();
                final SessionInfo.Attributes attributes = api.local.sessionInfoOrFail().getAttributes();
                final int betDelay = attributes == null ? 0 : attributes.getBetToBetDelay();
                // Milliseconds until another bet is allowed. For example, a 5000 delay, a last bet
                // at 100000 and now at 102000 give 3000, so timeoutViolation(3000) is emitted and
                // the stream completes.
                final long availableIn = (long) betDelay + lastBetPlaced - api.local.currentTimeMillis();
                // A lastBetPlaced of 0 or less means no recorded bet, so the check is skipped;
                // null attributes give a delay of 0.
                if (lastBetPlaced > 0 && availableIn > 0) {
                    emitter.onNext(BetPlaceMessage.timeoutViolation(availableIn));
                    emitter.onComplete();
                    return;
                }

                // Starts the chain; every later step is driven from the observers above.
                requestId(new CouponRequestIdBody(
                        api.local.sessionInfoOrFail(),
                        api.signModule,
                        api.local.passwordOrFail(),
                        api.deviceInfoModule
                )).subscribe(requestIdObserver);
            }

            /**
             * Either gives up, or waits fullDelay while reporting progress and then sends one
             * result poll.
             */
            private void handleDelay() {
                // Pre-increment: the first call moves attempt from -1 to 0.
                if (++attempt >= ATTEMPTS_MAX) {
                    emitter.onNext(BetPlaceMessage.resultUnknown());
                    emitter.onComplete();
                } else {
                    // ждём fullDelay, сообщая оставшееся время, затем запрашиваем результат
                    emitter.onNext(BetPlaceMessage.delayFull(attempt, fullDelay));
                    // Absolute deadline in milliseconds, measured on the same api.local clock used
                    // by the ticks below.
                    final long exitNanos = api.local.currentTimeMillis() + fullDelay;
                    // Ticks every 200 ms and stops at the first tick where the subscriber has
                    // cancelled or the deadline has passed. Each tick emits the time left, for
                    // example about 3300 ms on the first tick of a 3500 ms wait. blockingSubscribe
                    // holds the thread that delivered the previous response until the wait ends.
                    Flowable.interval(200, TimeUnit.MILLISECONDS).takeWhile(new Predicate<Long>() {
                        @Override
                        public boolean test(Long aLong) throws Exception {
                            return !emitter.isCancelled() && api.local.currentTimeMillis() < exitNanos;
                        }
                    }).map(new Function<Long, BetPlaceMessage>() {
                        @Override
                        public BetPlaceMessage apply(Long tick) throws Exception {
                            final BetPlaceMessage msg = BetPlaceMessage.delayLeft(attempt, exitNanos - api.local.currentTimeMillis());
                            emitter.onNext(msg);
                            return msg;
                        }
                    }).blockingSubscribe();
                    // Emitted only after the blocking wait returns, so it always follows the last
                    // delayLeft item of this attempt.
                    emitter.onNext(BetPlaceMessage.delayComplete(attempt));

                    final CouponResultBody body;
                    try {
                        // Each poll gets a fresh body holding the stored requestId and the current
                        // session; if building it fails, the stream ends with onError.
                        body = new CouponResultBody(requestId,
                                api.local.sessionInfoOrFail(),
                                api.signModule,
                                api.local.passwordOrFail(),
                                api.deviceInfoModule
                        );
                    } catch (Exception e) {
                        emitter.tryOnError(e);
                        return;
                    }
                    result(body)
                            .subscribe(resultObserver);
                }
            }
        }
        //endregion
    }

    /**
     * Coupon re-quoting on its own server name and Retrofit service; its requests carry only
     * device info and quotes, with no session or password.
     */
    private static class CouponUpdateHandleInternal extends ApiHandle {
        @Override
        protected String serverName() {
            return "js_phone_line";
        }

        //region Services
        private final CouponUpdateApi service;
        //endregion

        CouponUpdateHandleInternal(FonProvider api) {
            super(api);
            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger))
                    .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            service = retrofit.create(CouponUpdateApi.class);
        }

        //region Retrofit interface
        private interface CouponUpdateApi {
            @POST
            Single<CouponUpdateResponse> update(@Url String url, @Body CouponUpdateBody body);
        }
        //endregion

        //region Internal logic

        /**
         * Asks for a coupon update
         */
        @NonNull
        Single<CouponUpdateResponse> update(@NonNull Coupon coupon) {
            // Flattens the coupon into one quote per bet, keeping the event id, quote id and line
            // type. A coupon with no bets yields an empty list, which is still sent.
            final List<CouponQuote> couponQuotes = new ArrayList<>();
            for (Coupon.BetWrapper w : coupon.getBets()) {
                final CouponQuote couponQuote = new CouponQuote();
                couponQuote.setEventId(w.getEventId());
                couponQuote.setQuoteId(w.getBet().getQuote().getId());
                couponQuote.setLineType(w.getBet().getLineType());
                couponQuotes.add(couponQuote);
            }
            return update(couponQuotes);
        }

        @NonNull
        Single<CouponUpdateResponse> update(@NonNull final List<CouponQuote> couponQuotes) {
            // Deferred until subscription; the retry Callable passes the same quote list back into
            // update, so each retry builds a new body from it.
            return new Single<CouponUpdateResponse>() {
                @Override
                protected void subscribeActual(final SingleObserver<? super CouponUpdateResponse> observer) {
                    service.update(
                            fullUrl("line/eventFactors"),
                            new CouponUpdateBody(api.deviceInfoModule, couponQuotes)
                    ).subscribe(CouponUpdateHandleInternal.this.new UrlExhaustingSingleObserver<>(
                            new Callable<Single<CouponUpdateResponse>>() {
                                @Override
                                public Single<CouponUpdateResponse> call() {
                                    return update(couponQuotes);
                                }
                            },
                            observer
                    ));
                }
            };
        }
        //endregion
    }
}

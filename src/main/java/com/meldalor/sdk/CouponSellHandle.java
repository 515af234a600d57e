/*
 * Talks to the coupon-sell endpoints through a Retrofit service built once in the constructor.
 * conditions fetches condition pages one version after another and folds them into a single
 * response. sellCompletely gives each subscriber its own CouponSeller, which obtains a request id
 * and submits the sale with it. When the server answers with a delay, the seller waits out that
 * delay while reporting the time left, then polls for the result. Progress and outcomes reach the
 * caller as CouponSellMessage items on one Flowable, which is finished by onComplete or onError.
 */
package com.meldalor.sdk;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalor.sdk.deposit.request.UserInfoBody;
import com.meldalor.sdk.features.coupon_sell.CouponSellMessage;
import com.meldalor.sdk.features.coupon_sell.request.CouponResultBody;
import com.meldalor.sdk.features.coupon_sell.request.CouponSellBody;
import com.meldalor.sdk.features.coupon_sell.response.CalculateConditionsResponse;
import com.meldalor.sdk.features.coupon_sell.response.CouponSellResponse;
import com.meldalor.sdk.features.coupon_sell.response.RequestIdResponse;
import com.meldalor.sdk.util.NetworkUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class CouponSellHandle extends ApiHandle {

    public static final String CHANGE_UP = "up";
    public static final String CHANGE_ALL = "all";
    public static final String CHANGE_NONE = "none";

    /**
     * Tags flexSum parameters; with CLASS retention it is kept in class files but cannot be read
     * by reflection at run time, and the shown code never checks the tagged value.
     */
    @Retention(RetentionPolicy.CLASS) public @interface Change {}

    /**
     * Supplies the name handed to NetworkUtils.createClient when the HTTP client is built.
     */
    @Override
    protected String serverName() {
        return "js";
    }

    /**
     * Builds the client after super(api), with Gson conversion and an RxJava 2 call adapter so
     * each interface method returns a Single; the final service field is assigned only here.
     */
    CouponSellHandle(FonProvider api) {
        super(api);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper, api.logger))
                .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(CouponSellInterface.class);
    }

    /**
     * Retrofit-generated implementation of CouponSellInterface, used by the conditions call and by
     * every CouponSeller.
     */
    private final CouponSellInterface service;

    // -----------------------
    // Conditions
    // -----------------------

    public Single<CalculateConditionsResponse> conditions(@Nullable final String fromVersion) {
        // Returns one response holding the conditions of this page and of every later page,
        // requested version by version. Trace: conditions(null) gets a page with version "5" and
        // hasMoreData true, so it recurses into conditions("5"), which gets version "9" with
        // hasMoreData false and returns that page alone; the outer call then collects both,
        // keeping the conditions of both pages and the result, version and hasMoreData of the "9"
        // page.
        return new RequestSingle<CalculateConditionsResponse>() {
            @Override
            protected void request(SingleObserver<? super CalculateConditionsResponse> observer) {
                // A null fromVersion is sent unchanged for the first page, and sessionInfoOrFail()
                // is called anew for each page request.
                service.calculateConditions(fullUrl("coupon/sell/conditions/getFromVersion"), new UserInfoBody(api.local.sessionInfoOrFail(), api.deviceInfoModule, fromVersion))
                        .toFlowable()
                        .flatMap(new Function<CalculateConditionsResponse, Flowable<CalculateConditionsResponse>>() {
                            @Override
                            public Flowable<CalculateConditionsResponse> apply(@NonNull CalculateConditionsResponse condition) throws Exception {
                                // Recursion stops when a page has no version to continue from or
                                // reports no more data. Single.just emits at once, so this page
                                // reaches collect before the recursively collected rest.
                                if (!TextUtils.isEmpty(condition.getVersion()) && condition.hasMoreData()) {
                                    return Single.merge(Single.just(condition), conditions(condition.getVersion()));
                                }
                                return Single.just(condition).toFlowable();
                            }
                        })
                        .collect(new Callable<ConditionsAccumulator>() {
                            @Override
                            public ConditionsAccumulator call() throws Exception {
                                // A fresh accumulator for each subscription, so a re-run of this
                                // request starts from an empty condition list.
                                return new ConditionsAccumulator(CouponSellHandle.this);
                            }
                        }, new BiConsumer<ConditionsAccumulator, CalculateConditionsResponse>() {
                            @Override
                            public void accept(@NonNull ConditionsAccumulator conditionsAccumulator,
                                    @NonNull CalculateConditionsResponse result) throws Exception {
                                // The scalar fields are overwritten by every page, so the last
                                // page to arrive wins; only the condition list grows.
                                conditionsAccumulator.result = result.getResult();
                                conditionsAccumulator.version = result.getVersion();
                                conditionsAccumulator.hasMoreData = result.hasMoreData();
                                conditionsAccumulator.conditions.addAll(result.getConditions());
                            }
                        })
                        .flatMap(new Function<ConditionsAccumulator, SingleSource<CalculateConditionsResponse>>() {
                            @Override
                            public SingleSource<CalculateConditionsResponse> apply(
                                    @NonNull ConditionsAccumulator conditionsAccumulator) throws Exception {
                                // Turns the folded state back into one response, which is also
                                // what a recursive inner call emits into its parent's merge.
                                return Single.just(new CalculateConditionsResponse(conditionsAccumulator.result,
                                        conditionsAccumulator.version,
                                        conditionsAccumulator.hasMoreData,
                                        conditionsAccumulator.conditions));
                            }
                        })
                        .subscribe(new UrlExhaustingSingleObserver<>(new Callable<Single<CalculateConditionsResponse>>() {
                            @Override
                            public Single<CalculateConditionsResponse> call() throws Exception {
                                // Factory handed to UrlExhaustingSingleObserver that rebuilds this
                                // same request with the same fromVersion.
                                return conditions(fromVersion);
                            }
                        }, observer));
            }
        };
    }

    // -----------------------
    // Sell
    // -----------------------

    public Flowable<CouponSellMessage> sellCompletely(
            final long marker, final double sum, @Change final String flexSum) {
        // A new CouponSeller per subscriber keeps requestId, attempt and fullDelay apart between
        // subscriptions. With BackpressureStrategy.LATEST a slow subscriber gets only the newest
        // pending message, and older undelivered ones, such as countdown ticks, are dropped.
        return Flowable.create(new FlowableOnSubscribe<CouponSellMessage>() {
            @Override
            public void subscribe(FlowableEmitter<CouponSellMessage> emitter) throws Exception {
                new CouponSeller(emitter, marker, sum, flexSum).sellCompletely();
            }
        }, BackpressureStrategy.LATEST);
    }

    /**
     * Carries one sale through a request id, the sale submission and up to ATTEMPTS_MAX delayed
     * result polls, pushing each step into the emitter. Control runs from requestIdObserver to
     * completeSell to sellCompletelyObserver, which either finishes or calls handleDelay, whose
     * result poll feeds sellCompletelyObserver again.
     */
    private class CouponSeller {

        /**
         * Number of delays waited out before giving up with resultUnknown; since attempt starts at
         * -1, the third delay response is the one that ends the flow.
         */
        private static final int ATTEMPTS_MAX = 2;
        /**
         * Milliseconds added to the server's delay: a delay of 3000 gives a fullDelay of 3500.
         */
        private static final int DELAY_EXTRA = 500;

        private final FlowableEmitter<CouponSellMessage> emitter;
        private final long marker;
        private final double sum;
        @Change private final String flexSum;

        /**
         * Set from the first response and reused by every later result poll.
         */
        private long requestId = 0;
        private int attempt = -1;
        /**
         * Milliseconds to wait in handleDelay; sellCompletelyObserver sets it from each delay
         * response before calling handleDelay.
         */
        private long fullDelay = 4000;

        public CouponSeller(FlowableEmitter<CouponSellMessage> emitter,
                long marker, double sum, @Change String flexSum) {
            this.emitter = emitter;
            this.marker = marker;
            this.sum = sum;
            this.flexSum = flexSum;
        }

        void sellCompletely() {
            // Starts the chain; every step after the request id is driven from the observers'
            // callbacks.
            requestId().subscribe(requestIdObserver);
        }

        /**
         * Runs on the thread that delivered the delay response and blocks it for up to fullDelay
         * ms while emitting delayLeft ticks every 200 ms. Afterwards it sends delayComplete and
         * polls result even if the subscriber cancelled during the wait, because takeWhile only
         * ends the countdown early.
         */
        private void handleDelay() {
            attempt++;
            if (attempt >= ATTEMPTS_MAX) {
                emitter.onNext(CouponSellMessage.resultUnknown());
                emitter.onComplete();
            } else {
                emitter.onNext(CouponSellMessage.delayFull(attempt, fullDelay));
                // Deadline fixed once from the local clock: with the clock at 10000 and fullDelay
                // 3500, ticks stop once it reaches 13500, after about 17 ticks.
                final long countUntil = api.local.currentTimeMillis() + fullDelay;
                // Report the remaining delay every 200 ms until it runs out
                Flowable.interval(200L, TimeUnit.MILLISECONDS)
                        .takeWhile(new Predicate<Long>() {
                            @Override
                            public boolean test(Long tick) throws Exception {
                                return !emitter.isCancelled() && api.local.currentTimeMillis() < countUntil;
                            }
                        })
                        .map(new Function<Long, CouponSellMessage>() {
                            @Override
                            public CouponSellMessage apply(Long tick) throws Exception {
                                // The time left is recomputed from the clock on each tick rather
                                // than counted down. The message is emitted here as a side effect,
                                // and blockingSubscribe discards the mapped value.
                                final CouponSellMessage message =
                                        CouponSellMessage.delayLeft(attempt,
                                                countUntil - api.local.currentTimeMillis());
                                emitter.onNext(message);
                                return message;
                            }
                        }).blockingSubscribe();
                emitter.onNext(CouponSellMessage.delayComplete(attempt));
                // Polls for the outcome with the stored requestId; the same observer then decides
                // between finishing and another delay.
                result(requestId).subscribe(sellCompletelyObserver);
            }
        }

        // Common
        private final SingleObserver<RequestIdResponse> requestIdObserver = new SingleObserver<RequestIdResponse>() {

            @Override
            public void onSubscribe(Disposable disposable) {
                // setDisposable disposes any previously set resource, so the emitter holds only
                // the request now running, and cancelling the Flowable disposes that request.
                emitter.setDisposable(disposable);
            }

            @Override
            public void onSuccess(RequestIdResponse response) {
                // Stored before the sale is submitted so that later result polls can use it.
                requestId = response.getRequestId();
                emitter.onNext(CouponSellMessage.regIdReceived(requestId));
                // sum is multiplied by 100 before sending, so 12.5 goes out as 1250.0.
                completeSell(response.getRequestId(), marker, sum * 100, flexSum)
                        .subscribe(sellCompletelyObserver);
            }

            @Override
            public void onError(Throwable e) {
                // After the subscriber cancels, the error is dropped here instead of going to an
                // emitter that would pass it to RxJavaPlugins as undeliverable.
                if (!emitter.isCancelled()) {
                    emitter.onError(e);
                }
            }
        };

        private final SingleObserver<CouponSellResponse> sellCompletelyObserver = new SingleObserver<CouponSellResponse>() {

            @Override
            public void onSubscribe(Disposable disposable) {
                emitter.setDisposable(disposable);
            }

            @Override
            public void onSuccess(CouponSellResponse response) {
                // Accepted, denied and unrecognised responses each end the flow with one final
                // message; only a delay response keeps it going.
                if (response.isAccepted()) {
                    emitter.onNext(CouponSellMessage.success(response));
                    emitter.onComplete();
                } else if (response.isDenied()) {
                    emitter.onNext(CouponSellMessage.denied(response));
                    emitter.onComplete();
                } else if (response.isDelay()) {
                    fullDelay = response.getDelay() + DELAY_EXTRA;
                    handleDelay();
                } else {
                    emitter.onNext(CouponSellMessage.resultUnknown());
                    emitter.onComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!emitter.isCancelled()) {
                    emitter.onError(e);
                }
            }
        };

        // Requests
        private Single<RequestIdResponse> requestId() {
            // The call is built inside subscribeActual, so each subscription, including a re-run
            // from the factory below, sends a new request.
            return new Single<RequestIdResponse>() {
                @Override
                protected void subscribeActual(SingleObserver<? super RequestIdResponse> observer) {
                    service.requestId(fullUrl("coupon/sell/requestId"), new UserInfoBody(api.local.sessionInfoOrFail(), api.deviceInfoModule, null))
                            .subscribe(new UrlExhaustingSingleObserver<>(new Callable<Single<RequestIdResponse>>() {
                                @Override
                                public Single<RequestIdResponse> call() throws Exception {
                                    return requestId();
                                }
                            }, observer));
                }
            };
        }

        private Single<CouponSellResponse> completeSell(final long requestId, final long marker,
                final double sum, @Change final String flexSum) {
            // requestId, marker, sum and flexSum are captured as parameters so the factory below
            // can rebuild an identical submission.
            return new RequestSingle<CouponSellResponse>() {
                @Override
                protected void request(SingleObserver<? super CouponSellResponse> observer) {
                    service.completeSell(fullUrl("coupon/sell/completeSell"), new CouponSellBody(api.local.sessionInfoOrFail(), api.deviceInfoModule, requestId, marker, sum, flexSum))
                        .subscribe(new UrlExhaustingSingleObserver<>(new Callable<Single<CouponSellResponse>>() {
                            @Override
                            public Single<CouponSellResponse> call() throws Exception {
                                return completeSell(requestId, marker, sum, flexSum);
                            }
                        }, observer));
                }
            };
        }

        /**
         * Needs only the request id; the factory below re-polls with the same id.
         */
        private Single<CouponSellResponse> result(final long requestId) {
            return new RequestSingle<CouponSellResponse>() {
                @Override
                protected void request(SingleObserver<? super CouponSellResponse> observer) {
                    service.result(fullUrl("coupon/sell/result"),
                            new CouponResultBody(api.local.sessionInfoOrFail(), api.deviceInfoModule, requestId))
                            .subscribe(new UrlExhaustingSingleObserver<>(new Callable<Single<CouponSellResponse>>() {
                                @Override
                                public Single<CouponSellResponse> call() throws Exception {
                                    return result(requestId);
                                }
                            }, observer));
                }
            };
        }
    }

    private interface CouponSellInterface {

        @POST
        Single<CalculateConditionsResponse> calculateConditions(@Url String url, @Body UserInfoBody userInfoBody);

        @POST
        Single<RequestIdResponse> requestId(@Url String url, @Body UserInfoBody userInfoBody);

        @POST
        Single<CouponSellResponse> completeSell(@Url String url, @Body CouponSellBody sellBody);

        @POST
        Single<CouponSellResponse> result(@Url String url, @Body CouponResultBody resultBody);

    }

}

/*
 * Exposes the coupon and operation history of the signed-in client as RxJava streams backed by
 * Retrofit services. Each request method reads session info from api.local when subscribed, builds
 * a request body, and posts it to a path resolved by fullUrl. The result goes to a
 * UrlExhaustingSingleObserver along with a callable that rebuilds the same request. catalog()
 * serves the operation-type catalog from local storage while it is fresh, and otherwise fetches it
 * from another server through a nested handle. operations() pages backwards through history in
 * chunks, keeping an OperationsState per subscription, and appendOperations turns each chunk into
 * running balances and merged bet entries.
 */
package com.meldalor.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.deposit.request.UserInfoBody;
import com.meldalor.sdk.exception.BaseJsAgentResponseException;
import com.meldalor.sdk.exception.NoAuthorizationInfoException;
import com.meldalor.sdk.history.model.OperationsCatalog;
import com.meldalor.sdk.history.request.HistoryItemCouponDetailsBody;
import com.meldalor.sdk.history.request.HistoryItemTotoDetailsBody;
import com.meldalor.sdk.history.request.HistoryRequestBody;
import com.meldalor.sdk.history.response.HistoryCouponsResponse;
import com.meldalor.sdk.history.response.HistoryItemDetailsResponse;
import com.meldalor.sdk.history.response.HistoryResponse;
import com.meldalor.sdk.util.GeneralUtils;
import com.meldalor.sdk.util.NetworkUtils;

import io.reactivex.Emitter;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * This sdk handle provides access to coupons and operation history
 */
public class HistoryHandle extends ApiHandle {

    private interface OperationsApi {
        @POST @NonNull Single<HistoryCouponsResponse> uncalculatedCoupons(@NonNull @Url String url,
                @Body @NonNull UserInfoBody body);

        @POST @NonNull Single<HistoryCouponsResponse> uncalculatedAndLatestCoupons(@NonNull @Url String url,
                @Body @NonNull UserInfoBody body);

        @POST @NonNull Single<HistoryCouponsResponse> couponsFromVersion(@NonNull @Url String url,
                @Body @NonNull UserInfoBody body);

        @POST @NonNull Single<HistoryResponse> operations(@NonNull @Url String url,
                @Body @NonNull HistoryRequestBody body);

        @POST @NonNull Single<HistoryItemDetailsResponse> detailsCoupon(@NonNull @Url String url,
                @Body @NonNull HistoryItemCouponDetailsBody body);

        @POST @NonNull Single<HistoryItemDetailsResponse> detailsToto(@NonNull @Url String url,
                @Body @NonNull HistoryItemTotoDetailsBody body);
    }

    /**
     * The catalog lives on the "mobile" server while everything else here uses "js", so it gets
     * its own handle and its own Retrofit client built for that server name.
     */
    private static class CatalogHandle extends ApiHandle {

        private final CatalogApi service;

        CatalogHandle(@NonNull FonProvider api){
            super(api);
            // The client is built for this handle's server name and uses Gson conversion and the
            // RxJava2 call adapter, the same setup as the outer handle.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper,
                            api.logger))
                    .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            service = retrofit.create(CatalogHandle.CatalogApi.class);
        }

        @Override
        protected String serverName() {
            return "mobile";
        }

        /**
         * The custom Single waits until subscription to issue the GET. doOnSuccess then writes any
         * non-null catalog to local storage, and catalog() reads it from there until it expires.
         */
        @NonNull
        Single<OperationsCatalog> get() {
            return new Single<OperationsCatalog>() {
                @Override
                protected void subscribeActual(SingleObserver<? super OperationsCatalog> observer) {
                    service.catalog(fullUrl("operationTypes"))
                            .subscribe(new UrlExhaustingSingleObserver(new Callable<Single<OperationsCatalog>>() {
                                @Override
                                public Single<OperationsCatalog> call() throws Exception {
                                    // The rebuilt request is a fresh get(), so a repeated attempt
                                    // also saves its result locally.
                                    return get();
                                }
                            }, observer));
                }
            }.doOnSuccess(new Consumer<OperationsCatalog>() {
                @Override
                public void accept(OperationsCatalog catalog) throws Exception {
                    if(catalog != null)
                        api.local.saveOperationsCatalog(catalog);
                }
            });
        }

        private interface CatalogApi {
            @GET @NonNull Single<OperationsCatalog> catalog(@NonNull @Url String url);
        }
    }

    private final OperationsApi service;

    /**
     * Built the same way as CatalogHandle's client, but for the "js" server.
     */
    HistoryHandle(@NonNull FonProvider api) {
        super(api);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(NetworkUtils.createClient(api.httpClientBuilder(), serverName(), api.configWrapper,
                        api.logger))
                .addConverterFactory(NetworkUtils.createGsonConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(OperationsApi.class);
    }

    @Override
    protected String serverName() {
        return "js";
    }

    /**
     * The body holds the current session info, device info and a null version. Because it is built
     * inside request(), every subscription reads the session as it is at that moment.
     */
    @NonNull
    public Single<HistoryCouponsResponse> uncalculatedCoupons(){
        return new RequestSingle<HistoryCouponsResponse>() {
            @Override
            protected void request(SingleObserver<? super HistoryCouponsResponse> observer) {
                UserInfoBody body = new UserInfoBody(api.local.sessionInfoOrFail(),
                        api.deviceInfoModule,
                        null);
                service.uncalculatedCoupons(fullUrl("coupon/getUncalculated"), body)
                        .subscribe(new UrlExhaustingSingleObserver(new Callable<Single<HistoryCouponsResponse>>() {
                            @Override
                            public Single<HistoryCouponsResponse> call() throws Exception {
                                return uncalculatedCoupons();
                            }
                        }, observer));
            }
        };
    }

    @NonNull
    public Single<HistoryCouponsResponse> uncalculatedAndLatestCoupons(){
        return new RequestSingle<HistoryCouponsResponse>() {
            @Override
            protected void request(SingleObserver<? super HistoryCouponsResponse> observer) {
                UserInfoBody body = new UserInfoBody(api.local.sessionInfoOrFail(),
                        api.deviceInfoModule,
                        null);
                service.uncalculatedAndLatestCoupons(fullUrl("coupon/getUncalculatedAndLast"), body)
                        .subscribe(new UrlExhaustingSingleObserver(new Callable<Single<HistoryCouponsResponse>>() {
                            @Override
                            public Single<HistoryCouponsResponse> call() throws Exception {
                                return uncalculatedAndLatestCoupons();
                            }
                        }, observer));
            }
        };
    }

    /**
     * Same body shape as uncalculatedCoupons(), but the caller's version string fills the slot the
     * other coupon calls leave null.
     */
    @NonNull
    public Single<HistoryCouponsResponse> couponsFromVersion(@NonNull final String version){
        return new RequestSingle<HistoryCouponsResponse>() {
            @Override
            protected void request(SingleObserver<? super HistoryCouponsResponse> observer) {
                UserInfoBody body = new UserInfoBody(api.local.sessionInfoOrFail(),
                        api.deviceInfoModule,
                        version);
                service.couponsFromVersion(fullUrl("coupon/getFromVersion"), body)
                        .subscribe(new UrlExhaustingSingleObserver(
                                new Callable<Single<HistoryCouponsResponse>>() {
                                    @Override
                                    public Single<HistoryCouponsResponse> call() throws Exception {
                                        return couponsFromVersion(version);
                                    }
                                }, observer));
            }
        };
    }

    /**
     * A stored catalog is emitted at once, with no network call, unless it is missing or isExpired
     * reports true for the current local time. In that case a new CatalogHandle is created on
     * every call. A failed fetch is logged and answered with the catalog bundled in assets instead
     * of an error.
     */
    @NonNull
    public Single<OperationsCatalog> catalog(){
        return Single.create(new SingleOnSubscribe<OperationsCatalog>() {
            @Override
            public void subscribe(final SingleEmitter<OperationsCatalog> emitter) throws Exception {
                OperationsCatalog localOperationsCatalog = api.local.operationsCatalog();
                if(localOperationsCatalog == null ||
                        localOperationsCatalog.isExpired(api.local.currentTimeMillis())) {
                    new CatalogHandle(api).get().subscribe(new SingleObserver<OperationsCatalog>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(OperationsCatalog catalog) {
                            emitter.onSuccess(catalog);
                        }

                        @Override
                        public void onError(Throwable e) {
                            api.logger.logException(e);
                            emitter.onSuccess(OperationsCatalog.getCatalogFromAssets(api.context, api.logger));
                        }
                    });
                } else {
                    emitter.onSuccess(localOperationsCatalog);
                }
            }
        });
    }

    /**
     * The marker picks the endpoint. For toto bets it is sent as a string. For any other operation
     * it is parsed as a long, for example "12345" becomes 12345L. A non-numeric marker throws
     * NumberFormatException here, before any Single is returned.
     */
    @NonNull
    public Single<HistoryItemDetailsResponse> details(@NonNull final HistoryResponse.Operation operation){
        return operation.isTotoBet() ?
                detailsToto(operation.getMarker()) :
                detailsCoupon(Long.parseLong(operation.getMarker()));
    }

    /**
     * The body combines the session, the password, device info and the marker, and is signed with
     * api.signModule before it is posted. Since it is built inside request(), the session and
     * password are read again on each subscription.
     */
    @NonNull
    private Single<HistoryItemDetailsResponse> detailsCoupon(final long marker){
        return new RequestSingle<HistoryItemDetailsResponse>() {
            @Override
            protected void request(SingleObserver<? super HistoryItemDetailsResponse> observer) {
                HistoryItemCouponDetailsBody signedBody = new HistoryItemCouponDetailsBody(
                        api.local.sessionInfoOrFail(),
                        api.signModule,
                        api.local.passwordOrFail(),
                        api.deviceInfoModule,
                        marker
                ).sign();
                service.detailsCoupon(fullUrl("session/coupon/info"), signedBody)
                        .subscribe(new UrlExhaustingSingleObserver(new Callable<Single<HistoryItemDetailsResponse>>() {
                            @Override
                            public Single<HistoryItemDetailsResponse> call() throws Exception {
                                return detailsCoupon(marker);
                            }
                        }, observer));
            }
        };
    }

    /**
     * Same flow as detailsCoupon, but the string marker goes to the toto coupon endpoint.
     */
    @NonNull
    private Single<HistoryItemDetailsResponse> detailsToto(final String marker){
        return new RequestSingle<HistoryItemDetailsResponse>() {
            @Override
            protected void request(SingleObserver<? super HistoryItemDetailsResponse> observer) {
                HistoryItemTotoDetailsBody signedBody = new HistoryItemTotoDetailsBody(
                        api.local.sessionInfoOrFail(),
                        api.signModule,
                        api.local.passwordOrFail(),
                        api.deviceInfoModule,
                        marker
                ).sign();
                service.detailsToto(fullUrl("session/toto/coupon/info"), signedBody)
                        .subscribe(new UrlExhaustingSingleObserver(new Callable<Single<HistoryItemDetailsResponse>>() {
                            @Override
                            public Single<HistoryItemDetailsResponse> call() throws Exception {
                                return detailsToto(marker);
                            }
                        }, observer));
            }
        };
    }

    /**
     * Flowable.generate creates a new OperationsState for each subscriber and runs the generator
     * once per downstream request. Each run blocks on one page: the first page comes from
     * lastOperations and every later page from prevOperations, anchored on the last raw operation
     * so far. The stream completes when the server marks a response completed, and fails on a
     * thrown error or a non-zero error code.
     */
    @NonNull
    public Flowable<List<HistoryResponse.Operation>> operations() {
        return Flowable.generate(new Callable<OperationsState>() {
            @Override
            public OperationsState call() throws Exception {
                return new OperationsState(HistoryHandle.this);
            }
        }, new BiConsumer<OperationsState, Emitter<List<HistoryResponse.Operation>>>() {
            @Override
            public void accept(OperationsState state, Emitter<List<HistoryResponse.Operation>> emitter) throws Exception {
                HistoryResponse.Operation lastOperation = state.lastOperation();
                HistoryResponse response;
                try {
                    if (lastOperation == null) {
                        // blockingGet runs the request synchronously on the generator's thread.
                        // Any exception is forwarded with onError, and the return stops this run
                        // from emitting anything else.
                        response = lastOperations().blockingGet();
                    } else {
                        response = prevOperations(lastOperation).blockingGet();
                    }
                } catch (Exception error){
                    emitter.onError(error);
                    return;
                }
                if(response.getErrorCode() == 0) {
                    if (response.getOperations() != null && !response.getOperations().isEmpty()) {
                        // append fetched small part of list to the loaded entire history list
                        appendOperations(response.getBalance(), state.rawOperations, response.getOperations(),
                                state.unfilteredOperations);
                        // Merging can leave the list shorter than raw size plus chunk size. For
                        // example, with 45 entries already present, a 45-item chunk where 5 items
                        // merge into existing entries grows the list to 85, and only sublist
                        // 45..85 (40 entries) is emitted.
                        int operationsSize = state.unfilteredOperations.size();
                        // The emitted list is a new ArrayList, but it holds the same Operation
                        // objects. A later merge into an entry that was already delivered changes
                        // that delivered object.
                        if (operationsSize > state.lastOperationsSize) {
                            // get only the last fetched items and send them to observer
                            emitter.onNext(new ArrayList<>(state.unfilteredOperations.subList(state.lastOperationsSize,
                                    operationsSize)));
                        }
                        // Recorded even when nothing was emitted, so the next run slices only from
                        // the entries added after this one.
                        state.lastOperationsSize = operationsSize;
                    }
                    // Checked even for an empty chunk, so a final empty page still completes the
                    // stream.
                    if (response.isCompleted()) {
                        emitter.onComplete();
                    }
                } else {
                    emitter.onError(new BaseJsAgentResponseException(response));
                }
            }
        });
    }

    /**
     * The running balance starts from the response balance on the first chunk. On later chunks it
     * starts from the currentBalance of the last raw operation, and the balance argument is
     * ignored. Each operation's sum is subtracted, and the result becomes its currentBalance.
     * Example: balance 100, then sums +30 and -20, give currentBalance 70 and then 90. The next
     * chunk continues from 90.
     */
    private static void appendOperations(double balance, @NonNull List<HistoryResponse.Operation> rawOperations,
            @Nullable List<HistoryResponse.Operation> rawOperationsChunk,
            @NonNull List<HistoryResponse.Operation> unfilteredOperations) {
        if(rawOperationsChunk != null){
            int lastRawSize;
            double currentBalance;
            if(rawOperations.isEmpty()) {
                lastRawSize = 0;
                // first invoking. Fetching last operations and balance
                currentBalance = balance;
            } else {
                // fetching previous operations and balance from the last earlier fetched entity
                lastRawSize = rawOperations.size();
                HistoryResponse.Operation lastOperation = rawOperations.get(lastRawSize - 1);
                currentBalance = lastOperation.getCurrentBalance();
            }
            // cumulate fetched chunk with the entire history list
            rawOperations.addAll(rawOperationsChunk);
            // Only the indices just appended are visited, from lastRawSize to the end, so earlier
            // operations are not recounted.
            for(int operationPos = lastRawSize; operationPos < rawOperations.size(); operationPos++){
                HistoryResponse.Operation rawOperation = rawOperations.get(operationPos);
                currentBalance -= rawOperation.getSum();
                rawOperation.setCurrentBalance(currentBalance);
                HistoryResponse.Operation.Type operationType = rawOperation.getType();
                // An operation with no type keeps its balance and its sum as resultSum, and is
                // appended without the equality check. It never merges with another entry.
                if(operationType == null){
                    // this operation has no available type in operations catalog
                    // just add it to the unfiltered list (with correct balance)
                    rawOperation.setResultSum(rawOperation.getSum());
                    unfilteredOperations.add(rawOperation);
                    continue;
                }
                // A placed bet is either BET_PLACED, or any toto operation that is not one of the
                // two TOTO_CALCULATED types. A calculated bet is a bet or toto operation that is
                // not placed. Example: a toto operation of type TOTO_CALCULATED_1 with sum +50
                // gets resultSum 50 and calculated true. A BET_PLACED sum of -20 gets betSum 20.
                // An operation that is neither keeps its existing bet and result sums.
                boolean isBetPlaced = operationType == HistoryResponse.Operation.Type.BET_PLACED ||
                        (rawOperation.isTotoBet() && operationType != HistoryResponse.Operation.Type.TOTO_CALCULATED_1 &&
                                operationType != HistoryResponse.Operation.Type.TOTO_CALCULATED_2);
                boolean isBetCalculated = (rawOperation.isBet() || rawOperation.isTotoBet()) && !isBetPlaced;
                // for 'bet placed' money goes from client's account to the bookmaker (and negative),
                // but if bet calculated money goes vice-versa (and positive)
                if(isBetPlaced){
                    rawOperation.setBetSum(Math.abs(rawOperation.getSum()));
                }
                if(isBetCalculated){
                    rawOperation.setResultSum(rawOperation.getSum());
                    rawOperation.setCalculated(true);
                }
                // Matching relies on Operation.equals through contains and indexOf. The stored
                // entry adds the new betSum and resultSum, keeps the earlier of the two times, and
                // takes the balance of the operation scanned last.
                if(unfilteredOperations.contains(rawOperation)){
                    // aggregate bet data: for the same marked operation
                    int index = unfilteredOperations.indexOf(rawOperation);
                    HistoryResponse.Operation localOperation = unfilteredOperations.get(index);
                    localOperation.setBetSum(localOperation.getBetSum() + rawOperation.getBetSum());
                    localOperation.setResultSum(localOperation.getResultSum() + rawOperation.getResultSum());
                    localOperation.setTime(Math.min(localOperation.getTime(), rawOperation.getTime()));
                    localOperation.setCurrentBalance(rawOperation.getCurrentBalance());
                    unfilteredOperations.set(index, localOperation);
                } else {
                    // unfiltered operation with unique marker. Just add it to the unfiltered list
                    unfilteredOperations.add(rawOperation);
                }
            }
        }
    }

    /**
     * The first page has no anchor operation (null) and asks for OPERATIONS_CHUNK_SIZE items. The
     * client id, fsid and password come from local storage at subscription, and the fsid is
     * checked with requireNonNull using a NoAuthorizationInfoException.
     */
    @NonNull
    private Single<HistoryResponse> lastOperations(){
        return new Single<HistoryResponse>() {
            @Override
            protected void subscribeActual(SingleObserver<? super HistoryResponse> observer) {
                service.operations(fullUrl("session/client/lastOperations"),
                        new HistoryRequestBody(api.signModule,
                                api.local.sessionInfoOrFail().getClientId(),
                                GeneralUtils.requireNonNull(api.local.sessionInfoOrFail()
                                        .getFsid(), new NoAuthorizationInfoException()),
                                api.local.passwordOrFail(),
                                null,
                                OPERATIONS_CHUNK_SIZE))
                        .subscribe(new UrlExhaustingSingleObserver(new Callable<Single<HistoryResponse>>() {
                            @Override
                            public Single<HistoryResponse> call() throws Exception {
                                return lastOperations();
                            }
                        }, observer));
            }
        };
    }

    /**
     * Same request as lastOperations, but the body carries the given operation as the anchor for
     * the page before it.
     */
    @NonNull
    private Single<HistoryResponse> prevOperations(@NonNull final HistoryResponse.Operation lastOperation){
        return new Single<HistoryResponse>(){
            @Override
            protected void subscribeActual(SingleObserver<? super HistoryResponse> observer) {
                service.operations(fullUrl("session/client/prevOperations"),
                        new HistoryRequestBody(api.signModule,
                                api.local.sessionInfoOrFail().getClientId(),
                                GeneralUtils.requireNonNull(api.local.sessionInfoOrFail()
                                        .getFsid(), new NoAuthorizationInfoException()),
                                api.local.passwordOrFail(),
                                lastOperation,
                                OPERATIONS_CHUNK_SIZE))
                        .subscribe(new UrlExhaustingSingleObserver(new Callable<Single<HistoryResponse>>() {
                            @Override
                            public Single<HistoryResponse> call() throws Exception {
                                return prevOperations(lastOperation);
                            }
                        }, observer));
            }
        };
    }

    /**
     * The number of operations requested per page, sent with both the first and the previous-page
     * requests.
     */
    private final int OPERATIONS_CHUNK_SIZE = 45;

}

/*
 * Keeps a marker-keyed cache of coupons current by polling two endpoints together, coupon history
 * and sell conditions, and pushes what changed to listeners. startUpdating drives periodic calls
 * to updateNow, which zips both requests, merges the responses into the cache through update, and
 * remembers each response's version so later requests ask only for changes. It then calls
 * notifyWatcher and notifyEventWatchers on the callbacks scheduler. The single global Watcher
 * receives every changed coupon, while each EventWatcher receives only coupons holding a bet on
 * its event id. Every subscription, periodic or one-off, is added to one CompositeDisposable, so
 * stopUpdating cancels them all at once.
 */
package com.meldalor.sdk;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.meldalor.sdk.features.coupon_sell.response.CalculateConditionsResponse;
import com.meldalor.sdk.history.model.BetInfo;
import com.meldalor.sdk.history.model.CouponInfo;
import com.meldalor.sdk.history.model.ExtendedCouponInfo;
import com.meldalor.sdk.history.response.HistoryCouponsResponse;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Polls coupon history and sell conditions, caches coupons by marker, and fans changes out to one
 * global watcher and to per-event watchers. The cache and watcher maps are synchronized maps:
 * update() writes the cache on the subscribe scheduler while callbacks read the watchers on the
 * callbacks scheduler.
 */
public class HistoryManager {

    private static final String LOG_TAG = HistoryManager.class.getSimpleName();

    private final FonProvider provider;
    /**
     * Both handles are taken from provider once, at construction, and reused by every update.
     */
    private final HistoryHandle historyHandle;
    private final CouponSellHandle couponSellHandle;
    /**
     * Scheduler the zipped requests are subscribed on; the short constructor uses the io
     * scheduler.
     */
    private final Scheduler subscribeScheduler;
    /**
     * Scheduler the watcher callbacks run on; the short constructor uses the Android main thread,
     * matching the MainThread notify methods.
     */
    private final Scheduler callbacksScheduler;

    /**
     * Holds the poller from startUpdating plus one entry for every updateNow call; it is cleared,
     * not disposed, so updating can be started again after stopUpdating.
     */
    private final CompositeDisposable disposables;
    /**
     * Coupon cache keyed by marker; update replaces entries but no shown method removes any.
     */
    private final Map<String, ExtendedCouponInfo> coupons;

    /**
     * Versions of the last fully applied responses. historyVersion stays null until the first
     * successful update, which makes the first history request fetch uncalculated and latest
     * coupons instead of a delta. Both are volatile because update writes them on a worker thread
     * while updateNow may read them from any thread.
     */
    private volatile String historyVersion;
    private volatile String couponSellVersion;

    /**
     * At most one global watcher; the register methods replace or clear it.
     */
    @Nullable
    private Watcher watcher;
    /**
     * Event id to watcher; there is at most one watcher per event, because a second registration
     * replaces the first.
     */
    private final Map<Long, EventWatcher> eventWatchers;

    /**
     * Each callback gets the coupons touched by one update across all events, and each is skipped
     * when its list is empty.
     */
    public interface Watcher {

        void onCouponDataUpdated(List<ExtendedCouponInfo> updatedCoupons);

        void onCouponSellConditionsUpdated(List<ExtendedCouponInfo> updatedCoupons);
    }

    /**
     * Each callback is invoked only when the update holds at least one coupon with a bet on that
     * event.
     */
    public interface EventWatcher {

        void onCouponDataUpdated(long eventId, List<ExtendedCouponInfo> updatedCoupons);

        void onCouponSellConditionsUpdated(long eventId, List<ExtendedCouponInfo> updatedCoupons);
    }

    /**
     * Polls on the io scheduler and delivers callbacks on the main thread.
     */
    public HistoryManager(@NonNull FonProvider provider) {
        this(provider, Schedulers.io(), AndroidSchedulers.mainThread());
    }

    /**
     * The synchronized wrappers let update on the worker thread, and the notify and register calls
     * on other threads, share the two maps.
     */
    public HistoryManager(@NonNull FonProvider provider, @NonNull Scheduler subscribeScheduler, @NonNull Scheduler callbacksScheduler) {
        this.provider = provider;
        this.historyHandle = provider.history();
        this.couponSellHandle = provider.features().couponSell();
        this.subscribeScheduler = subscribeScheduler;
        this.callbacksScheduler = callbacksScheduler;
        this.disposables = new CompositeDisposable();
        this.coupons = Collections.synchronizedMap(new HashMap<String, ExtendedCouponInfo>());
        this.eventWatchers = Collections.synchronizedMap(new HashMap<Long, EventWatcher>());
    }

    /**
     * Starts updating flow immediately and then on set {@code updatePeriod} with
     * specified {@code updateTimeUnit}.
     * <p/>
     *
     * Updates can be stopped by calling {@link #stopUpdating()}.
     * <p/>
     *
     * If no user is signed in at an update tick, that update is skipped.
     */
    public void startUpdating(long updatePeriod, @NonNull TimeUnit updateTimeUnit) {
        // startWith(1L) emits one tick straight away, so the first update does not wait a full
        // period, and interval then ticks after every period. For example, with a period of 30
        // seconds, updates are tried at 0, 30 and 60 seconds. The tick value itself is unused.
        // Each call adds another independent poller, so calling it twice doubles the polling.
        disposables.add(
                Flowable.interval(updatePeriod, updateTimeUnit).startWith(1L)
                        .map(new Function<Long, Long>() {
                            @Override
                            public Long apply(Long tick) throws Exception {
                                // Sign-in is checked on every tick, so polling picks up once a
                                // user signs in. updateNow only starts the requests and returns,
                                // so a slow network does not hold up the interval thread.
                                if (provider.auth().isSignedIn()) {
                                    updateNow();
                                }
                                return tick;
                            }
                        })
                        .subscribe()
        );
    }

    /**
     * Stops coupons update flow.
     */
    public void stopUpdating() {
        // clear disposes the pollers and any in-flight updateNow chains, whose callbacks are then
        // never delivered, while leaving the container usable.
        disposables.clear();
    }

    @Nullable
    public ExtendedCouponInfo getCouponInfoByMarker(@NonNull String marker) {
        // Returns null for a marker not yet seen in any history response.
        return coupons.get(marker);
    }

    /**
     * Registers {@code watcher}, replacing any previously registered one.
     */
    public Watcher registerWatcher(@NonNull Watcher watcher) {
        if (this.watcher != null) {
            provider.logger.log(LOG_TAG, "Watcher is already registered; overriding");
        }
        this.watcher = watcher;
        // Returns the watcher just registered, not the one it replaced.
        return watcher;
    }

    /**
     * Unregisters watcher that was added previously by {@link #registerWatcher(Watcher)}.
     */
    @Nullable
    public Watcher unregisterWatcher() {
        if (watcher == null) {
            provider.logger.log(LOG_TAG, "Watcher is NOT registered; nothing to unregister");
        }
        // Returns the previous watcher, or null when none was set.
        Watcher oldWatcher = watcher;
        watcher = null;
        return oldWatcher;
    }

    /**
     * Registers a {@link EventWatcher} for event with id == {@code eventId}.
     */
    public EventWatcher registerEventWatcher(long eventId, @NonNull EventWatcher watcher) {
        if (eventWatchers.containsKey(eventId)) {
            provider.logger.log(LOG_TAG, "Event watcher is already registered for event id == " + eventId + "; overriding");
        }
        // Map.put returns the watcher previously registered for this id, or null. This differs
        // from registerWatcher, which returns the new watcher.
        return eventWatchers.put(eventId, watcher);
    }

    /**
     * Unregisters event watcher for event with id == {@code eventId}
     */
    @Nullable
    public EventWatcher unregisterEventWatcher(long eventId) {
        if (!eventWatchers.containsKey(eventId)) {
            provider.logger.log(LOG_TAG, "Event watcher is NOT registered for event id == " + eventId + "; nothing to unregister");
        }
        // Returns the removed watcher, or null when none was registered.
        return eventWatchers.remove(eventId);
    }

    /**
     * Resets event watchers
     */
    public void unregisterEventWatchers() {
        // Updates computed before this call are then delivered to no event watcher, since
        // notifyEventWatchers iterates the current map.
        eventWatchers.clear();
    }

    public void updateNow() {
        // Zip two network calls into one
        Single<HistoryCouponsResponse> historySource = TextUtils.isEmpty(historyVersion) ?
                historyHandle.uncalculatedAndLatestCoupons() :
                historyHandle.couponsFromVersion(historyVersion);
        // couponSellVersion is passed as is, so it is null on the first call.
        Single<CalculateConditionsResponse> sellSource = couponSellHandle.conditions(couponSellVersion);

        // zip waits for both requests, and a failure of either fails the zip as a whole.
        // onErrorReturn turns that failure into a result that carries the exception, so the chain
        // still ends in success.
        disposables.add(Single.zip(historySource, sellSource, new BiFunction<HistoryCouponsResponse, CalculateConditionsResponse, CompositeRequestResult>() {
                    @Override
                    public CompositeRequestResult apply(@NonNull HistoryCouponsResponse history, @NonNull CalculateConditionsResponse couponSell) throws Exception {
                        return new CompositeRequestResult(history, couponSell);
                    }
                })
                .onErrorReturn(new Function<Throwable, CompositeRequestResult>() {
                    @Override
                    public CompositeRequestResult apply(@NonNull Throwable throwable) throws Exception {
                        return new CompositeRequestResult(throwable);
                    }
                })
                .flatMap(new Function<CompositeRequestResult, SingleSource<UpdateResult>>() {
                    @Override
                    public SingleSource<UpdateResult> apply(@NonNull CompositeRequestResult result) throws Exception {
                        final HistoryCouponsResponse historyResponse = result.historyResponse;
                        final CalculateConditionsResponse couponSellResponse = result.couponSellResponse;

                        Single<UpdateResult> updateResultSource;
                        // A failed request yields an UpdateResult with no update sets, so no
                        // watcher is notified. The versions stay unchanged, so the next tick
                        // repeats the same request.
                        if (result.exception != null) {
                            updateResultSource = Single.just(new UpdateResult(result.exception));
                        } else if (historyResponse != null && couponSellResponse != null) {
                            // Without both versions nothing is cached and the stored versions are
                            // kept, so a response pair is never applied halfway.
                            if (TextUtils.isEmpty(historyResponse.getVersion()) || TextUtils.isEmpty(couponSellResponse.getVersion())) {
                                // missing version: nothing to update
                                updateResultSource = Single.just(new UpdateResult());
                            } else {
                                // Versions are stored only after update has merged the data, so if
                                // update throws, the next request asks again from the old
                                // versions.
                                UpdateResult updateResult = update(historyResponse, couponSellResponse);
                                historyVersion = historyResponse.getVersion();
                                couponSellVersion = couponSellResponse.getVersion();
                                updateResultSource = Single.just(updateResult);
                            }
                        } else {
                            // Reached only when no exception was captured but a response is
                            // missing; it is reported as an UpdateResult that carries a
                            // NullPointerException and no update sets.
                            String errorMsg = "Either of two responses is null: " + historyResponse + ", " + couponSellResponse;
                            updateResultSource = Single.just(new UpdateResult(new NullPointerException(errorMsg)));
                        }
                        return updateResultSource;
                    }
                })
                .subscribeOn(subscribeScheduler)
                .observeOn(callbacksScheduler)
                .doAfterSuccess(new Consumer<UpdateResult>() {
                    @Override
                    public void accept(@NonNull UpdateResult updateResult) throws Exception {
                        // Runs on callbacksScheduler because of the observeOn above; the global
                        // watcher is told before any event watcher.
                        notifyWatcher(updateResult.watcherUpdates);
                        notifyEventWatchers(updateResult.eventWatcherUpdates);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Only errors raised after onErrorReturn reach here, such as one thrown by
                        // update while merging a response.
                        provider.logger.logException(LOG_TAG, throwable);
                    }
                })
                .subscribe(new Consumer<UpdateResult>() {
                    @Override
                    public void accept(@NonNull UpdateResult updateResult) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    // Supplying an error consumer, even an empty one, keeps RxJava from treating
                    // the error as unhandled and passing it to its global handler.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                })
        );
    }

    /**
     * Merges one pair of responses into the cache and sorts the touched coupons by destination:
     * all of them for the global watcher, and per event id for the event watchers registered at
     * this moment. History is applied first, so sell conditions in the same response find the
     * freshly cached coupons.
     */
    @WorkerThread
    private UpdateResult update(@NonNull HistoryCouponsResponse historyResponse, @NonNull CalculateConditionsResponse couponSellResponse) {
        List<CouponInfo> historyCoupons = historyResponse.getCoupons();
        List<CalculateConditionsResponse.Condition> couponSellConditions = couponSellResponse.getConditions();
        WatcherUpdates watcherUpdates = new WatcherUpdates();
        EventWatcherUpdates eventWatcherUpdates = new EventWatcherUpdates();

        for (CouponInfo historyCoupon : historyCoupons) {
            // Replace any cached coupon with the same marker
            ExtendedCouponInfo extendedCouponInfo = new ExtendedCouponInfo(historyCoupon);
            // A fresh ExtendedCouponInfo replaces the cached object, so a sell condition set on
            // the old one is lost until a conditions response sets it again.
            coupons.put(historyCoupon.getMarker(), extendedCouponInfo);
            // 1. Collect updated coupons for watchers; they will be split and distributed according to their 'eventId'
            watcherUpdates.updatedEventCouponData.add(extendedCouponInfo);
            // When no event watcher is registered, the per-event sort is skipped entirely.
            if (!eventWatchers.isEmpty()) {
                // 2. Walk over marker's bets' event ids to distribute to according watchers
                List<BetInfo> betsInfos = historyCoupon.getBets();
                for (BetInfo betInfo : betsInfos) {
                    long eventId = betInfo.getEventId();
                    // Only events with a registered watcher get a bucket. Take a coupon with bets
                    // on events 10 and 20 when only 10 is watched: it lands in the bucket for 10
                    // alone. Two bets on event 10 add it to that bucket twice.
                    if (eventWatchers.containsKey(eventId)) {
                        // A bucket list is created on the first coupon for its event.
                        if (eventWatcherUpdates.updatedEventCouponData.get(eventId) == null) {
                            eventWatcherUpdates.updatedEventCouponData.put(eventId, new ArrayList<ExtendedCouponInfo>());
                        }
                        eventWatcherUpdates.updatedEventCouponData.get(eventId).add(extendedCouponInfo);
                    }
                }
            }
        }

        for (CalculateConditionsResponse.Condition couponSellCondition : couponSellConditions) {
            String marker = couponSellCondition.getMarker();
            ExtendedCouponInfo couponInfo = coupons.get(marker);
            // Conditions for markers missing from the cache are ignored and reported to no
            // watcher.
            if (couponInfo != null) {
                couponInfo.setSellCondition(couponSellCondition);
                // 1. Collect updated coupons for watchers; they will be split and distributed according to their 'eventId'
                watcherUpdates.updatedEventCouponConditions.add(couponInfo);
                if (!eventWatchers.isEmpty()) {
                    // 2. Walk over marker's bets' event ids to distribute to according watchers
                    List<BetInfo> betsInfos = couponInfo.getBets();
                    for (BetInfo betInfo : betsInfos) {
                        long eventId = betInfo.getEventId();
                        if (eventWatchers.containsKey(eventId)) {
                            if (eventWatcherUpdates.updatedEventCouponConditions.get(eventId) == null) {
                                eventWatcherUpdates.updatedEventCouponConditions.put(eventId, new ArrayList<ExtendedCouponInfo>());
                            }
                            eventWatcherUpdates.updatedEventCouponConditions.get(eventId).add(couponInfo);
                        }
                    }
                }
            }
        }

        return new UpdateResult(watcherUpdates, eventWatcherUpdates);
    }

    @MainThread
    private void notifyWatcher(@Nullable WatcherUpdates watcherUpdates) {
        // Empty lists are not delivered, so the watcher hears only about the kinds of change that
        // happened.
        if (watcherUpdates != null && watcher != null) {
            if (!watcherUpdates.updatedEventCouponData.isEmpty()) {
                watcher.onCouponDataUpdated(watcherUpdates.updatedEventCouponData);
            }

            if (!watcherUpdates.updatedEventCouponConditions.isEmpty()) {
                watcher.onCouponSellConditionsUpdated(watcherUpdates.updatedEventCouponConditions);
            }
        }
    }

    @MainThread
    private void notifyEventWatchers(@Nullable EventWatcherUpdates eventWatcherUpdates) {
        if (eventWatcherUpdates != null) {
            // Iterates the watchers registered now, not those seen by update; a watcher added in
            // between has no bucket and is skipped.
            for (Map.Entry<Long, EventWatcher> eventWatcher : eventWatchers.entrySet()) {
                // 1. Get 'eventId' and the watcher
                long eventId = eventWatcher.getKey();
                EventWatcher watcher = eventWatcher.getValue();
                // 2. See if there are any updates for it
                List<ExtendedCouponInfo> updatedEventCouponData = eventWatcherUpdates.updatedEventCouponData.get(eventId);
                List<ExtendedCouponInfo> updatedEventCouponConditions = eventWatcherUpdates.updatedEventCouponConditions.get(eventId);
                // 3. Notify only if update is not null
                if (updatedEventCouponData != null) {
                    watcher.onCouponDataUpdated(eventId, updatedEventCouponData);
                }
                if (updatedEventCouponConditions != null) {
                    watcher.onCouponSellConditionsUpdated(eventId, updatedEventCouponConditions);
                }
            }
        }
    }

    /**
     * Outcome of one update: the two update sets on success, an exception on failure, or all null
     * when a response had no version. The notify methods treat a null set as nothing to deliver.
     */
    private static class UpdateResult {

        @Nullable
        WatcherUpdates watcherUpdates;

        @Nullable
        EventWatcherUpdates eventWatcherUpdates;

        @Nullable
        Throwable exception;

        private UpdateResult(@Nullable WatcherUpdates watcherUpdates, @Nullable EventWatcherUpdates eventWatcherUpdates, @Nullable Throwable exception) {
            this.watcherUpdates = watcherUpdates;
            this.eventWatcherUpdates = eventWatcherUpdates;
            this.exception = exception;
        }

        public UpdateResult(@Nullable WatcherUpdates watcherUpdates, @Nullable EventWatcherUpdates eventWatcherUpdates) {
            this(watcherUpdates, eventWatcherUpdates, null);
        }

        public UpdateResult(@Nullable Throwable exception) {
            this(null, null, exception);
        }

        public UpdateResult() {
            this(null, null, null);
        }
    }

    /**
     * Changed coupons for the global watcher, in response order; the constructor replaces null
     * lists with empty ones, so readers need no null check.
     */
    private static class WatcherUpdates {

        @NonNull
        List<ExtendedCouponInfo> updatedEventCouponData;

        @NonNull
        List<ExtendedCouponInfo> updatedEventCouponConditions;

        public WatcherUpdates(@Nullable List<ExtendedCouponInfo> updatedEventCouponData, @Nullable List<ExtendedCouponInfo> updatedEventCouponConditions) {
            this.updatedEventCouponData = updatedEventCouponData == null ? new ArrayList<ExtendedCouponInfo>() : updatedEventCouponData;
            this.updatedEventCouponConditions = updatedEventCouponConditions == null ? new ArrayList<ExtendedCouponInfo>() : updatedEventCouponConditions;
        }

        public WatcherUpdates() {
            this(null, null);
        }
    }

    /**
     * Changed coupons bucketed by event id; a map holds a key only for an event that got at least
     * one coupon.
     */
    private static class EventWatcherUpdates {

        @NonNull
        Map<Long, List<ExtendedCouponInfo>> updatedEventCouponData;

        @NonNull
        Map<Long, List<ExtendedCouponInfo>> updatedEventCouponConditions;

        public EventWatcherUpdates(@Nullable Map<Long, List<ExtendedCouponInfo>> updatedEventCouponData, @Nullable Map<Long, List<ExtendedCouponInfo>> updatedEventCouponConditions) {
            this.updatedEventCouponData = updatedEventCouponData == null ? new HashMap<Long, List<ExtendedCouponInfo>>() : updatedEventCouponData;
            this.updatedEventCouponConditions = updatedEventCouponConditions == null ? new HashMap<Long, List<ExtendedCouponInfo>>() : updatedEventCouponConditions;
        }

        public EventWatcherUpdates() {
            this(null, null);
        }
    }

    /**
     * Pairs the two zipped responses, or carries instead the failure that onErrorReturn caught.
     */
    private static class CompositeRequestResult {

        @Nullable
        HistoryCouponsResponse historyResponse;

        @Nullable
        CalculateConditionsResponse couponSellResponse;

        @Nullable
        Throwable exception;

        private CompositeRequestResult(@Nullable HistoryCouponsResponse historyResponse, @Nullable CalculateConditionsResponse couponSellResponse, @Nullable Throwable exception) {
            this.historyResponse = historyResponse;
            this.couponSellResponse = couponSellResponse;
            this.exception = exception;
        }

        CompositeRequestResult(@Nullable HistoryCouponsResponse historyResponse, @Nullable CalculateConditionsResponse couponSellResponse) {
            this(historyResponse, couponSellResponse, null);
        }

        CompositeRequestResult(@Nullable Throwable exception) {
            this(null, null, exception);
        }
    }
}

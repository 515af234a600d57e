/*
 * Builds a timer stream by zipping a finite range of indices with a millisecond interval, so each
 * interval tick releases the next index, scaled to elapsed milliseconds. Work is subscribed on the
 * computation scheduler and values are delivered on the Android main thread.
 */
package com.elsaren.util.rx;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxTimer {
    public static Observable<Long> create(final long tickPeriodRate, final long until) {
        // The index count is until / tickPeriodRate with integer division, so tickPeriodRate must
        // be nonzero. For example, 250 and 1000 give indices 0..3, which emit 0, 250, 500 and 750
        // at 250 ms steps. The stream completes when the range runs out, and the interval stops
        // with it.
        return Observable
                .zip(Observable.rangeLong(0, until / tickPeriodRate),
                        Observable.interval(tickPeriodRate, TimeUnit.MILLISECONDS),
                        new BiFunction<Long, Long, Long>() {
                            @Override
                            public Long apply(@NonNull Long iter,
                                              @NonNull Long interval) throws Exception {
                                return iter * tickPeriodRate;
                            }
                        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

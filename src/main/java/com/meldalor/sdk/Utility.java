/*
 * Converts money amounts between currencies using exchange rates cached in local storage. Utility
 * hands out CurrencyConverter instances, each bound to a cache lifetime (twelve hours by default)
 * and a flag for falling back to stale rates. At subscription time, convert() either uses the
 * cached rates or requests new ones if the cache is missing, disabled or expired. If that request
 * fails and the flag allows it, the expired cache is used instead. When either currency has no
 * rate, the conversion fails with CurrencyNotFound.
 */
package com.meldalor.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.deposit.model.CurrencyRate;
import com.meldalor.sdk.exception.CurrencyNotFound;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Utility {

    @NonNull
    private final FonProvider api;

    Utility(@NonNull FonProvider api) {
        this.api = api;
    }

    /**
     * 12 hours converted to seconds is 43200.
     */
    private static final long RATES_CACHE_SECONDS_DEFAULT = TimeUnit.SECONDS.convert(12, TimeUnit.HOURS);

    @NonNull
    public CurrencyConverter currencyConverter() {
        return currencyConverter(RATES_CACHE_SECONDS_DEFAULT, true);
    }

    @NonNull
    public CurrencyConverter currencyConverter(long ratesCacheSeconds, boolean useExpiredCacheOnRequestFail) {
        return new CurrencyConverter(ratesCacheSeconds, useExpiredCacheOnRequestFail);
    }

    /**
     * An inner, non-static class, so every converter reads rates through the FonProvider of the
     * Utility that created it.
     */
    public class CurrencyConverter {

        private final long cacheSeconds;
        private final boolean useExpiredCacheOnRequestFail;

        private CurrencyConverter(long cacheSeconds, boolean useExpiredCacheOnRequestFail) {
            this.cacheSeconds = cacheSeconds;
            this.useExpiredCacheOnRequestFail = useExpiredCacheOnRequestFail;
        }

        /**
         * Work happens in subscribeActual on the subscribing thread, and the blockingGet call
         * below blocks that thread for the whole rates request.
         */
        public Single<BigDecimal> convert(BigDecimal amount, Currency srcCurrency, Currency dstCurrency) {
            return new Single<BigDecimal>() {
                @Override
                protected void subscribeActual(SingleObserver<? super BigDecimal> observer) {
                    Map<String, CurrencyRate> currencyRates = api.local.currencyRates();
                    // The timestamp is in milliseconds and a negative value means none was stored.
                    // With cacheSeconds 60 and a timestamp of 1,000,000, the cache counts as fresh
                    // until currentTimeMillis exceeds 1,060,000.
                    long currencyRatesTimestamp = api.local.currencyRatesTimestamp();
                    // Cached rates are missing, disabled or expired: request fresh ones
                    if (currencyRates == null || currencyRatesTimestamp < 0 || cacheSeconds <= 0 || currencyRatesTimestamp + cacheSeconds * 1000 < api.local.currentTimeMillis()) {
                        try {
                            // The freshly fetched rates are used only for this conversion; this
                            // code does not write them back to local storage.
                            emit(observer, convert(amount, api.deposit().currencyRates().blockingGet(), srcCurrency, dstCurrency));
                        } catch (Exception e) {
                            // Falling back requires both a stored map and the flag; otherwise the
                            // original request error reaches the observer.
                            if (currencyRates == null || !useExpiredCacheOnRequestFail) {
                                observer.onError(e);
                            } else {
                                emit(observer, convert(amount, currencyRates, srcCurrency, dstCurrency));
                            }
                        }
                    } else {
                        emit(observer, convert(amount, currencyRates, srcCurrency, dstCurrency));
                    }
                }
            };
        }

        /**
         * A null result means a currency code was missing from the rates (or the map was null), so
         * it becomes CurrencyNotFound rather than a success.
         */
        private void emit(@NonNull SingleObserver<? super BigDecimal> observer, @Nullable BigDecimal converted) {
            if (converted == null) {
                observer.onError(new CurrencyNotFound());
            } else {
                observer.onSuccess(converted);
            }
        }

        @Nullable
        private BigDecimal convert(BigDecimal amount, Map<String, CurrencyRate> currencyRates, Currency srcCurrency, Currency dstCurrency) {
            BigDecimal result = null;
            if (currencyRates != null) {
                // Rates are keyed by the currency's ISO 4217 code. A key that is present but
                // mapped to null also yields null and therefore no result.
                CurrencyRate srcRate = currencyRates.containsKey(srcCurrency.getCurrencyCode()) ? currencyRates.get(srcCurrency.getCurrencyCode()) : null;
                CurrencyRate dstRate = currencyRates.containsKey(dstCurrency.getCurrencyCode()) ? currencyRates.get(dstCurrency.getCurrencyCode()) : null;
                if (srcRate != null && dstRate != null) {
                    // The amount is multiplied by the source rate and divided by the destination
                    // rate, with FLOOR rounding in both steps. For example, 100 at a source rate
                    // of 1 and a destination rate of 3 gives 33.33 at a destination scale of 2,
                    // because the division itself rounds to the destination scale.
                    result = amount
                            .multiply(new BigDecimal(srcRate.getRate()))
                            .divide(new BigDecimal(dstRate.getRate()), dstRate.getScale(), RoundingMode.FLOOR)
                            .setScale(dstRate.getScale(), RoundingMode.FLOOR);
                }
            }
            return result;
        }
    }
}

package com.meldalor.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * Errors 5, 7 and 17 make a call sign in again with the stored credentials and repeat itself, but
 * only when R.integer.auth_min_interval has passed since the last sign-in on the SDK's clock.
 */
public class SessionRenewalTest extends ProviderTestBase {

    @Before
    public void signInAndExpireTheSession() {
        signIn();
        backend.accounts().expireSessions();
    }

    @Test
    public void afterTheIntervalASessionErrorSignsInAgainAndRepeatsTheCall() {
        int interval = provider.context.getResources().getInteger(R.integer.auth_min_interval);
        provider.local().saveLastSignInTimestamp(provider.local().currentTimeMillis() - interval);

        provider.history().uncalculatedCoupons().blockingGet();

        assertEquals(2, backend.received("/session/login").size());
        assertEquals(2, backend.received("/coupon/getUncalculated").size());
    }

    @Test
    public void withinTheIntervalTheSessionErrorIsPassedOn() {
        assertEquals(17, provider.history().uncalculatedCoupons().blockingGet().getErrorCode());
        assertEquals(1, backend.received("/session/login").size());
        assertEquals(1, backend.received("/coupon/getUncalculated").size());
    }
}

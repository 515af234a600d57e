package com.meldalor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elsaren.MeldalorApplication;
import com.elsaren.backend.Accounts;
import com.elsaren.backend.StandInBackend;
import com.elsaren.util.AuthManager;
import com.meldalor.sdk.auth.response.AuthInfo;
import com.meldalor.sdk.bet.model.Coupon;
import com.meldalor.sdk.config.Config;
import com.meldalor.sdk.line.model.LineType;
import com.meldalor.sdk.line.model.Quote;
import com.meldalor.sdk.util.JsonSerializer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * Shared setup of the SDK tests: the stand-in backend, and the FonProvider that the manifest's
 * MeldalorApplication builds at start, prepared with the backend's config.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProviderTestBase {

    static final long CLIENT_ID = Accounts.DEFAULT_CLIENT_ID;
    static final String PASSWORD = Accounts.DEFAULT_PASSWORD;
    /** The app's config key (com.elsaren.util.EncryptionUtils); the stand-in serves its config with it. */
    static final byte[] CONFIG_KEY = "elsaren-config".getBytes(StandardCharsets.UTF_8);

    protected StandInBackend backend;
    protected Config config;
    protected FonProvider provider;

    @Before
    public void startBackendAndProvider() throws Exception {
        backend = new StandInBackend().start();
        config = JsonSerializer.deserialize(Config.class, backend.configJson(), null);
        provider = MeldalorApplication.getProvider();
        if (prepareProvider()) {
            provider.prepare(config).blockingGet();
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Whether the provider is prepared before each test. */
    protected boolean prepareProvider() {
        return true;
    }

    /** Signs in through the SDK, then keeps the account where the app reads it, as SignInFragment does. */
    protected AuthInfo signIn(long clientId, String password) {
        AuthInfo info = provider.auth().signIn(String.valueOf(clientId), password).blockingGet();
        AuthManager authManager = MeldalorApplication.getAuthManager();
        authManager.saveCredentials(clientId, password);
        authManager.saveSessionResponse(info);
        return info;
    }

    protected AuthInfo signIn() {
        return signIn(CLIENT_ID, PASSWORD);
    }

    /**
     * A single bet on the first quote of an upcoming event, built from what the line hands out. The
     * SDK's Coupon has no setter for its bets, so it is read from JSON.
     */
    protected Coupon singleBet(int eventId, double amount) {
        Quote quote = provider.lineMobile().quotes(LineType.UPCOMING, eventId).blockingGet().getSubcategories().get(0).getQuotes().get(0);
        return JsonSerializer.deserialize(Coupon.class, "{\"amount\":" + amount + ",\"bets\":[{\"eventId\":" + eventId
                + ",\"bet\":{\"quote\":" + JsonSerializer.serialize(quote) + "}}]}", null);
    }

    /**
     * The error a Single ends with. The SDK's Singles call no onSubscribe, which test() observers
     * report as an error of their own, so this blocks instead.
     */
    protected static Throwable errorOf(Single<?> single) {
        try {
            single.blockingGet();
        } catch (RuntimeException e) {
            // blockingGet wraps checked exceptions
            return e.getClass() == RuntimeException.class && e.getCause() != null ? e.getCause() : e;
        }
        throw new AssertionError("the Single succeeded");
    }

    /** Runs the main looper, where AndroidSchedulers.mainThread() posts, until the condition holds. */
    protected static void idleMainLooperUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

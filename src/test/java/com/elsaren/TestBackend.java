package com.elsaren;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsaren.backend.Accounts;
import com.elsaren.backend.StandInBackend;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.JSAgentSpiceService;
import com.elsaren.network.request.SessionLoginRequest;
import com.elsaren.util.AuthManager;
import com.elsaren.util.host_fetch.HostCatalog;
import com.google.gson.Gson;
import com.meldalor.sdk.config.Config;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the tests that run the app against the stand-in backend (stubs/backend): starts
 * it and stores its config through HostCatalog the way the app keeps a fetched config, which is
 * the setting that points every host of the app at this machine.
 */
public final class TestBackend {

    private static final long TIMEOUT_MS = 20000;

    private static final String BIND_REAL_SERVICES = "robolectric.bindRealServices";

    public final StandInBackend backend;
    private final String bindRealServices;

    private TestBackend(StandInBackend backend, String bindRealServices) {
        this.backend = backend;
        this.bindRealServices = bindRealServices;
    }

    /**
     * Starts the stand-in and stores its config, whose hosts are the given host names (default
     * 127.0.0.1). The test JVM resolves loopback names only (-Djdk.net.hosts.file, see the pom), so
     * that no other host that the code or its libraries name is looked up or called.
     */
    public static TestBackend start(String... hosts) throws IOException {
        assertNotNull("the test JVM must run with -Djdk.net.hosts.file (pom surefire argLine)",
                System.getProperty("jdk.net.hosts.file"));
        // SpiceManager and SplashActivity bind the app's own services: let Robolectric create them.
        String bindRealServices = System.setProperty(BIND_REAL_SERVICES, "true");
        enableClicks();
        newEventBus();
        newAnimationHandler();
        newLineManagers();
        TestBackend test = new TestBackend(new StandInBackend().start(), bindRealServices);
        HostCatalog catalog = MeldalorApplication.getHostCatalog();
        catalog.setConfig(new Gson().fromJson(test.backend.configJson(hosts), Config.class), 0);
        catalog.save();
        return test;
    }

    /**
     * ButterKnife's @OnClick handlers share one static flag that a click turns off until a post to
     * the main looper turns it on again; a test that ends right after a click would leave every
     * @OnClick of the next test dead.
     */
    private static void enableClicks() {
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * The animation library keeps its running animations and the handler that drives them per
     * thread, and tests share the main thread: an animation an earlier test left running (a
     * spinner) holds a handler of the looper before the reset, so no animation of this test would
     * ever advance. Each test starts with none.
     */
    private static void newAnimationHandler() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        ((ThreadLocal<?>) ReflectionHelpers.getStaticField(com.nineoldandroids.animation.ValueAnimator.class, "sAnimationHandler")).remove();
    }

    /**
     * The line managers are statics of the test JVM, one per line type: one an earlier test left
     * holds that test's line version, which this test's stand-in does not know, so its next update
     * would come as a whole new line in the middle of this test. Each test starts with none.
     */
    private static void newLineManagers() {
        ReflectionHelpers.setStaticField(com.elsaren.util.LineManager.class, "instances", null);
    }

    /**
     * The event bus is a static of the test JVM: screens an earlier test left running stay on it
     * and would take this test's events. Each test starts with a bus of its own.
     */
    private static void newEventBus() {
        try {
            java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        backend.stop();
        if (bindRealServices == null) {
            System.clearProperty(BIND_REAL_SERVICES);
        } else {
            System.setProperty(BIND_REAL_SERVICES, bindRealServices);
        }
    }

    /** Signs the stand-in's default client in as SignInFragment does, and returns the session. */
    public SessionLoginResponse signIn() throws SpiceException {
        Auth auth = new Auth(Accounts.DEFAULT_CLIENT_ID, Accounts.DEFAULT_PASSWORD);
        SessionLoginResponse response = execute(JSAgentSpiceService.class, new SessionLoginRequest(auth));
        AuthManager authManager = MeldalorApplication.getAuthManager();
        authManager.saveCredentials(auth.getClientCode(), auth.getPassword());
        authManager.saveSessionResponse(response);
        return response;
    }

    /**
     * Runs a request on a SpiceManager of the given service, started on the app context as the
     * app's screens do, and returns what its listener got (a failure is thrown).
     */
    public static <T> T execute(Class<? extends SpiceService> service, SpiceRequest<T> request) throws SpiceException {
        SpiceManager manager = new SpiceManager(service);
        manager.start(RuntimeEnvironment.getApplication());
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<SpiceException> failure = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        manager.execute(request, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                failure.set(e);
                done.set(true);
            }

            @Override
            public void onRequestSuccess(T response) {
                result.set(response);
                done.set(true);
            }
        });
        try {
            idleUntil(done::get);
        } finally {
            manager.shouldStop();
            ShadowLooper.idleMainLooper();
        }
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    /** Runs the main looper (services, AsyncTask results, listeners) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            try {
                TimeUnit.MILLISECONDS.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /** The texts of the shown TextViews under a view, in layout order: what the screen shows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /**
     * Taps a view as a user does. ButterKnife's click listeners drop every tap until the main
     * looper has run after the last one (a static flag, which a test that ends right after a tap
     * leaves set for the next): the flag is cleared first and the looper run after the tap.
     */
    public static void tap(View view) {
        enableClicks();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown TextView under a view whose text is the given one (with part, holds it), or null. */
    public static TextView find(View view, String text, boolean part) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (part ? shown.contains(text) : shown.equals(text)) return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text, part);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of the list that a view stands in. */
    public static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }
}

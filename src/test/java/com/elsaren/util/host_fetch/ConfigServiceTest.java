package com.elsaren.util.host_fetch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.elsaren.MeldalorApplication;
import com.elsaren.TestBackend;
import com.elsaren.backend.StandInBackend;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.SplashActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 2: the launch (SplashActivity) binds ConfigService, which fetches the config from the stored
 * config's config_url list, decrypts it and hands it back to be saved; when the fetch fails the
 * app starts with the stored config. Phones open LineActivity, tablets TabletBaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigServiceTest {

    private TestBackend test;
    private String stored;
    private String served;

    @Before
    public void setUp() throws Exception {
        // The stored config names the stand-in "localhost", the config it serves names it 127.0.0.1.
        test = TestBackend.start("localhost");
        stored = "http://localhost:" + test.backend.port();
        served = "http://127.0.0.1:" + test.backend.port();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void launchFetchesTheConfigAndSavesIt() {
        assertEquals(LineActivity.class.getName(), launch().getComponent().getClassName());

        assertEquals(1, test.backend.received(StandInBackend.CONFIG_PATH).size());
        assertEquals(served, MeldalorApplication.getHostCatalog().getUrl(HostCatalog.SERVER_MOBILE));
        // saved for the next start
        HostCatalog reloaded = new HostCatalog(RuntimeEnvironment.getApplication()
                .getSharedPreferences("HostCatalogSharedPreferences", Context.MODE_PRIVATE));
        assertEquals(served, reloaded.getUrl(HostCatalog.SERVER_JS));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void failedFetchStartsTheTabletWithTheStoredConfig() {
        test.backend.setFailure(StandInBackend.Failure.CLOSE);

        assertEquals(TabletBaseActivity.class.getName(), launch().getComponent().getClassName());

        assertEquals(stored, MeldalorApplication.getHostCatalog().getUrl(HostCatalog.SERVER_MOBILE));
    }

    /** Starts the splash and waits for the screen it opens. */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestBackend.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }
}

package com.elsaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.TestBackend;
import com.elsaren.backend.StandInBackend;
import com.elsaren.util.ApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job 3: the test API switch. Its launcher entry asks once whether to use the test API and goes on
 * to the splash; the config fetch then asks for the test config file, and the next start does not
 * ask again.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiSwitcherActivityTest {

    private TestBackend test;
    private Application app;
    private ProxySelector systemProxies;
    /** The URLs that the app's HTTP clients asked for: each is put to the proxy selector first. */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        systemProxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri.toString());
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(systemProxies);
        test.stop();
    }

    @Test
    public void asksOnceForTheTestApiWhoseConfigFileTheFetchThenAsksFor() {
        Intent entry = null;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
            if (ApiSwitcherActivity.class.getName().equals(info.activityInfo.name)) {
                entry = new Intent(Intent.ACTION_MAIN).setClassName(app, info.activityInfo.name);
            }
        }
        assertNotNull("the switch has a launcher entry", entry);

        ApiSwitcherActivity switcher = Robolectric.buildActivity(ApiSwitcherActivity.class, entry).setup().get();
        MaterialDialog question = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.getActionButton(DialogAction.POSITIVE).performClick();
        TestBackend.idleUntil(() -> shadowOf(switcher).peekNextStartedActivity() != null);
        Intent splash = shadowOf(switcher).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(switcher.isFinishing());

        // the stand-in's config_url fails, so the fetch goes on to the addresses the app names
        test.backend.setFailure(StandInBackend.Failure.CLOSE);
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        TestBackend.idleUntil(() -> shadowOf(splashActivity).peekNextStartedActivity() != null);
        // (the fetch's HTTP client puts only the host of each URL to the proxy selector)
        List<String> files = MeldalorApplication.getHostCatalog().spawnConfigUrls();
        assertFalse(files.isEmpty());
        for (String url : files) {
            assertTrue(url, url.endsWith("/config_test.json"));
            assertTrue(url, asked.contains(URI.create(url).resolve("/").toString()));
        }

        // the next start goes straight to the splash, and the choice is kept for it
        ApiSwitcherActivity again = Robolectric.buildActivity(ApiSwitcherActivity.class, entry).setup().get();
        assertEquals(question, ShadowDialog.getLatestDialog());
        assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        ApiManager stored = new ApiManager(app.getSharedPreferences("MeldalorTestApiSharedPreferences", Context.MODE_PRIVATE));
        assertFalse(stored.isFirstRun());
        assertTrue(stored.isTestApiRequired());
    }
}

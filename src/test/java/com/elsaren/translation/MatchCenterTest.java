package com.elsaren.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.MatchCenterFragment;
import com.elsaren.ui.view.ProxifiedWebView;
import com.elsaren.util.host_fetch.HostCatalog;
import com.google.gson.Gson;
import com.meldalor.sdk.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Job 13: the match center pages of an event's header. Signed in, the event screen asks the mobile
 * host for provider 6's translation, whose match center URLs become pages; a page loads its URL
 * and, when the load fails, tries it again through each proxy of the config in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchCenterTest {

    private static final int EVENT = 1001;
    private static final String KIND = "Football", TEAM = "Arsenal";

    private TestBackend test;
    private EventScreen screen;
    private String page;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        test.backend.line().setTranslationProviders(EVENT, 6);
        page = test.backend.baseUrl() + "/media/center/" + EVENT + ".html";
    }

    @After
    public void tearDown() {
        if (screen != null) screen.close();
        test.stop();
    }

    @Test
    public void pageLoadsItsUrlAndMovesToTheNextProxyWhenOneFails() throws Exception {
        test.signIn();
        // the first proxy's name does not resolve; the second is the stand-in
        useProxies("proxy-down.invalid", "127.0.0.1");
        ProxifiedWebView web = openMatchCenter();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // the direct load times out
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timed out", page);
        assertEquals("", body(load(web)));
        ShadowLooper.idleMainLooper();

        String html = body(load(web));
        assertTrue(html, html.contains("/media/center/" + EVENT + ".html"));
        assertEquals(1, test.backend.received("/media/center/" + EVENT + ".html").size());
        client.onPageFinished(web, page);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void whenEveryProxyFailsThePageGoesBackToTheDirectRoute() throws Exception {
        test.signIn();
        useProxies("proxy-down.invalid", "other-proxy-down.invalid");
        ProxifiedWebView web = openMatchCenter();

        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", page);
        assertEquals("", body(load(web)));
        ShadowLooper.idleMainLooper();
        assertEquals("", body(load(web)));
        ShadowLooper.idleMainLooper();

        // no proxy is set any more: the WebView loads the page itself
        assertNull(load(web));
        assertTrue(test.backend.received("/media/center/" + EVENT + ".html").isEmpty());
    }

    @Test
    public void aProxiedPageAnsweredNotModifiedIsHandedToTheWebView() throws Exception {
        test.signIn();
        useProxies("127.0.0.1");
        ProxifiedWebView web = openMatchCenter();
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timed out", page);

        // the WebView asks again for the page it has, which the proxied fetch answers 304
        assertEquals("", body(load(web, Collections.singletonMap("If-Modified-Since", "Mon, 01 Jan 2024 00:00:00 GMT"))));
        assertEquals(1, test.backend.received("/media/center/" + EVENT + ".html").size());
    }

    @Test
    public void signedOutTheMatchCenterPageOffersSignIn() throws Exception {
        screen = EventScreen.open(KIND, TEAM);
        screen.awaitHeaderPages(2);
        screen.swipeTo(1);
        MatchCenterFragment matchCenter = screen.find(MatchCenterFragment.class);
        assertEquals(MatchCenterFragment.LOGIN, matchCenter.getState());

        matchCenter.getView().findViewById(R.id.auth_button).performClick();
        Intent signIn = shadowOf(screen.activity()).getNextStartedActivity();
        assertEquals(LineActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("AuthRequest", false));
        assertTrue(test.backend.received("/getTranslationUrl").isEmpty());
    }

    /** Adds proxies to the stored config, on the stand-in's port, as a fetched config would. */
    private void useProxies(String... hosts) {
        test.backend.setProxies("http", hosts);
        HostCatalog catalog = MeldalorApplication.getHostCatalog();
        catalog.setConfig(new Gson().fromJson(test.backend.configJson(), Config.class), 0);
        catalog.save();
    }

    /** Opens the event and swipes to its match center page, once its URL has come. */
    private ProxifiedWebView openMatchCenter() throws Exception {
        screen = EventScreen.open(KIND, TEAM);
        TestBackend.idleUntil(() -> {
            MatchCenterFragment matchCenter = screen.find(MatchCenterFragment.class);
            return matchCenter != null && matchCenter.getView() != null
                    && matchCenter.getState() == MatchCenterFragment.MATCH_CENTER;
        });
        screen.swipeTo(1);
        return screen.find(MatchCenterFragment.class).getView().findViewById(R.id.web_view);
    }

    /**
     * What the WebView does with its page: it asks its client for the page first (a proxied page
     * is fetched there); null means it loads the page itself.
     */
    private WebResourceResponse load(ProxifiedWebView web) {
        return load(web, Collections.emptyMap());
    }

    private WebResourceResponse load(ProxifiedWebView web, Map<String, String> headers) {
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(shadowOf(web).getLastLoadedUrl());
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return headers;
            }
        });
    }

    private static String body(WebResourceResponse response) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

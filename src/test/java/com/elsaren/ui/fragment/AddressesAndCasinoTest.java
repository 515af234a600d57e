package com.elsaren.ui.fragment;

import static com.elsaren.TestBackend.idleUntil;
import static com.elsaren.TestBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.util.host_fetch.HostCatalog;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 38: the drawer's addresses item opens FlavorHelper.getAddressesFragment(), the page of the
 * config's addresses server; its casino item opens HostCatalog.getCasinoUrl() in a browser.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressesAndCasinoTest {

    private TestBackend test;
    private ActivityController<LineActivity> controller;
    private LineActivity line;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        controller = Robolectric.buildActivity(LineActivity.class).setup();
        line = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        test.stop();
    }

    @Test
    public void addressesOpenTheAddressesServersPage() {
        tap(line.findViewById(R.id.addresses));
        idleUntil(() -> current() instanceof AddressesFragment && current().getView() != null);

        WebView page = current().getView().findViewById(R.id.web_view);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(MeldalorApplication.getHostCatalog().getUrl(HostCatalog.SERVER_ADDRESSES), shadowOf(page).getLastLoadedUrl());
        assertEquals(test.backend.baseUrl(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theirPageLoadsAgainWhenTheyComeBackAfterTheScreenWasRebuiltBehindAnother() {
        tap(line.findViewById(R.id.addresses));
        idleUntil(() -> current() instanceof AddressesFragment && current().getView() != null);
        // a notification opens another screen over them, the phone turns, and back goes to them
        controller.newIntent(new Intent(line, LineActivity.class).putExtra("FragmentType", SignUpFragment.class.getCanonicalName()));
        idleUntil(() -> current() instanceof SignUpFragment);
        line = controller.recreate().get();
        line.onBackPressed();
        idleUntil(() -> current() instanceof AddressesFragment && current().getView() != null);

        WebView page = current().getView().findViewById(R.id.web_view);
        assertEquals(test.backend.baseUrl(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withoutAnAddressesServerTheyShowAnError() {
        com.meldalor.sdk.config.Config config = new Gson().fromJson(
                test.backend.configJson().replace("\"addresses\"", "\"unused\""), com.meldalor.sdk.config.Config.class);
        MeldalorApplication.getHostCatalog().setConfig(config, 0);

        tap(line.findViewById(R.id.addresses));
        idleUntil(() -> current() instanceof AddressesFragment && current().getView() != null);

        assertEquals(View.GONE, current().getView().findViewById(R.id.web_view).getVisibility());
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.request_result_container).getVisibility());
    }

    @Test
    public void theCasinoItemOpensTheConfigsCasinoInABrowser() {
        Fragment shown = current();

        tap(line.findViewById(R.id.casino));

        Intent opened = shadowOf(line).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(test.backend.baseUrl() + "/info/casino", opened.getDataString());
        // the app stays on its screen
        idleUntil(() -> true);
        assertEquals(shown, current());
    }

    private Fragment current() {
        return line.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}

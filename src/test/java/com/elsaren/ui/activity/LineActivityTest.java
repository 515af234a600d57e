package com.elsaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.ImageButton;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.fragment.AddressesFragment;
import com.elsaren.ui.fragment.AnnouncementFragment;
import com.elsaren.ui.fragment.CartFragment;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.ui.fragment.LineFragment;
import com.elsaren.ui.fragment.ResultsFragment;
import com.elsaren.ui.fragment.SignInFragment;
import com.elsaren.ui.fragment.SignUpFragment;
import com.elsaren.ui.fragment.SubscriptionFragment;
import com.elsaren.ui.fragment.TotoFragment;
import com.elsaren.ui.fragment.info.InfoMainFragment;
import com.elsaren.ui.fragment.stats.StatsSportKindsFragment;
import com.elsaren.ui.fragment.tickets.TicketDetailsFragment;
import com.elsaren.ui.view.MainMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Job 7: LineActivity, the phone's main screen. It opens on the live line; its side menu lists the
 * sections and opens each one in the container; extras of the intent that starts it pick the section.
 */
@RunWith(RobolectricTestRunner.class)
public class LineActivityTest {

    private TestBackend test;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void opensOnTheLiveLineAndTheDrawerSwitchesToTheLine() {
        LineActivity activity = Robolectric.buildActivity(LineActivity.class).setup().get();
        assertEquals("live_line", shown(activity).getArguments().getString("LineType"));
        TestBackend.idleUntil(() -> TestBackend.texts(activity.findViewById(R.id.container)).contains("Football"));

        Toolbar toolbar = activity.getCountdownToolbar().getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        slide(activity);
        assertTrue(activity.getDrawer().isDrawerOpen(Gravity.LEFT));
        List<String> drawer = TestBackend.texts(activity.findViewById(R.id.main_menu));
        assertTrue(drawer.toString(), drawer.containsAll(Arrays.asList("Sign in", "Registration", "Live", "Line",
                "Announcements", "Toto", "Subscriptions", "Results", "Statistics", "Cart", "Casino", "Info", "Addresses")));

        activity.findViewById(R.id.line).performClick();
        slide(activity);
        assertFalse(activity.getDrawer().isDrawerOpen(Gravity.LEFT));
        assertEquals("full_line", shown(activity).getArguments().getString("LineType"));
        TestBackend.idleUntil(() -> TestBackend.texts(activity.findViewById(R.id.container)).contains("Basketball"));
    }

    @Test
    public void drawerItemsOpenTheirSections() throws Exception {
        // (created only: most sections are other jobs' screens, so they are not run here; the items
        // are picked as their taps do, since ButterKnife drops taps on views not yet on screen)
        LineActivity activity = Robolectric.buildActivity(LineActivity.class).create().get();
        MainMenu menu = activity.findViewById(R.id.main_menu);
        int[] items = {R.id.live, R.id.live_announcement, R.id.toto, R.id.subscriptions, R.id.results, R.id.stats,
                R.id.cart, R.id.info, R.id.addresses, R.id.header, R.id.registration};
        Class<?>[] sections = {LineFragment.class, AnnouncementFragment.class, TotoFragment.class, SubscriptionFragment.class,
                ResultsFragment.class, StatsSportKindsFragment.class, CartFragment.class, InfoMainFragment.class, AddressesFragment.class,
                SignInFragment.class, SignUpFragment.class};
        for (int i = 0; i < items.length; i++) {
            menu.onSideMenuClick(items[i]);
            assertEquals(sections[i], shown(activity).getClass());
        }

        menu.onSideMenuClick(R.id.casino);
        Intent casino = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, casino.getAction());
        assertEquals(test.backend.baseUrl() + "/info/casino", casino.getDataString());

        // signed in, the header opens the profile and registration opens nothing
        test.signIn();
        menu.onSideMenuClick(R.id.header);
        assertEquals(ClientOperationsFragment.class, shown(activity).getClass());
        menu.onSideMenuClick(R.id.registration);
        assertEquals(ClientOperationsFragment.class, shown(activity).getClass());
    }

    @Test
    public void intentExtrasPickTheSection() {
        Intent drawerItem = new Intent().putExtra("DrawerItemClicked", R.id.line);
        LineActivity activity = Robolectric.buildActivity(LineActivity.class, drawerItem).setup().get();
        assertEquals("full_line", shown(activity).getArguments().getString("LineType"));

        // (created only: the screen named is another job's)
        Intent fragmentType = new Intent().putExtra("FragmentType", SignUpFragment.class.getCanonicalName());
        assertEquals(SignUpFragment.class, shown(Robolectric.buildActivity(LineActivity.class, fragmentType).create().get()).getClass());

        // an unknown name and a ticket without its id fall back to the live line
        for (String name : new String[]{"Unknown", TicketDetailsFragment.class.getCanonicalName()}) {
            LineActivity fallback = Robolectric.buildActivity(LineActivity.class,
                    new Intent().putExtra("FragmentType", name)).setup().get();
            assertEquals("live_line", shown(fallback).getArguments().getString("LineType"));
        }

        // a new intent with an action leaves the shown section alone, one without it is routed
        ActivityController<LineActivity> running = Robolectric.buildActivity(LineActivity.class).setup();
        running.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("DrawerItemClicked", R.id.line));
        assertEquals("live_line", shown(running.get()).getArguments().getString("LineType"));
        running.newIntent(new Intent().putExtra("DrawerItemClicked", R.id.line));
        assertEquals("full_line", shown(running.get()).getArguments().getString("LineType"));
    }

    /** Runs the drawer's slide for a second, as the frames drawn meanwhile would. */
    private static void slide(LineActivity activity) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getDrawer().computeScroll();
        }
    }

    private static Fragment shown(LineActivity activity) {
        // (idling also lets the next click through: ButterKnife drops clicks until a frame passed)
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}

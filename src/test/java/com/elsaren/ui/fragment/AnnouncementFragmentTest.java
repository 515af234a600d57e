package com.elsaren.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.StandInBackend;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Job 9: the live announcements, opened from the side menu: the live events still to come, which
 * the sport-kind picker (the announcement rows of the sport kinds) narrows.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementFragmentTest {

    private TestBackend test;
    private LineActivity activity;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        activity = Robolectric.buildActivity(LineActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void listsTheAnnouncementsAndNarrowsThemBySportKind() {
        activity.findViewById(R.id.live_announcement).performClick();
        waitFor("Dynamo - Spartak");
        assertTrue(shown().contains("Liverpool - Everton"));
        assertFalse(shown().contains("Tottenham - Fulham"));

        shadowOf(activity).clickMenuItem(R.id.item_goto_selection);
        waitFor("Hockey");
        assertEquals(Arrays.asList("Football", "Hockey"), shown());
        tap("Hockey");
        waitFor("Dynamo - Spartak");
        assertFalse(shown().contains("Liverpool - Everton"));
    }

    @Test
    public void thePickerCancelsBackToTheListAndAFailedLoadIsShown() {
        activity.onSideMenuItemClick(R.id.live_announcement);
        waitFor("Liverpool - Everton");
        shadowOf(activity).clickMenuItem(R.id.item_goto_selection);
        waitFor("Hockey");
        shadowOf(activity).clickMenuItem(R.id.item_goto_overview);
        waitFor("Dynamo - Spartak");
        assertTrue(shown().contains("Liverpool - Everton"));

        test.backend.setFailure(StandInBackend.Failure.HTTP_500);
        activity.onSideMenuItemClick(R.id.live_announcement);
        waitFor(activity.getString(R.string.error_ServerError));
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void onATabletThePickerLeftWithoutAChoiceKeepsTheListsFilter() {
        TabletBaseActivity tablet = Robolectric.setupActivity(TabletBaseActivity.class);
        tablet.onSideMenuItemClick(R.id.live_announcement);
        View container = tablet.findViewById(R.id.container);
        TestBackend.idleUntil(() -> TestBackend.texts(container).contains("Liverpool - Everton"));
        tablet.findViewById(R.id.item_goto_selection).performClick();
        TestBackend.idleUntil(() -> TestBackend.texts(container).contains("Hockey"));
        TestBackend.rowOf(TestBackend.find(container, "Hockey", false)).performClick();
        TestBackend.idleUntil(() -> TestBackend.texts(container).contains("Dynamo - Spartak"));

        // the picker again, and back to the list without a choice
        tablet.findViewById(R.id.item_goto_selection).performClick();
        TestBackend.idleUntil(() -> TestBackend.texts(container).contains("Hockey"));
        tablet.findViewById(R.id.item_goto_overview).performClick();
        TestBackend.idleUntil(() -> TestBackend.texts(container).contains("Dynamo - Spartak"));
        assertFalse(TestBackend.texts(container).contains("Liverpool - Everton"));
    }

    private List<String> shown() {
        return TestBackend.texts(activity.findViewById(R.id.container));
    }

    private void waitFor(String text) {
        try {
            TestBackend.idleUntil(() -> String.join("\n", shown()).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + shown(), e);
        }
    }

    private void tap(String text) {
        View view = TestBackend.rowOf(TestBackend.find(activity.findViewById(R.id.container), text, false));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

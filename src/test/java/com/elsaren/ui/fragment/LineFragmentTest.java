package com.elsaren.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.StandInBackend;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Job 8: browsing the line on LineActivity. The live line goes from sport kinds to their events
 * and filters by broadcast; the full line goes from sport kinds to sports to events and filters by
 * time. The tabs are the filters; a countdown refreshes the shown level; a failing host is left for
 * the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class LineFragmentTest {

    // tabs: live ALL, VIDEO, AUDIO, MATCH CENTER; full line All, 2 days, 1 day, 12, 6, 4, 2, 1 hours
    private static final int VIDEO = 1, AUDIO = 2, SIX_HOURS = 4, FOUR_HOURS = 5;

    private TestBackend test;
    private LineActivity activity;

    @After
    public void tearDown() throws Exception {
        test.stop();
        // LineFragment keeps the last tab picked in a static field, for the next LineFragment to
        // open on: the next test starts on the first tab, as a new process does.
        Field lastPosition = LineFragment.class.getDeclaredField("lastPosition");
        lastPosition.setAccessible(true);
        lastPosition.setInt(null, 0);
    }

    @Test
    public void liveLineGoesFromSportKindsToEventsAndFiltersByBroadcast() throws Exception {
        open();
        assertEquals(Arrays.asList("Football", "Hockey"), shown());
        tab(AUDIO);
        assertEquals(Arrays.asList("Football"), shown());
        tab(0);

        tap("Football");
        waitFor("Barcelona - Sevilla");
        assertTrue(shown().contains("Arsenal - Chelsea"));
        assertFalse(shown().contains("CSKA - SKA"));
        tab(VIDEO);
        assertTrue(shown().contains("Arsenal - Chelsea"));
        assertFalse(shown().contains("Barcelona - Sevilla"));
    }

    @Test
    public void fullLineGoesFromSportKindsToSportsToEventsAndFiltersByTime() throws Exception {
        open();
        activity.onSideMenuItemClick(R.id.line);
        waitFor("Basketball");
        assertTrue(shown().containsAll(Arrays.asList("Football", "Hockey", "Basketball")));
        tab(SIX_HOURS);
        assertTrue(shown().containsAll(Arrays.asList("Football", "Hockey")));
        assertFalse(shown().contains("Basketball"));
        tab(0);

        tap("Football");
        waitFor("Spain. La Liga");
        assertTrue(shown().contains("England. Premier League"));
        tap("England. Premier League");
        waitFor("Tottenham - Fulham");
        assertTrue(shown().contains("Liverpool - Everton"));
        assertFalse(shown().contains("Valencia - Getafe"));
        tab(FOUR_HOURS);
        assertTrue(shown().contains("Liverpool - Everton"));
        assertFalse(shown().contains("Tottenham - Fulham"));

        // back on the sports, the filter picked stays
        activity.onBackPressed();
        waitFor("England. Premier League");
        assertFalse(shown().contains("Spain. La Liga"));
    }

    @Test
    public void countdownRefreshesTheShownLevel() throws Exception {
        open();
        tap("Football");
        waitFor("1:0");
        test.backend.line().setScore(1001, "2:0", false);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.UPD_LIVE_DEFAULT));
        waitFor("2:0");
    }

    @Test
    public void aRiseInAGroupOfTheEventsQuotesIsMarked() throws Exception {
        open();
        test.backend.line().addGroupHeader(1001, 1, "Full time");
        tap("Football");
        waitFor("Full time");
        test.backend.line().setQuote(1001, 921, 2.99);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.UPD_LIVE_DEFAULT));
        waitFor("2.99");
        // the quote's cell: its background under the name and the value
        View cell = (View) TestBackend.find(activity.findViewById(R.id.container), "2.99", false).getParent().getParent();
        assertEquals(0.2f, ((ViewGroup) cell).getChildAt(0).getAlpha(), 0.001f);
    }

    @Test
    public void aFailingHostIsLeftForTheNextOne() throws Exception {
        test = TestBackend.start("localhost", "127.0.0.1");
        test.backend.setFailure("localhost", StandInBackend.Failure.CLOSE);
        activity = Robolectric.buildActivity(LineActivity.class).setup().get();
        waitFor("Hockey");

        // with no host left the error is shown
        test.backend.setFailure(StandInBackend.Failure.HTTP_500);
        activity.onSideMenuItemClick(R.id.line);
        waitFor(activity.getString(R.string.error_ServerError));
    }

    private void open() throws Exception {
        test = TestBackend.start();
        activity = Robolectric.buildActivity(LineActivity.class).setup().get();
        waitFor("Hockey");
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

    /** Picks a filter tab, as its tap does, and lets the list filter. */
    private void tab(int index) {
        activity.getTabLayout().getTabAt(index).select();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /** Taps the list row that shows the text. */
    private void tap(String text) {
        View view = TestBackend.rowOf(TestBackend.find(activity.findViewById(R.id.container), text, false));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

package com.elsaren.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.model.line.Event;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.tablet.LineAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Job 40 after the start: the tablet line follows the stand-in's versioned updates, and its
 * translation filter tabs and favourites navigator item narrow it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletLineUpdateTest {

    /** The stand-in's factor of the home win, shown in the line's main quotes. */
    private static final int WIN1 = 921;

    private TestBackend test;
    private TabletBaseActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        activity = Robolectric.setupActivity(TabletBaseActivity.class);
        list = TabletLineTest.list(activity);
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void aLaterUpdateFromTheStandInChangesAQuoteOnTheFilteredLine() {
        String before = String.format(Locale.US, "%.2f", test.backend.line().quote(1001, WIN1));
        TestBackend.idleUntil(() -> TestBackend.texts(list).contains(before));
        ((TabLayout) activity.findViewById(R.id.tab_pane)).getTabAt(1).select();
        TestBackend.idleUntil(() -> shown().equals(Arrays.asList(1001, 2001)));

        test.backend.line().setQuote(1001, WIN1, 7.77);
        // The line asks for the changes since its version once its update interval has run out,
        // and applies them to the list it shows.
        TestBackend.idleUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return TestBackend.texts(list).contains("7.77");
        });
        assertFalse(TestBackend.texts(list).contains(before));
        assertEquals(Arrays.asList(1001, 2001), shown());
    }

    @Test
    public void theTranslationAndFavouritesFiltersNarrowTheLine() {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_pane);
        // the stand-in's live events: 1001 video and match center, 1002 radio, 2001 video
        tabs.getTabAt(2).select();
        TestBackend.idleUntil(() -> shown().equals(Arrays.asList(1002)));
        tabs.getTabAt(3).select();
        TestBackend.idleUntil(() -> shown().equals(Arrays.asList(1001)));
        tabs.getTabAt(1).select();
        TestBackend.idleUntil(() -> shown().equals(Arrays.asList(1001, 2001)));
        tabs.getTabAt(0).select();
        TestBackend.idleUntil(() -> shown().equals(test.backend.line().eventIds(true)));

        // A starred event gets the favourites item into the navigator, which shows it alone.
        TestBackend.tap(row(2001).findViewById(R.id.add_to_favorites_btn_container));
        TestBackend.idleUntil(() -> activity.getCollapsedNavigatorView().findItem(-2) != null);
        TestBackend.tap(activity.getCollapsedNavigatorView().findItem(-2));
        TestBackend.idleUntil(() -> shown().equals(Arrays.asList(2001)));
    }

    private android.view.View row(int eventId) {
        LineAdapter adapter = (LineAdapter) list.getAdapter();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            if (adapter.getEvents().get(position).getId() == eventId) return list.getChildAt(i);
        }
        throw new AssertionError("no row of event " + eventId);
    }

    private List<Integer> shown() {
        ShadowLooper.idleMainLooper();
        List<Integer> ids = new ArrayList<>();
        for (Event event : ((LineAdapter) list.getAdapter()).getEvents()) ids.add(event.getId());
        return ids;
    }
}

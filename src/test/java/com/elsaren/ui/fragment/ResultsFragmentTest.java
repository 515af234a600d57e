package com.elsaren.ui.fragment;

import static com.elsaren.TestBackend.idleUntil;
import static com.elsaren.TestBackend.texts;
import static com.elsaren.TestBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.StandInBackend;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.adapter.EventsAdapter;
import com.elsaren.ui.adapter.SportKindsAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Job 35: the drawer's results item opens ResultsFragment, which lists the stand-in's finished
 * events (ResultsRequest, mobile /showResults); its sport kind picker narrows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ResultsFragmentTest {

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
    public void resultsShowTheFinishedEventsAndASportKindNarrowsThem() {
        tap(line.findViewById(R.id.results));
        RecyclerView list = shownList(EventsAdapter.class);
        List<String> shown = texts(list);
        // the finished events with their final scores, under their championships
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("2:1", "3:4", "101:99", "KHL", "NBA")));
        assertEquals(1, test.backend.received("/showResults").size());

        shadowOf(line).clickMenuItem(R.id.item_goto_selection);
        RecyclerView kinds = shownList(SportKindsAdapter.class);
        assertEquals(Arrays.asList("Football", "Hockey", "Basketball"), texts(kinds));
        tap(rowWithText(kinds, "Hockey"));

        shown = texts(shownList(EventsAdapter.class));
        assertTrue(shown.toString(), shown.contains("3:4"));
        assertFalse(shown.toString(), shown.contains("2:1") || shown.contains("101:99"));
    }

    @Test
    public void aServerErrorShowsInPlaceOfTheResults() {
        test.backend.setFailure(StandInBackend.Failure.HTTP_500);

        tap(line.findViewById(R.id.results));
        View fragment = current().getView();
        idleUntil(() -> fragment.findViewById(R.id.request_result_container).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, fragment.findViewById(R.id.list).getVisibility());
        assertEquals(line.getString(R.string.error_ServerError), texts(fragment.findViewById(R.id.overlay)).get(0));
    }

    private Fragment current() {
        return line.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for the shown results screen's list to hold laid-out rows of the given adapter. */
    private RecyclerView shownList(Class<?> adapter) {
        idleUntil(() -> {
            Fragment fragment = current();
            if (!(fragment instanceof ResultsFragment) || fragment.getView() == null) return false;
            RecyclerView list = fragment.getView().findViewById(R.id.list);
            return adapter.isInstance(list.getAdapter()) && list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
        });
        return current().getView().findViewById(R.id.list);
    }

    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }
}

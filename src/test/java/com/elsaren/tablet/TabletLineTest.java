package com.elsaren.tablet;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.model.line.Event;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.tablet.LineAdapter;
import com.elsaren.ui.fragment.tablet.LineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 40: on a tablet-sized screen TabletBaseActivity opens the live line (tablet LineFragment,
 * whose LineManager loads the stand-in's catalog and line) in its main pane.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class TabletLineTest {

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
    public void theTabletStartsOnTheStandInsLiveLine() {
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        TestBackend.idleUntil(() -> list(activity).getAdapter() != null);

        List<Integer> shown = new ArrayList<>();
        for (Event event : ((LineAdapter) list(activity).getAdapter()).getEvents()) {
            shown.add(event.getId());
        }
        assertEquals(test.backend.line().eventIds(true), shown);
    }

    static RecyclerView list(TabletBaseActivity activity) {
        LineFragment line = (LineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return (RecyclerView) line.getView().findViewById(R.id.list);
    }
}

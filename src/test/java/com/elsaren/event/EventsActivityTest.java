package com.elsaren.event;

import static com.elsaren.event.EventScreen.page;
import static com.elsaren.event.EventScreen.texts;
import static com.elsaren.event.EventScreen.value;
import static com.elsaren.event.EventScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.model.line.Event;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.util.Constants;
import com.squeezymo.slider.Slider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Job 10: an event row of the line opens EventsActivity on that event, with the stand-in's quotes
 * for it under the event's header; the slider pages to the next event of the list. Then the rules
 * it rests on: the quotes are asked again on a timer (a rise is marked), and an event the server
 * no longer has shows the server's message and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

    private static final int WIN1 = 921;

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
    public void anEventRowOpensItsQuotesAndTheSliderPagesToTheNextEvent() {
        Intent intent = EventScreen.tapEvent(EventScreen.openLiveLine(), "Football", "Arsenal");
        assertEquals(EventsActivity.class.getName(), intent.getComponent().getClassName());

        EventsActivity events = EventScreen.start(intent);
        View arsenal = page(events).getView();
        waitFor(arsenal, "Chelsea");
        assertTrue(texts(arsenal).contains("England. Premier League"));
        assertTrue(texts(arsenal).contains(value(test.backend.line().quote(1001, WIN1))));

        slideRight(events.findViewById(R.id.slider));

        assertEquals(1, ((ViewPager) events.findViewById(R.id.pager)).getCurrentItem());
        View barcelona = page(events).getView();
        waitFor(barcelona, "Sevilla");
        waitFor(barcelona, value(test.backend.line().quote(1002, WIN1)));
    }

    @Test
    public void theQuotesRefreshOnTheTimerAndMarkARise() throws Exception {
        EventsActivity events = EventScreen.start(EventScreen.eventIntent(EventScreen.liveEvents(101), 0));
        View page = page(events).getView();
        int asked = test.backend.received("/line/mobile/showQuotes").size();
        test.backend.line().setQuote(1001, WIN1, 2.55);

        EventScreen.idle(Duration.ofMillis(Constants.UPD_LIVE_DEFAULT));
        waitFor(page, "2.55");
        assertEquals(asked + 1, test.backend.received("/line/mobile/showQuotes").size());
        TextView win1 = page.findViewById(R.id.quote_1);
        assertEquals(ContextCompat.getColor(events, R.color.quote_up), win1.getCurrentTextColor());
    }

    @Test
    public void anEventThatLeftTheLineShowsTheServersMessageAndCloses() throws Exception {
        List<Event> list = EventScreen.liveEvents(101);
        test.backend.line().setScore(1001, "2:1", true);
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, EventScreen.eventIntent(list, 0)).setup().get();

        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().contains("1001 is not on the line"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        EventScreen.idle();
        assertTrue(events.isFinishing());
    }

    @Test
    public void aScoreWithNothingAfterTheColonShowsTheFirstTeamsGoals() throws Exception {
        test.backend.line().setScore(1001, "1:", false);
        EventsActivity events = EventScreen.start(EventScreen.eventIntent(EventScreen.liveEvents(101), 0));

        TextView first = page(events).getView().findViewById(R.id.first_team_score);
        assertEquals("1", first.getText().toString());
        assertEquals(View.VISIBLE, first.getVisibility());
    }

    @Test
    public void aPushedEventOpensAloneAfterTheLineScreenWentToTheBackground() throws Exception {
        Intent fromLine = EventScreen.tapEvent(EventScreen.openLiveLine(), "Football", "Arsenal");
        ActivityController<EventsActivity> line = Robolectric.buildActivity(EventsActivity.class, fromLine).setup();
        line.pause().stop().saveInstanceState(new Bundle());

        Event cska = EventScreen.liveEvents(201).get(0);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class);
        push.putExtra("LineType", "live_line");
        push.putExtra("Event", cska);
        push.putExtra("Source", 4);
        EventsActivity events = EventScreen.start(push);

        assertEquals(1, ((ViewPager) events.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(cska.getId(), page(events).getEvent().getId());
    }

    /** Pulls the slider's thumb from the middle to its right end and lets it go. */
    private static void slideRight(Slider slider) {
        float y = slider.getHeight() / 2f, middle = slider.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, middle, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
        EventScreen.idle();
    }
}

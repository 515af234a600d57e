package com.elsaren.event;

import static com.elsaren.event.EventScreen.page;
import static com.elsaren.event.EventScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.model.line.Event;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.util.Constants;
import com.elsaren.util.SubscriptionManager;
import com.elsaren.util.push.SubscriptionService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Jobs 14 and 15: pulling down the event screen's subscription area and picking "event" subscribes
 * the device to the event at the stand-in (mobile /subscribe); the drawer's subscriptions list
 * then shows the event with the score /checkScore gives. Then the rules they rest on: a subscribed
 * event's area offers only unsubscribing (mobile /unsubscribe); the list asks for scores every 5 s
 * and drops finished events; a swiped row is unsubscribed through SubscriptionService once its undo
 * bar has gone.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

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
    public void subscribingFromThePullDownAreaSendsItAndTheListShowsTheScore() {
        LineActivity line = EventScreen.openLiveLine();
        EventsActivity events = EventScreen.start(EventScreen.tapEvent(line, "Football", "Arsenal"));

        View area = page(events).getView().findViewById(R.id.subscription_area);
        pullDown(events);
        area.findViewById(R.id.event_subscription).performClick();
        TestBackend.idleUntil(() -> MeldalorApplication.getSubscriptionManager().getItem(1001) != null);

        assertEquals(1, test.backend.received("/subscribe").size());
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(test.backend.support().subscriptions().contains(token + " null 1001"));

        test.backend.line().setScore(1001, "2:0", false);
        line.findViewById(R.id.subscriptions).performClick();
        View list = line.findViewById(R.id.container);
        waitFor(list, "Arsenal");
        waitFor(list, "2:0");
        assertEquals(1, test.backend.received("/checkScore").size());
    }

    @Test
    public void theAreaOfASubscribedEventOffersUnsubscribe() throws Exception {
        List<Event> list = EventScreen.liveEvents(101);
        MeldalorApplication.getSubscriptionManager().addItem(new SubscriptionManager.Item(list.get(0)));
        EventsActivity events = EventScreen.start(EventScreen.eventIntent(list, 0));

        pullDown(events);
        View area = page(events).getView().findViewById(R.id.subscription_area);
        // subscribing again is not offered
        assertFalse(area.findViewById(R.id.event_subscription).hasOnClickListeners());
        area.findViewById(R.id.cancel_action).performClick();

        TestBackend.idleUntil(() -> MeldalorApplication.getSubscriptionManager().getItem(1001) == null);
        assertEquals(1, test.backend.received("/unsubscribe").size());
    }

    @Test
    public void theListPollsEveryFiveSecondsAndDropsFinishedEvents() throws Exception {
        subscribe(EventScreen.liveEvents(101).get(0), EventScreen.liveEvents(201).get(0));
        LineActivity line = EventScreen.openLiveLine();
        line.findViewById(R.id.subscriptions).performClick();
        View list = line.findViewById(R.id.container);
        waitFor(list, "CSKA");
        waitFor(list, "1:0");

        test.backend.line().setScore(1001, "2:0", false);
        test.backend.line().setScore(2001, "0:2", true);
        EventScreen.idle(Duration.ofMillis(Constants.UPD_SUBSCRIPTIONS_DEFAULT));
        waitFor(list, "2:0");
        assertEquals(2, test.backend.received("/checkScore").size());
        assertNull(TestBackend.find(list, "CSKA", true));
        assertNull(MeldalorApplication.getSubscriptionManager().getItem(2001));
    }

    @Test
    public void aSwipedSubscriptionIsCancelledThroughSubscriptionService() throws Exception {
        subscribe(EventScreen.liveEvents(101).get(0));
        LineActivity line = EventScreen.openLiveLine();
        line.findViewById(R.id.subscriptions).performClick();
        View list = line.findViewById(R.id.container);
        waitFor(list, "Arsenal");

        swipeLeft(list, "Arsenal");
        assertNull(TestBackend.find(list, "Arsenal", true));
        // the undo bar goes by, then the unsubscription is handed to the service
        EventScreen.idle(Duration.ofSeconds(5));
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("SubscriptionService is not started", started);
        } while (!SubscriptionService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(SubscriptionService.class, started).create().startCommand(0, 1);
        TestBackend.idleUntil(() -> test.backend.received("/unsubscribe").size() == 1);
        assertNull(MeldalorApplication.getSubscriptionManager().getItem(1001));
    }

    @Test
    public void aSubscriptionTheServerNoLongerReportsIsStillListed() throws Exception {
        Event gone = EventScreen.liveEvents(101).get(0);
        gone.setId(9999);
        subscribe(gone);
        LineActivity line = EventScreen.openLiveLine();
        line.findViewById(R.id.subscriptions).performClick();

        waitFor(line.findViewById(R.id.container), "Arsenal");
        assertEquals(1, test.backend.received("/checkScore").size());
    }

    private static void subscribe(Event... events) {
        for (Event event : events) {
            MeldalorApplication.getSubscriptionManager().addItem(new SubscriptionManager.Item(event));
        }
    }

    /** Swipes the row that shows the text to the left, past the dismiss threshold. */
    private static void swipeLeft(View root, String text) {
        View row = TestBackend.find(root, text, true);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        RecyclerView recycler = (RecyclerView) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f, x = row.getRight() - 10;
        long down = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, 0, y, 0));
        EventScreen.idle(Duration.ofMillis(500));
    }

    /** Drags a finger down the event's header, as a user opens the subscription area. */
    static void pullDown(EventsActivity events) {
        long down = SystemClock.uptimeMillis();
        events.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 100, 0));
        events.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 160, 250, 0));
        events.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, 160, 400, 0));
        // the options slide out, then take taps
        EventScreen.idle(Duration.ofSeconds(1));
        assertNotNull(page(events).getView().findViewById(R.id.event_subscription));
    }
}

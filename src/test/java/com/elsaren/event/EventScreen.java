package com.elsaren.event;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.model.line.Event;
import com.elsaren.network.JSAgentLineSpiceService;
import com.elsaren.network.request.EventsJsRequest;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.fragment.EventFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * What the event-screen tests do as a user: open the live line, tap a sport kind and an event row,
 * start the event screen that the tap asks for, find and tap what a screen shows.
 */
final class EventScreen {

    private EventScreen() {
    }

    /** Opens the main screen (the live line) and waits for its sport kinds. */
    static LineActivity openLiveLine() {
        LineActivity line = Robolectric.buildActivity(LineActivity.class).setup().get();
        waitFor(line.findViewById(R.id.container), "Football");
        return line;
    }

    /** Taps the sport kind, then the event row that names the team; returns the screen asked for. */
    static Intent tapEvent(LineActivity line, String sportKind, String team) {
        View container = line.findViewById(R.id.container);
        tapRow(container, sportKind);
        waitFor(container, team);
        tapRow(container, team);
        Intent intent = shadowOf(line).getNextStartedActivity();
        assertNotNull("the tap opens no screen", intent);
        return intent;
    }

    /** The live events of a sport as the line lists them (stand-in sports: 101 EPL, 201 KHL). */
    static List<Event> liveEvents(int sportId) throws Exception {
        return TestBackend.execute(JSAgentLineSpiceService.class,
                new EventsJsRequest("live_line", Collections.singletonList(sportId))).getEvents();
    }

    /** The intent an event row of the live line makes (EventViewHolder), the list handed along. */
    static Intent eventIntent(List<Event> list, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class);
        intent.putExtra("LineType", "live_line");
        intent.putExtra("EventType", LineAdapter.Type.LINE_LIVE);
        intent.putExtra("Event", list.get(index));
        intent.putExtra("Source", EventFragment.FROM_EVENTS);
        MeldalorApplication.setExchangeData(new ArrayList<>(list));
        return intent;
    }

    /** Opens the event screen that the line asked for and waits for its quotes. */
    static EventsActivity start(Intent intent) {
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        TestBackend.idleUntil(() -> quotesShown(events));
        return events;
    }

    /** The event page shown: the pager's primary page. */
    static EventFragment page(EventsActivity events) {
        for (Fragment fragment : events.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EventFragment && fragment.getUserVisibleHint()) {
                return (EventFragment) fragment;
            }
        }
        throw new AssertionError("no event page is shown");
    }

    static boolean quotesShown(EventsActivity events) {
        View page = page(events).getView();
        if (page == null) return false;
        RecyclerView quotes = page.findViewById(R.id.quotes_list);
        return quotes.getVisibility() == View.VISIBLE && quotes.getChildCount() > 0;
    }

    /** A quote's value as the stand-in gives it and the app shows it. */
    static String value(double quote) {
        return String.format(Locale.US, "%.2f", quote);
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    static void waitFor(View view, String text) {
        try {
            TestBackend.idleUntil(() -> TestBackend.find(view, text, true) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + texts(view), e);
        }
    }

    /** Taps the list row (a RecyclerView's child) that shows the text. */
    static void tapRow(View root, String text) {
        waitFor(root, text);
        View view = TestBackend.rowOf(TestBackend.find(root, text, true));
        view.performClick();
        idle();
    }

    /** Taps a list row the way a finger does (down and up on it), for rows that take touches only. */
    static void touchRow(View root, String text) {
        waitFor(root, text);
        View view = TestBackend.rowOf(TestBackend.find(root, text, true));
        RecyclerView list = (RecyclerView) view.getParent();
        float x = view.getLeft() + view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(Duration.ofMillis(500));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper (timers, animations). */
    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}

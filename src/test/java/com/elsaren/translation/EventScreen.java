package com.elsaren.translation;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.EventFragment;
import com.elsaren.ui.fragment.quotes.QuotesEventBackgroundFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * A live event's screen as the user opens it: the main screen's live line, a tap on the sport kind
 * and one on the event's row; the line then goes to the back. For the translation, radio and match
 * center tests, which act in the header of the event page.
 */
final class EventScreen {

    private final ActivityController<LineActivity> line;
    private final ActivityController<EventsActivity> controller;

    private EventScreen(ActivityController<LineActivity> line, ActivityController<EventsActivity> controller) {
        this.line = line;
        this.controller = controller;
    }

    /** Opens the event whose row shows the team, under the sport kind of that name. */
    static EventScreen open(String sportKind, String team) {
        ActivityController<LineActivity> line = Robolectric.buildActivity(LineActivity.class).setup();
        View list = line.get().findViewById(R.id.container);
        tapRow(list, sportKind);
        tapRow(list, team);
        Intent intent = shadowOf(line.get()).getNextStartedActivity();
        assertNotNull("the event row opens no screen", intent);
        line.pause().stop();
        return new EventScreen(line, Robolectric.buildActivity(EventsActivity.class, intent).setup());
    }

    /** Leaves the screens, so that nothing of them runs on into the next test. */
    void close() {
        if (!activity().isDestroyed()) controller.pause().stop().destroy();
        if (!line.get().isDestroyed()) line.destroy();
    }

    /** The user leaves the screen (another app comes to the front) and returns to it. */
    void leaveAndComeBack() {
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    EventsActivity activity() {
        return controller.get();
    }

    /** The first fragment of the given type among the shown event page's fragments. */
    <T extends Fragment> T find(Class<T> type) {
        for (Fragment page : activity().getSupportFragmentManager().getFragments()) {
            if (page instanceof EventFragment && page.getUserVisibleHint()) {
                return find(page.getChildFragmentManager().getFragments(), type);
            }
        }
        return null;
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            if (f.isAdded()) {
                T child = find(f.getChildFragmentManager().getFragments(), type);
                if (child != null) return child;
            }
        }
        return null;
    }

    /** The pager of the page's header (in portrait): a blank page, translation, match center pages. */
    ViewPager headerPager() {
        QuotesEventBackgroundFragment header = find(QuotesEventBackgroundFragment.class);
        return header == null || header.getView() == null ? null : (ViewPager) header.getView().findViewById(R.id.pager);
    }

    /**
     * Waits for the header's pages, which come with the event's quotes, and for the profile refresh
     * that a signed-in screen asks for on start: its answer rebuilds the pages, and a page rebuilt
     * after a swipe would not be told that it is shown.
     */
    void awaitHeaderPages(int count) {
        TestBackend.idleUntil(() -> headerPager() != null && headerPager().getAdapter().getCount() == count
                && !MeldalorApplication.isProfileRefreshRequired());
        long settled = System.currentTimeMillis() + 300;
        TestBackend.idleUntil(() -> System.currentTimeMillis() > settled);
    }

    /** Swipes the header to a page, as the user does, and lets the page start. */
    void swipeTo(int page) {
        headerPager().setCurrentItem(page);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the list row that shows the text, once it is shown. */
    private static void tapRow(View root, String text) {
        TestBackend.idleUntil(() -> TestBackend.find(root, text, true) != null);
        View view = TestBackend.rowOf(TestBackend.find(root, text, true));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}

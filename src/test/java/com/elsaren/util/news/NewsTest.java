package com.elsaren.util.news;

import static com.elsaren.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.TestBackend;
import com.elsaren.ui.activity.LineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job 6: a started screen fetches the news (NewsFetcher, mobile /news/latest) at once after the
 * process start, then at most every two hours, and posts each new item as a notification; its tap
 * goes to NewsDelegatorService, which has the running screen show the item (UiUtil.showNewsItem)
 * or, with none running, starts LineActivity to show it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private TestBackend test;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void freshNewsBecomesANotificationWhoseTapShowsTheItem() {
        ActivityController<LineActivity> line = Robolectric.buildActivity(LineActivity.class).setup();

        Notification news = onlyNotification();
        assertEquals("News", news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Welcome", news.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("The line is open.", news.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        tap(news);

        // The delegator's ordered broadcast asks the running screen to show the item; Robolectric
        // hands a screen's receiver its base context, not the screen, so here the final receiver
        // starts the line screen with the item, as with no screen running.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LineActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ShowNewsItem", started.getAction());
        line.pause().stop().destroy();
        ActivityController<LineActivity> shown = Robolectric.buildActivity(LineActivity.class, started).setup();
        assertEquals("The line is open.", shownNewsItem());
        shown.pause().stop().destroy();
    }

    @Test
    public void newsIsFetchedAtMostEveryTwoHoursAskingForTheItemsSinceTheLastFetch() throws Exception {
        ActivityController<LineActivity> line = Robolectric.buildActivity(LineActivity.class).setup();
        onlyNotification();
        notifications.cancelAll();
        TimeUnit.MILLISECONDS.sleep(5);
        test.backend.support().addNews("Derby", "The derby is on the line.");

        // back to the screen within two hours: no fetch
        line.pause().stop().restart().resume();
        idleUntil(() -> true);
        assertEquals(1, test.backend.received("/news/latest").size());
        assertEquals(0, shadowOf(notifications).size());

        // a process start fetches at once, asking only for what came since the last fetch
        MeldalorApplication.getAuthManager().getUserSettings().setForceNewsFetch(true);
        line.pause().stop().restart().resume();
        assertEquals("Derby", onlyNotification().extras.getString(Notification.EXTRA_TEXT));

        // two hours after the last fetch it fetches again
        MeldalorApplication.getAuthManager().getUserSettings().setNewsLastFetched(
                System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2) - 1);
        line.pause().stop().restart().resume();
        idleUntil(() -> test.backend.received("/news/latest").size() == 3);
        line.pause().stop().destroy();
    }

    /** Waits for the news notification and returns it. */
    private Notification onlyNotification() {
        idleUntil(() -> shadowOf(notifications).size() > 0);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Taps the notification: the system starts the service its intent names. */
    private void tap(Notification notification) {
        shadowOf(app).clearStartedServices();
        try {
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NewsDelegatorService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(NewsDelegatorService.class, service).create().startCommand(0, 1);
        idleUntil(() -> true);
    }

    private static String shownNewsItem() {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("News", dialog.getTitleView().getText().toString());
        return ((TextView) dialog.getCustomView()).getText().toString();
    }
}

package com.elsaren.util.push;

import static com.elsaren.TestBackend.idleUntil;
import static com.elsaren.TestBackend.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.backend.StandInBackend;
import com.elsaren.model.line.Event;
import com.elsaren.model.response.EventsJsResponse;
import com.elsaren.network.JSAgentLineSpiceService;
import com.elsaren.network.request.EventsJsRequest;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.ClientOperationDetailsFragment;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.ui.fragment.SignInFragment;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.ui.fragment.tickets.TicketDetailsFragment;
import com.elsaren.ui.view.input.AbstractFormInputView;
import com.elsaren.util.SubscriptionManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Job 5: MeldalorFcmListenerService turns each push into a notification whose tap opens its
 * screen (EventsActivity, or LineActivity with a FragmentType extra); the push token goes to the
 * mobile host's /push/register on sign-in (FcmManager -> TokenRegistrationService ->
 * PushRegistrationRequest) and to /push/logout on sign-out. Push is a host service here: a
 * message is delivered by starting the listener with its data, as the stand-in for Firebase
 * describes; services the app starts are run the way the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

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
    public void scorePushesOfASubscribedEventNotifyTillItEndsAndOpenTheEvent() throws Exception {
        Event event = liveEvent();
        MeldalorApplication.getSubscriptionManager().addItem(new SubscriptionManager.Item(event));
        String id = String.valueOf(event.getId());

        Notification score = push("type", "scoreChanged", "eventId", id, "sportId", "1", "eventName", "Arsenal - Chelsea", "score", "2:1");
        assertEquals("Arsenal - Chelsea", score.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Score: 2:1", score.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("2:1", MeldalorApplication.getSubscriptionManager().getItem(event.getId()).getEvent().getScore());
        Intent opened = open(score);
        assertEquals(EventsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(event.getId(), ((Event) opened.getSerializableExtra("Event")).getId());

        // the end is told once, without a screen to open, and ends the subscription
        Notification ended = push("type", "eventEnded", "eventId", id, "sportId", "1", "eventName", "Arsenal - Chelsea", "score", "3:1");
        assertEquals("The event is over, score 3:1", ended.extras.getString(Notification.EXTRA_TEXT));
        assertNull(ended.contentIntent);
        assertNull(MeldalorApplication.getSubscriptionManager().getItem(event.getId()));
        assertNull(push("type", "scoreChanged", "eventId", id, "sportId", "1", "eventName", "Arsenal - Chelsea", "score", "4:1"));
    }

    @Test
    public void accountPushesNotifyAndTheirTapsOpenTheProfileScreens() throws Exception {
        test.signIn();

        Notification balance = push("type", "balanceChange", "message", "Deposit received", "amount", "150", "currency", "RUB", "balance", "10150");
        assertTrue(balance.extras.getString(Notification.EXTRA_TITLE), balance.extras.getString(Notification.EXTRA_TITLE).startsWith("Balance up by 150"));
        assertEquals(10150, MeldalorApplication.getAuthManager().getBalance(), 0.001);
        assertEquals(ClientOperationsFragment.class, screenOpenedBy(balance));

        Notification won = push("type", "betCalculated", "message", "Your bet has won", "marker", "4242", "result", "win", "operationId", "2");
        assertEquals("Your bet has won", won.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getColor(R.color.details_bet_won), won.color);
        assertEquals(ClientOperationDetailsFragment.class, screenOpenedBy(won));

        Notification reply = push("type", "ticketReply", "ticketId", "77", "ticketType", "withdraw");
        assertEquals("Request 77", reply.extras.getString(Notification.EXTRA_TITLE));
        Intent opened = shadowOf(reply.contentIntent).getSavedIntent();
        assertEquals(77, opened.getLongExtra("TicketId", 0));
        assertEquals(TicketDetailsFragment.class, screenOpenedBy(reply));
    }

    @Test
    public void aConfirmationCodeIsShownAndOpensTheMainScreen() throws Exception {
        Notification code = push("type", "confirmationCode", "message", "Confirmation code: 4821");
        assertEquals("Confirmation code: 4821", code.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LineActivity.class.getName(), open(code).getComponent().getClassName());
    }

    @Test
    public void signingInRegistersThePushTokenAndSigningOutUnregistersIt() {
        ActivityController<LineActivity> controller = Robolectric.buildActivity(LineActivity.class).setup();
        LineActivity line = controller.get();
        tap(((ViewGroup) line.findViewById(R.id.main_menu)).getChildAt(0));
        idleUntil(() -> current(line) instanceof SignInFragment && current(line).getView() != null);
        View signIn = current(line).getView();
        ((AbstractFormInputView) signIn.findViewById(R.id.client_code_input)).getEditText().setText(String.valueOf(Accounts.DEFAULT_CLIENT_ID));
        ((AbstractFormInputView) signIn.findViewById(R.id.password_input)).getEditText().setText(Accounts.DEFAULT_PASSWORD);
        tap(signIn.findViewById(R.id.auth_button));

        String token = FirebaseInstanceId.getInstance().getToken();
        idleUntil(() -> runStartedService(TokenRegistrationService.class));
        idleUntil(() -> token.equals(test.backend.support().pushToken(Accounts.DEFAULT_CLIENT_ID)));
        JsonObject body = JsonParser.parseString(test.backend.received("/push/register").get(0)).getAsJsonObject();
        assertEquals("android", body.get("platform").getAsString());
        assertEquals(Accounts.DEFAULT_CLIENT_ID, body.get("clientCode").getAsLong());

        // signing out from the profile the sign-in led to
        idleUntil(() -> current(line) instanceof ClientOperationsFragment);
        EventBus.getDefault().post(new ProfileHelper.LogoutEvent());
        idleUntil(() -> runStartedService(TokenRegistrationService.class));
        idleUntil(() -> test.backend.support().pushToken(Accounts.DEFAULT_CLIENT_ID) == null);
        assertEquals(1, test.backend.received("/push/logout").size());
        assertNull(MeldalorApplication.getAuthManager().getAuth());

        // a new token is registered only for a signed-in client
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(MeldalorInstanceIDListenerService.class).create().startCommand(0, 1);
        assertFalse(runStartedService(TokenRegistrationService.class));
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedRegistrationIsRetriedByAnAlarmAtMostThreeRuns() throws Exception {
        test.signIn();
        test.backend.setFailure(StandInBackend.Failure.HTTP_500);
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(MeldalorInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent run = shadowOf(app).getNextStartedService();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        for (int attempt = 1; attempt <= 2; attempt++) {
            runService(TokenRegistrationService.class, run);
            idleUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
            ShadowAlarmManager.ScheduledAlarm retry = shadowOf(alarms).getNextScheduledAlarm();
            assertEquals(attempt, MeldalorApplication.getFcmManager().getAttemptsCounter());
            run = shadowOf(retry.operation).getSavedIntent();
            assertEquals(TokenRegistrationService.TARGET_REGISTER, run.getAction());
            assertEquals(Accounts.DEFAULT_CLIENT_ID, run.getLongExtra(TokenRegistrationService.EXTRA_CLIENT_CODE, 0));
        }

        // the third failed run gives up
        runService(TokenRegistrationService.class, run);
        idleUntil(() -> MeldalorApplication.getFcmManager().getAttemptsCounter() == 0);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertNull(test.backend.support().pushToken(Accounts.DEFAULT_CLIENT_ID));
    }

    // ---- helpers ----

    private static Fragment current(LineActivity line) {
        return line.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** An event of the live line, as the app gets it. */
    private static Event liveEvent() throws Exception {
        EventsJsResponse events = TestBackend.execute(JSAgentLineSpiceService.class,
                new EventsJsRequest("live_line", Collections.singletonList(101)));
        return events.getEvents().get(0);
    }

    /** Delivers a push with the given data; returns the notification it posted, or null. */
    private Notification push(String... data) {
        notifications.cancelAll();
        Intent message = new Intent(app, MeldalorFcmListenerService.class);
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        runService(MeldalorFcmListenerService.class, message);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertTrue(posted.size() <= 1);
        return posted.isEmpty() ? null : posted.get(0);
    }

    /** Taps a notification and returns the screen it started. */
    private Intent open(Notification notification) throws Exception {
        notification.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** Taps a notification and returns the class of the screen the line shows for it. */
    private Class<?> screenOpenedBy(Notification notification) throws Exception {
        Intent opened = open(notification);
        assertEquals(LineActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<LineActivity> controller = Robolectric.buildActivity(LineActivity.class, opened).setup();
        LineActivity line = controller.get();
        idleUntil(() -> current(line) != null);
        Class<?> screen = current(line).getClass();
        // closed, so that its screen stops its timers before the next test
        controller.pause().stop().destroy();
        return screen;
    }

    private static void runService(Class<? extends Service> service, Intent intent) {
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** Runs the started services of the class (as the system would); true when there was one. */
    private boolean runStartedService(Class<? extends Service> service) {
        boolean ran = false;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(service.getName())) {
                runService(service, started);
                ran = true;
            }
        }
        return ran;
    }
}

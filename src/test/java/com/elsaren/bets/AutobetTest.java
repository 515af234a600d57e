package com.elsaren.bets;

import static com.elsaren.bets.BetScreens.WIN1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elsaren.MeldalorApplication;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.model.bets.Bet;
import com.elsaren.util.AutobetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 20: AutobetService polls the autobet cart, checking each due bet's quote on the line (live
 * bets every 6 s); a bet whose quote has reached the wanted one is placed and leaves the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class AutobetTest {

    private static final int LIVE_EVENT = 1001;

    private TestBackend test;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        test.signIn();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void anAutobetIsPlacedOnceItsQuoteIsReached() throws Exception {
        double quote = test.backend.line().quote(LIVE_EVENT, WIN1);
        Bet bet = BetScreens.bet("live_line", LIVE_EVENT, WIN1);
        bet.setAutobetOptions(new Bet.AutobetOptions(100, quote + 0.1));
        MeldalorApplication.getAutobetCart().addBet(bet);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));

        // the app's start starts the polling: the quote is not there yet, the next check is due in 6 s
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("AutobetService is not started", start);
        } while (!AutobetService.class.getName().equals(start.getComponent().getClassName()));
        run(start);
        BetScreens.passUntil(() -> alarms.peekNextScheduledAlarm() != null);
        long checked = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime - checked <= 6000);
        assertEquals(1, MeldalorApplication.getAutobetCart().getBets().size());
        assertTrue(test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).isEmpty());

        // the quote rises; the alarm starts the next pass once the bet is due again
        test.backend.line().setQuote(LIVE_EVENT, WIN1, quote + 0.2);
        Intent next = shadowOf(alarm.operation).getSavedIntent();
        BetScreens.pass(6500 - (System.currentTimeMillis() - checked));
        run(next);

        BetScreens.passUntil(() -> MeldalorApplication.getAutobetCart().getBets().isEmpty());
        assertEquals(1, test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).size());
        assertEquals(10000 - 100, test.backend.accounts().balance(Accounts.DEFAULT_CLIENT_ID), 0.001);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(bet.getQuote().getId()));
    }

    /** Runs a pass of the service as the system does for a start intent. */
    private static void run(Intent intent) {
        Robolectric.buildService(AutobetService.class, intent).create().startCommand(0, 1);
    }
}

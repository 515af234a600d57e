package com.elsaren.bets;

import static com.elsaren.bets.BetScreens.WIN1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.view.CurrencyInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 17: a quote tapped on an event's screen opens the bet screen (BetActivity, QuotesBetFragment),
 * which asks the stake limits and places the coupon through BetPlacer (request id, registration,
 * then the bet is tracked); signed out, the bet asks for sign-in first.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleBetTest {

    private static final int EPL = 101, LIVE_EVENT = 1001, EVENT = 1101;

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
    public void aQuoteTappedOnTheEventScreenIsBetAndTheCouponRegistered() throws Exception {
        test.signIn();
        double quote = test.backend.line().quote(LIVE_EVENT, WIN1);
        EventsActivity event = BetScreens.eventScreen("live_line", EPL, LIVE_EVENT);

        BetScreens.tapQuote(event, quote);
        BetActivity bet = BetScreens.openNext(event, BetActivity.class);
        assertEquals("Arsenal - Chelsea", ((TextView) bet.findViewById(R.id.event_name)).getText().toString());
        CurrencyInputLayout sum = bet.findViewById(R.id.sum_layout);
        BetScreens.passUntil(sum::isLimitsSet);
        assertFalse(test.backend.received("/session/coupon/getMinMax").isEmpty());
        assertTrue(bet.findViewById(R.id.balance).isShown());

        BetScreens.enterSum(bet, "250");
        bet.findViewById(R.id.ordinar_bet_button).performClick();

        BetScreens.passUntil(() -> BetScreens.dialogText() != null);
        long coupon = test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).get(0);
        assertTrue(BetScreens.dialogText(), BetScreens.dialogText().contains(String.valueOf(coupon)));
        assertEquals(10000 - 250, MeldalorApplication.getAuthManager().getBalance(), 0.001);
        BetScreens.passUntil(() -> !test.backend.received("/trackBets").isEmpty());
    }

    @Test
    public void signedOutTheBetAsksForSignInFirst() throws Exception {
        BetActivity bet = BetScreens.betScreen(BetScreens.bet("full_line", EVENT, WIN1));

        BetScreens.enterSum(bet, "250");
        bet.findViewById(R.id.ordinar_bet_button).performClick();

        Intent signIn = shadowOf(bet).getNextStartedActivity();
        assertEquals(LineActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(R.id.header, signIn.getIntExtra("DrawerItemClicked", 0));
        assertTrue(signIn.getBooleanExtra("AuthRequest", false));
        assertTrue(test.backend.received("/session/coupon/requestId").isEmpty());
    }
}

package com.elsaren.bets;

import static com.elsaren.bets.BetScreens.WIN1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.view.CurrencyInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules a single bet from the bet screen rests on: the stake limits the screen asks for, the
 * odds-change setting the coupon carries, and a result that is not ready yet.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleBetRulesTest {

    private static final int EVENT = 1101;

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
    public void aStakeOutsideTheLimitsIsRefusedBeforeAnyCall() throws Exception {
        BetActivity screen = BetScreens.betScreen(BetScreens.bet("full_line", EVENT, WIN1));
        CurrencyInputLayout sum = screen.findViewById(R.id.sum_layout);
        BetScreens.passUntil(sum::isLimitsSet);

        // below the minimum (10) and above the balance (10 000): the bet button can't be pressed
        for (String stake : new String[]{"9", "10001"}) {
            BetScreens.enterSum(screen, stake);
            assertFalse(stake, screen.findViewById(R.id.ordinar_bet_button).isEnabled());
        }
        BetScreens.enterSum(screen, "10");
        assertTrue(screen.findViewById(R.id.ordinar_bet_button).isEnabled());
        assertTrue(test.backend.received("/session/coupon/requestId").isEmpty());
    }

    @Test
    public void aChangedQuoteIsTakenOrPutToTheUserAsTheOddsChangeSettingSays() throws Exception {
        double quote = test.backend.line().quote(EVENT, WIN1);
        BetActivity screen = BetScreens.betScreen(BetScreens.bet("full_line", EVENT, WIN1));

        // "up": a risen quote is taken at once
        test.backend.line().setQuote(EVENT, WIN1, quote + 0.2);
        placeBet(screen, "100");
        BetScreens.passUntil(() -> coupons() == 1);

        // "no": the coupon comes back with the new quote, and the user is asked
        changesAccepted(BetChangeSettings.ApplyChangesType.NONE);
        screen = BetScreens.betScreen(BetScreens.bet("full_line", EVENT, WIN1));
        test.backend.line().setQuote(EVENT, WIN1, quote + 0.4);
        placeBet(screen, "100");
        BetScreens.passUntil(() -> BetScreens.dialogText() != null && BetScreens.dialogText().contains(String.valueOf(quote + 0.4)));
        assertEquals(1, coupons());

        BetScreens.pressDialog(DialogAction.POSITIVE);
        BetScreens.passUntil(() -> coupons() == 2);
        // the app takes the balance from the bet's result, which comes after the server holds the coupon
        BetScreens.passUntil(() -> MeldalorApplication.getAuthManager().getBalance() == 10000 - 200);
    }

    @Test
    public void aPendingResultIsAskedForAgain() throws Exception {
        test.backend.bets().setBetDelay(100);
        test.backend.bets().setResultHold(1000);
        BetActivity screen = BetScreens.betScreen(BetScreens.bet("full_line", EVENT, WIN1));

        placeBet(screen, "100");
        BetScreens.passUntil(() -> BetScreens.dialogText() != null && BetScreens.dialogText().contains(String.valueOf(firstCoupon())));

        assertEquals(2, test.backend.received("/session/coupon/result").size());
    }

    private static void placeBet(BetActivity screen, String stake) {
        BetScreens.enterSum(screen, stake);
        screen.findViewById(R.id.ordinar_bet_button).performClick();
    }

    private static void changesAccepted(BetChangeSettings.ApplyChangesType type) {
        BetChangeSettings settings = MeldalorApplication.getAuthManager().getBetChangeSettings();
        settings.setApplyChangesType(type);
        MeldalorApplication.getAuthManager().setBetChangeSettings(settings);
    }

    private int coupons() {
        return test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).size();
    }

    private long firstCoupon() {
        return coupons() == 0 ? -1 : test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).get(0);
    }
}

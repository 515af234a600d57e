package com.elsaren.bets;

import static com.elsaren.bets.BetScreens.WIN1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.util.BetTrackerFloatingMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 21: a tracked quote (the tracker cart) shows on LineActivity's tracker menu; a tap opens its
 * bet screen, or with fast bet on places the fast-bet sum at once.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackedQuoteTest {

    private TestBackend test;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        test.signIn();
        MeldalorApplication.getTrackerCart().updateBet(BetScreens.bet("full_line", 1101, WIN1));
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void aTrackedQuoteOpensItsBetOrIsPlacedAtOnceWithFastBet() {
        LineActivity line = Robolectric.buildActivity(LineActivity.class).setup().get();
        BetTrackerFloatingMenu.Menu menu = line.findViewById(R.id.fab_tracker_menu);
        assertTrue(menu.isShown());

        menu.toggle(false);
        BetActivity bet = BetScreens.openNext(line, BetActivity.class);
        assertEquals("Liverpool - Everton", ((android.widget.TextView) bet.findViewById(R.id.event_name)).getText().toString());

        BetChangeSettings settings = MeldalorApplication.getAuthManager().getBetChangeSettings();
        settings.setFastBet(true);
        settings.setFastBetSum(50);
        MeldalorApplication.getAuthManager().setBetChangeSettings(settings);
        menu.toggle(false);
        BetScreens.passUntil(() -> test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).size() == 1);
        BetScreens.passUntil(() -> MeldalorApplication.getAuthManager().getBalance() == 10000 - 50);
    }
}

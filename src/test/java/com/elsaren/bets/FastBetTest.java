package com.elsaren.bets;

import static com.elsaren.bets.BetScreens.WIN1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.ui.activity.LineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 18: with fast bet on, a quote tapped on an event row of the line is placed at once with the
 * stored fast-bet sum (EventBetPlacerUI), without the bet screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FastBetTest {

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
    public void withFastBetOnOneTapPlacesTheStoredSum() throws Exception {
        BetChangeSettings settings = MeldalorApplication.getAuthManager().getBetChangeSettings();
        settings.setFastBet(true);
        settings.setFastBetSum(70);
        MeldalorApplication.getAuthManager().setBetChangeSettings(settings);
        LineActivity line = Robolectric.buildActivity(LineActivity.class).setup().get();
        tapRow(line, "Football");

        View arsenal = row(line, "Arsenal");
        BetScreens.tapQuote(arsenal, test.backend.line().quote(LIVE_EVENT, WIN1));

        BetScreens.passUntil(() -> test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).size() == 1);
        assertNull(shadowOf(line).getNextStartedActivity());
        assertEquals(10000 - 70, test.backend.accounts().balance(Accounts.DEFAULT_CLIENT_ID), 0.001);
        BetScreens.passUntil(() -> BetScreens.dialogText() != null);
    }

    /** The list row (a RecyclerView's child) of the line that shows the text. */
    private static View row(LineActivity line, String text) {
        BetScreens.passUntil(() -> TestBackend.find(line.findViewById(R.id.container), text, true) != null);
        View view = TestBackend.rowOf(TestBackend.find(line.findViewById(R.id.container), text, true));
        return view;
    }

    private static void tapRow(LineActivity line, String text) {
        row(line, text).performClick();
    }
}

package com.elsaren.bets;

import static com.elsaren.bets.BetScreens.WIN1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.activity.ExpressConstructorActivity;
import com.google.gson.Gson;
import com.meldalor.sdk.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 23: the express constructor card of a pre-match bet screen, shown only when the config
 * enables the feature; picking a total quote opens ExpressConstructorActivity, which has the
 * express builder make an express around the bet and places it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressConstructorTest {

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
    public void aPickedQuoteIsMadeIntoAnExpressAroundTheBetAndPlaced() throws Exception {
        BetActivity bet = BetScreens.betScreen(BetScreens.bet("full_line", 1101, WIN1));
        View card = bet.findViewById(R.id.express_constructor_card);
        assertEquals(View.VISIBLE, card.getVisibility());

        tap(card.findViewById(R.id.quote_picker));
        ExpressConstructorActivity constructor = BetScreens.openNext(bet, ExpressConstructorActivity.class);
        RecyclerView rows = constructor.findViewById(R.id.list);
        BetScreens.passUntil(() -> rows.getAdapter().getItemCount() >= 2);
        assertTrue(test.backend.received("/express/complete").get(0).contains("1101"));

        BetScreens.enterSum(constructor, "100");
        BetScreens.passUntil(() -> constructor.findViewById(R.id.place_bet_button).isEnabled());
        constructor.findViewById(R.id.place_bet_button).performClick();
        BetScreens.passUntil(() -> test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).size() == 1);
        String register = test.backend.received("/session/coupon/register").get(0);
        assertTrue(register, register.contains("\"eventId\":1101"));
        assertTrue(register, register.indexOf("\"eventId\"") != register.lastIndexOf("\"eventId\""));
    }

    @Test
    public void theCardStaysHiddenWhenTheConfigTurnsTheConstructorOff() throws Exception {
        test.backend.setFeatures(true, false);
        MeldalorApplication.getHostCatalog().setConfig(new Gson().fromJson(test.backend.configJson(), Config.class), 0);

        BetActivity bet = BetScreens.betScreen(BetScreens.bet("full_line", 1101, WIN1));

        assertEquals(View.GONE, bet.findViewById(R.id.express_constructor_card).getVisibility());
    }

    /** A tap on the quote picker: the user lets go at the point touched. */
    private static void tap(View picker) {
        long now = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}

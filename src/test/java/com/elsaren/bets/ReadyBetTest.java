package com.elsaren.bets;

import static com.elsaren.bets.BetScreens.WIN1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.ui.fragment.dialogs.ReadyBetProgressDialog;
import com.elsaren.util.CurrencyUtils;
import com.google.gson.Gson;
import com.meldalor.sdk.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 22: the ready bets strip of the event screen (ReadyBetView) offers quotes at a stake
 * ReadyBetHelper suggests (50 in roubles with no bet history); a tap counts down in
 * ReadyBetProgressDialog and then places the bet. It is there only when the config's
 * features.readyBet is on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadyBetTest {

    private static final int EPL = 101, LIVE_EVENT = 1001;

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
    public void aReadyBetCountsDownAndIsPlaced() throws Exception {
        EventsActivity event = BetScreens.eventScreen("live_line", EPL, LIVE_EVENT);
        View strip = event.findViewById(R.id.readyBetView);
        assertEquals(View.VISIBLE, strip.getVisibility());
        ViewGroup offers = strip.findViewById(R.id.subcategoryLinearLayout);
        View first = offers.getChildAt(0);
        assertEquals(BetScreens.value(test.backend.line().quote(LIVE_EVENT, WIN1)),
                ((TextView) first.findViewById(R.id.coefficientTextView)).getText().toString());
        assertEquals(CurrencyUtils.format(50, "RUB").toString(), ((TextView) first.findViewById(R.id.firstCountTextView)).getText().toString());

        first.performClick();
        BetScreens.pressDialog(DialogAction.POSITIVE); // asked the first time only
        BetScreens.passUntil(() -> countdown(event) != null && countdown(event).isResumed());
        TextView seconds = countdown(event).getView().findViewById(R.id.timeTextView);
        BetScreens.passUntil(() -> seconds.getText().length() > 0);
        assertTrue(test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).isEmpty());

        BetScreens.passUntil(() -> test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).size() == 1);
        assertEquals(10000 - 50, test.backend.accounts().balance(Accounts.DEFAULT_CLIENT_ID), 0.001);
    }

    @Test
    public void theStripIsOffWhenTheConfigSaysSo() throws Exception {
        test.backend.setFeatures(false, true);
        MeldalorApplication.getHostCatalog().setConfig(new Gson().fromJson(test.backend.configJson(), Config.class), 0);

        EventsActivity event = BetScreens.eventScreen("live_line", EPL, LIVE_EVENT);

        assertEquals(View.GONE, event.findViewById(R.id.readyBetView).getVisibility());
    }

    private static ReadyBetProgressDialog countdown(EventsActivity event) {
        for (Fragment fragment : event.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReadyBetProgressDialog) return (ReadyBetProgressDialog) fragment;
        }
        return null;
    }
}

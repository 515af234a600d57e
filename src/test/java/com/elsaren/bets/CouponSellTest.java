package com.elsaren.bets;

import static com.elsaren.bets.BetScreens.WIN1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.ui.view.MainMenu;
import com.elsaren.util.CurrencyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/**
 * Job 24: the event screen lists the user's coupons on the event with their sell price
 * (EventCouponSellListView: the SDK's HistoryManager and couponSell().conditions); selling one
 * (couponSell().sellCompletely) pays its price back. The profile's history offers the same sale.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponSellTest {

    private static final int EPL = 101, LIVE_EVENT = 1001, DRAW = 922, WIN2 = 923;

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
    public void aCouponOnTheEventIsSoldBackAndTheBalanceGrows() throws Exception {
        placeBet(WIN1, "200");

        EventsActivity event = BetScreens.eventScreen("live_line", EPL, LIVE_EVENT);
        View coupons = event.findViewById(R.id.coupon_sell_container);
        String price = CurrencyUtils.format(180, "RUB").toString();
        BetScreens.passUntil(() -> TestBackend.find(coupons, "Sell for " + price, false) != null);
        TextView sell = coupons.findViewById(R.id.sell_bet);

        sell.performClick();
        BetScreens.pressDialog(DialogAction.POSITIVE);

        BetScreens.passUntil(() -> test.backend.accounts().balance(Accounts.DEFAULT_CLIENT_ID) == 10000 - 200 + 180);
        BetScreens.passUntil(() -> BetScreens.dialogText() != null && BetScreens.dialogText().contains("sold"));
        assertTrue(test.backend.received("/coupon/sell/completeSell").get(0).contains("18000"));
        BetScreens.passUntil(() -> TestBackend.find(coupons, "Sold", false) != null && !sell.isShown());
    }

    @Test
    public void withTwoCouponsAndTheReadyBetsShownTheQuotesCanStillBeTapped() throws Exception {
        placeBet(WIN1, "200");
        placeBet(DRAW, "100");

        EventsActivity event = BetScreens.eventScreen("live_line", EPL, LIVE_EVENT);
        View coupons = event.findViewById(R.id.coupon_sell_container);
        BetScreens.passUntil(() -> ((ViewGroup) coupons.findViewById(R.id.list)).getChildCount() == 2);
        assertTrue(event.findViewById(R.id.readyBetView).isShown());

        BetScreens.tapQuote(event, test.backend.line().quote(LIVE_EVENT, WIN2));
        BetScreens.openNext(event, BetActivity.class);
    }

    @Test
    public void aNewCouponOffersTheDefaultSellOptionAndNotTheOneChosenForAnother() throws Exception {
        placeBet(WIN1, "200");
        EventsActivity event = BetScreens.eventScreen("live_line", EPL, LIVE_EVENT);
        RecyclerView list = event.findViewById(R.id.coupon_sell_container).findViewById(R.id.list);
        BetScreens.passUntil(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.sell_bet).isShown());
        row(list, 0).findViewById(R.id.accept_up_btn).performClick();
        assertEquals("Sell at this price only", description(row(list, 0)));

        BetScreens.pass(1000); // a later second, so the new coupon is listed first
        placeBet(DRAW, "100");

        // the event screen's refresh lists the new coupon in the row that showed the first one
        BetScreens.passUntil(() -> row(list, 1) != null);
        assertEquals("Sell if the price rises", description(row(list, 0)));
        assertEquals("Sell at this price only", description(row(list, 1)));
    }

    @Test
    public void aSaleAnsweredAfterTheProfileIsRecreatedReportsNoError() throws Exception {
        placeBet(WIN1, "200");
        ActivityController<LineActivity> screen = Robolectric.buildActivity(LineActivity.class).setup();
        ((MainMenu) screen.get().findViewById(R.id.main_menu)).getChildAt(0).performClick();
        String sellFor = "Sell for " + CurrencyUtils.format(180, "RUB");
        BetScreens.passUntil(() -> profile(screen) != null && TestBackend.find(profile(screen), sellFor, false) != null);
        TestBackend.find(profile(screen), sellFor, false).performClick();
        confirmTheSaleAndRecreateBeforeItsAnswer(screen);
    }

    @Test
    public void aSaleAnsweredAfterTheEventScreenIsRecreatedReportsNoError() throws Exception {
        placeBet(WIN1, "200");
        ActivityController<EventsActivity> event = BetScreens.eventScreenController("live_line", EPL, LIVE_EVENT);
        View coupons = event.get().findViewById(R.id.coupon_sell_container);
        BetScreens.passUntil(() -> TestBackend.find(coupons, "Sell for " + CurrencyUtils.format(180, "RUB"), false) != null);
        coupons.findViewById(R.id.sell_bet).performClick();
        confirmTheSaleAndRecreateBeforeItsAnswer(event);
    }

    /**
     * The server takes the sale while the main looper stands still, so the app has its answer only
     * after the rotation; no error may come of it.
     */
    private void confirmTheSaleAndRecreateBeforeItsAnswer(ActivityController<?> screen) throws InterruptedException {
        ShadowLog.clear();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        for (int i = 0; i < 500 && test.backend.received("/coupon/sell/completeSell").isEmpty(); i++) Thread.sleep(20);
        screen.recreate();
        BetScreens.pass(1000);

        // errors the app catches are reported as non-fatal (DeviceInfoUtils.logException)
        assertEquals(Collections.emptyList(), ShadowLog.getLogsForTag("Crashlytics"));
    }

    private static View profile(ActivityController<LineActivity> screen) {
        Fragment profile = screen.get().getSupportFragmentManager().findFragmentById(R.id.container);
        return profile instanceof ClientOperationsFragment ? profile.getView() : null;
    }

    private static View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String description(View row) {
        return ((TextView) row.findViewById(R.id.accept_description)).getText().toString();
    }

    private void placeBet(int factorId, String sum) throws Exception {
        int placed = test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).size();
        BetActivity bet = BetScreens.betScreen(BetScreens.bet("live_line", LIVE_EVENT, factorId));
        BetScreens.enterSum(bet, sum);
        bet.findViewById(R.id.ordinar_bet_button).performClick();
        BetScreens.passUntil(() -> test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).size() == placed + 1);
    }
}

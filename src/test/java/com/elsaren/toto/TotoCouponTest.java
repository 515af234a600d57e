package com.elsaren.toto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.WebActivity;
import com.elsaren.ui.fragment.ClientOperationDetailsFragment;
import com.elsaren.ui.fragment.SignInFragment;
import com.elsaren.util.CurrencyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Job 25: the drawer's toto item opens TotoFragment, whose header shows the stand-in's drawing and
 * whose list takes one or more outcomes per game and places the coupon through the SDK's
 * superexpress handle (session/toto/requestId, register, result).
 */
@RunWith(RobolectricTestRunner.class)
public class TotoCouponTest {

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
    public void totoShowsTheDrawingAndPlacesACouponWithAnOutcomeForEveryGame() throws Exception {
        test.signIn();
        double balance = test.backend.accounts().balance(Accounts.DEFAULT_CLIENT_ID);
        TotoScreen toto = TotoScreen.open();

        assertEquals("501", toto.text(R.id.toto_drawing));
        assertEquals(CurrencyUtils.format(250000, "rub").toString(), toto.text(R.id.toto_pool));
        assertEquals(CurrencyUtils.format(1000000, "rub").toString(), toto.text(R.id.toto_jackpot));
        assertEquals(5, toto.games().size());

        for (int game : toto.games()) toto.pick(game, R.id.toto_1);
        toto.stake().getAmountView().getEditText().setText("100");
        toto.placeButton().performClick();

        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString().equals(toto.activity.getString(R.string.general_Info)));
        assertEquals(balance - 100, test.backend.accounts().balance(Accounts.DEFAULT_CLIENT_ID), 0.001);
        String register = test.backend.received("/session/toto/register").get(0);
        assertTrue(register, register.contains("\"win1Mask\":31") && register.contains("\"drawMask\":0"));
        String message = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        assertTrue(message, message.contains(String.valueOf(test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).get(0))));
        assertTrue(message, message.contains(CurrencyUtils.format(balance - 100, "rub")));
        assertEquals(balance - 100, MeldalorApplication.getAuthManager().getBalance(), 0.001);

        // the rules page
        shadowOf(toto.activity).clickMenuItem(R.id.item_toto_info);
        Intent info = shadowOf(toto.activity).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, info).setup().get();
        assertEquals(test.backend.baseUrl() + "/info/toto", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aCouponWithAGameLeftOpenCannotBePlaced() throws Exception {
        test.signIn();
        TotoScreen toto = TotoScreen.open();
        List<Integer> games = toto.games();

        for (int game : games.subList(0, games.size() - 1)) toto.pick(game, R.id.toto_x);
        assertFalse(toto.placeButton().isEnabled());

        toto.pick(games.get(games.size() - 1), R.id.toto_2);
        assertTrue(toto.placeButton().isEnabled());
    }

    @Test
    public void eachExtraOutcomeMultipliesTheMinimumStake() throws Exception {
        test.signIn();
        TotoScreen toto = TotoScreen.open();
        for (int game : toto.games()) toto.pick(game, R.id.toto_1);
        assertEquals(10, toto.stake().getValue(), 0.001);

        toto.pick(toto.games().get(0), R.id.toto_x);
        toto.pick(toto.games().get(1), R.id.toto_x);
        toto.pick(toto.games().get(1), R.id.toto_2);

        // 2 x 3 variants at 10 each
        assertEquals(60, toto.stake().getValue(), 0.001);
        toto.stake().getAmountView().getEditText().setText("50");
        assertFalse(toto.placeButton().isEnabled());
    }

    @Test
    public void aPlacedCouponsDetailsLeaveAGameWithANoteInItsScoreNotSettled() throws Exception {
        test.signIn();
        TotoScreen toto = TotoScreen.open();
        for (int game : toto.games()) toto.pick(game, R.id.toto_1);
        toto.stake().getAmountView().getEditText().setText("100");
        toto.placeButton().performClick();
        TestBackend.idleUntil(() -> !test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).isEmpty());
        test.backend.line().setScore(1101, "2:1 (1:0)", false);

        Intent intent = new Intent(toto.activity, LineActivity.class)
                .putExtra("FragmentType", ClientOperationDetailsFragment.class.getCanonicalName())
                .putExtra("Marker", String.valueOf(test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).get(0)))
                .putExtra("OperationId", "101");
        LineActivity details = Robolectric.buildActivity(LineActivity.class, intent).setup().get();

        RecyclerView list = details.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.list);
        TestBackend.idleUntil(() -> list.getLayoutManager().findViewByPosition(1) != null);
        View game = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Liverpool - Everton", ((TextView) game.findViewById(R.id.event_name)).getText().toString());
        assertEquals("Not settled", ((TextView) game.findViewById(R.id.result)).getText().toString());
    }

    @Test
    public void placingWhileSignedOutAsksForSignIn() {
        TotoScreen toto = TotoScreen.open();
        for (int game : toto.games()) toto.pick(game, R.id.toto_1);

        toto.placeButton().performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(toto.activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignInFragment);
        assertTrue(test.backend.received("/session/toto/requestId").isEmpty());
    }
}

package com.elsaren.bets;

import static com.elsaren.bets.BetScreens.WIN1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.util.Cart;
import com.elsaren.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 19: bets put in the cart from the bet screen, kept in the preferences; the cart screen
 * (drawer item "cart") checks the stake of the chosen bet type on the mobile host and places the
 * express or the system through the JS agent.
 */
@RunWith(RobolectricTestRunner.class)
public class CartScreenTest {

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
    public void anExpressOfTwoEventsIsCheckedAndPlacedFromTheCart() throws Exception {
        for (int event : new int[]{1101, 1102}) {
            BetActivity screen = BetScreens.betScreen(BetScreens.bet("full_line", event, WIN1));
            screen.findViewById(R.id.add_to_cart).performClick();
            assertTrue(screen.isFinishing());
        }
        // kept for the next start
        Cart restarted = new Cart(RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.CART_PRIMARY_SHARED_PREFERENCES, Context.MODE_PRIVATE));
        assertEquals(2, restarted.getBets().size());

        LineActivity cart = openCart();
        assertEquals(1, cart.getTabLayout().getSelectedTabPosition()); // express
        placeFromFooter(cart, "100");

        BetScreens.passUntil(() -> coupons() == 1);
        assertFalse(test.backend.received("/checkBet").isEmpty());
        BetScreens.passUntil(() -> MeldalorApplication.getCart().getBets().isEmpty());
        assertEquals(10000 - 100, MeldalorApplication.getAuthManager().getBalance(), 0.001);
    }

    @Test
    public void aSystemOfTwoOfThreeIsPlacedFromTheCart() throws Exception {
        for (int event : new int[]{1101, 1102, 1201}) {
            MeldalorApplication.getCart().addBet(BetScreens.bet("full_line", event, WIN1));
        }
        LineActivity cart = openCart();
        cart.getTabLayout().getTabAt(2).select();
        BetScreens.passUntil(() -> footer(cart) != null);
        footer(cart).findViewById(R.id.system_type).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // "2/3"
        placeFromFooter(cart, "300");

        BetScreens.passUntil(() -> coupons() == 1);
        String register = test.backend.received("/session/coupon/register").get(0);
        assertTrue(register, register.contains("\"system\":2"));
    }

    @Test
    public void theExpressTabIsShownEnabledAgainWhenARemovedBetIsPutBack() throws Exception {
        for (int event : new int[]{1101, 1102}) {
            MeldalorApplication.getCart().addBet(BetScreens.bet("full_line", event, WIN1));
        }
        LineActivity cart = openCart();
        shadowOf(cart).clickMenuItem(R.id.item_edit);
        RecyclerView list = cart.findViewById(R.id.list);
        BetScreens.passUntil(() -> list.findViewById(R.id.selected_box).isShown());
        list.findViewById(R.id.selected_box).performClick();
        shadowOf(cart).clickMenuItem(R.id.item_delete);
        BetScreens.passUntil(() -> TestBackend.find(cart.getWindow().getDecorView(), cart.getString(R.string.general_Cancel), false) != null);
        TestBackend.find(cart.getWindow().getDecorView(), cart.getString(R.string.general_Cancel), false).performClick();
        BetScreens.passUntil(() -> MeldalorApplication.getCart().getBets().size() == 2);

        TextView express = TestBackend.find(cart.getTabLayout(), cart.getString(R.string.general_Express), false);
        assertTrue(Color.alpha(express.getCurrentTextColor()) > 64);
    }

    @Test
    public void singlesThatWaitOutTheBetToBetDelayArePlacedOnceEach() throws Exception {
        test.backend.accounts().setBetToBetDelay(1);
        test.signIn();
        for (int event : new int[]{1101, 1102}) {
            MeldalorApplication.getCart().addBet(BetScreens.bet("full_line", event, WIN1));
        }
        LineActivity cart = openCart();
        cart.getTabLayout().getTabAt(0).select();
        placeFromFooter(cart, "100");

        // the second single waits a second after the first, then only it is sent
        BetScreens.passUntil(() -> coupons() == 2);
        BetScreens.pass(2500);
        assertEquals(2, coupons());
    }

    private static LineActivity openCart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineActivity.class);
        intent.putExtra("DrawerItemClicked", R.id.cart);
        LineActivity activity = BetScreens.open(LineActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.list);
        BetScreens.passUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return activity;
    }

    /** Types the stake in the cart's footer and, once its limits are checked, places the bet. */
    private static void placeFromFooter(LineActivity cart, String stake) {
        BetScreens.passUntil(() -> footer(cart) != null);
        BetScreens.enterSum(cart, stake);
        BetScreens.passUntil(() -> cart.findViewById(R.id.place_bet_button).isEnabled());
        cart.findViewById(R.id.place_bet_button).performClick();
    }

    /** The cart's last row, scrolled to. */
    private static android.view.View footer(LineActivity cart) {
        RecyclerView list = cart.findViewById(R.id.list);
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(last);
        return holder == null ? null : holder.itemView;
    }

    private int coupons() {
        return test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).size();
    }
}

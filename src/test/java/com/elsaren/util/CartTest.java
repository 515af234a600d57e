package com.elsaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.elsaren.MeldalorApplication;
import com.elsaren.TestBackend;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.bets.PlaceBetBody;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Quote;
import com.elsaren.model.response.CheckBetResponse;
import com.elsaren.network.MeldalorSpiceService;
import com.elsaren.network.request.CheckBetRequest;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Job 19: the cart (util/Cart) the app keeps in its preferences: adding, replacing and removing
 * bets, its limit, and a system bet made from it and checked on the mobile host.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    private static final Gson GSON = new Gson();

    @Test
    public void betsAreAddedReplacedRemovedAndKeptAcrossARestart() {
        Cart cart = MeldalorApplication.getCart();
        Bet first = bet(1, 11, 1.5);
        Bet second = bet(2, 21, 2.0);
        cart.addBet(first);
        cart.addBet(second);

        // another quote of an event in the cart takes its bet's place
        Bet replacement = bet(1, 12, 3.0);
        assertEquals(Cart.UpdateResult.REPLACED, cart.updateBet(replacement));
        assertEquals(Arrays.asList(replacement, second), cart.getBets());
        cart.deleteBet(second);

        Cart restarted = new Cart(primaryCartPreferences());
        assertEquals(Arrays.asList(replacement), restarted.getBets());
        assertEquals(3.0, restarted.getBets().get(0).getQuote().getValue(), 0);
        assertEquals(3.0, restarted.getSumK(), 0);
    }

    @Test
    public void fullCartRefusesAnotherBet() {
        Cart cart = MeldalorApplication.getCart();
        for (int event = 1; event <= Cart.CART_BET_MAX; event++) cart.addBet(bet(event, event * 10, 1.5));

        assertEquals(Cart.UpdateResult.LIMIT_EXCEEDED, cart.addBet(bet(100, 1000, 1.5)));
        assertEquals(Cart.CART_BET_MAX, new Cart(primaryCartPreferences()).getBets().size());
    }

    @Test
    public void systemBetOfTheCartIsCheckedOnTheMobileHost() throws Exception {
        TestBackend test = TestBackend.start();
        try {
            test.signIn();
            Cart cart = MeldalorApplication.getCart();
            for (int event = 1; event <= 3; event++) cart.addBet(bet(event, event * 10, 2.0));

            Coupon coupon = CartHelper.composeCoupons(cart, CartHelper.BetType.SYSTEM, 2, 100).get(0);
            assertEquals(CartHelper.BetType.SYSTEM, coupon.getBetType());
            assertEquals(3, coupon.getBets().size());

            PlaceBetBody body = CartHelper.composeRequestBody(CartHelper.BetType.SYSTEM, cart, 2);
            assertEquals(Integer.valueOf(2), body.getSys());
            CheckBetResponse limits = TestBackend.execute(MeldalorSpiceService.class, new CheckBetRequest(body));
            assertNull(limits.getError());
            assertEquals(10, limits.getMinSum(), 0);
            assertEquals(10000, limits.getMaxSum(), 0);
        } finally {
            test.stop();
        }
    }

    private static SharedPreferences primaryCartPreferences() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("MeldalorCartSharedPreferencesPrimary", Context.MODE_PRIVATE);
    }

    private static Bet bet(int eventId, int quoteId, double value) {
        Event event = GSON.fromJson("{\"id\":" + eventId + ",\"name\":\"Event " + eventId + "\",\"sportKind\":1}", Event.class);
        Quote quote = GSON.fromJson("{\"factorId\":" + quoteId + ",\"value\":" + value + ",\"quote\":\"" + value + "\"}", Quote.class);
        return new Bet(event, quote, null, "full_line");
    }
}

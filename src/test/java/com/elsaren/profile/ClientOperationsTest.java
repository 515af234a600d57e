package com.elsaren.profile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Subcategory;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.network.JSAgentLineSpiceService;
import com.elsaren.network.JSAgentSpiceService;
import com.elsaren.network.request.CouponRegistrationIdRequest;
import com.elsaren.network.request.CouponRegistrationRequest;
import com.elsaren.network.request.EventsJsRequest;
import com.elsaren.network.request.QuotesRequest;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.ClientOperationDetailsFragment;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.ui.fragment.helper.Detalizable;
import com.elsaren.ui.fragment.tickets.TicketListFragment;
import com.elsaren.ui.view.ClientOperationsView;
import com.elsaren.ui.view.MainMenu;
import com.elsaren.util.CurrencyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * Jobs 30 and 32: the profile that the drawer header opens while signed in (the account, its
 * balance and the operation history, paged newest first), the coupon details an operation opens,
 * and the withdraw icon. The bets are placed first through the app's own coupon calls, so the
 * balance and the history follow from them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientOperationsTest {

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
    public void profileShowsTheBalanceAndTheBetsNewestFirstAndLoadsOlderOnes() throws Exception {
        // one more bet than the profile asks for at once (20)
        double staked = 0;
        for (int i = 0; i < 21; i++) {
            placeBet(10 + i);
            staked += 10 + i;
        }
        List<Long> coupons = test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID);
        LineActivity activity = Robolectric.buildActivity(LineActivity.class).setup().get();

        Fragment profile = openProfile(activity);

        assertEquals("Account " + Accounts.DEFAULT_CLIENT_ID, text(profile.getView(), R.id.account));
        assertEquals(CurrencyUtils.format(10000 - staked, "RUB").toString(), text(profile.getView(), R.id.balance));
        RecyclerView list = list(profile, Detalizable.ItemType.ALL);
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        View newest = list.getLayoutManager().findViewByPosition(0);
        assertEquals(String.valueOf(coupons.get(20)), text(newest, R.id.marker));
        assertEquals("Stake: " + CurrencyUtils.format(30, "RUB").toString(), text(newest, R.id.bet));
        assertEquals("Not settled", text(newest, R.id.result));
        assertEquals(String.valueOf(coupons.get(19)), text(list.getLayoutManager().findViewByPosition(1), R.id.marker));

        // scrolled to its end, the list asks for the operations older than the last one shown
        list.scrollBy(0, 100000);
        TestBackend.idleUntil(() -> !test.backend.received("/session/client/prevOperations").isEmpty());
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 21); // complete: no loading row
        list.scrollToPosition(20);
        // the row laid out there before the append was the loading row
        TestBackend.idleUntil(() -> list.getLayoutManager().findViewByPosition(20) != null
                && list.getLayoutManager().findViewByPosition(20).findViewById(R.id.marker) != null);
        assertEquals(String.valueOf(coupons.get(0)), text(list.getLayoutManager().findViewByPosition(20), R.id.marker));
    }

    @Test
    public void aBetOpensItsCouponDetailsWhichItsRowThenSumsUp() throws Exception {
        placeBet(100);
        LineActivity activity = Robolectric.buildActivity(LineActivity.class).setup().get();
        Fragment profile = openProfile(activity);
        RecyclerView list = list(profile, Detalizable.ItemType.ALL);
        TestBackend.idleUntil(() -> list.getLayoutManager().findViewByPosition(0) != null);

        list.getLayoutManager().findViewByPosition(0).performClick();

        TestBackend.idleUntil(() -> container(activity) instanceof ClientOperationDetailsFragment);
        RecyclerView details = container(activity).getView().findViewById(R.id.list);
        TestBackend.idleUntil(() -> details.getLayoutManager().findViewByPosition(1) != null);
        View header = details.getLayoutManager().findViewByPosition(0);
        assertEquals("Single", text(header, R.id.type));
        assertEquals(CurrencyUtils.format(100, "RUB").toString(), text(header, R.id.bet));
        View bet = details.getLayoutManager().findViewByPosition(1);
        assertEquals("Liverpool - Everton", text(bet, R.id.event_name));
        assertEquals("Not settled", text(bet, R.id.result));
        assertEquals("Quote", text(header, R.id.extra_info_header));
        assertEquals(Double.parseDouble(text(bet, R.id.quote)), Double.parseDouble(text(header, R.id.extra_info)), 0.005);

        // back in the list, the row sums up what the details showed
        activity.onBackPressed();
        TestBackend.idleUntil(() -> container(activity) instanceof ClientOperationsFragment);
        TestBackend.idleUntil(() -> text(list.getLayoutManager().findViewByPosition(0), R.id.details).startsWith("Single\nLiverpool - Everton\nQuote: "));
    }

    @Test
    public void tappingTheBalanceRefreshesItAndTheHistory() throws Exception {
        placeBet(100);
        LineActivity activity = Robolectric.buildActivity(LineActivity.class).setup().get();
        Fragment profile = openProfile(activity);
        RecyclerView list = list(profile, Detalizable.ItemType.ALL);
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        placeBet(250);
        profile.getView().findViewById(R.id.balance).performClick();

        TestBackend.idleUntil(() -> CurrencyUtils.format(9650, "RUB").toString().equals(text(profile.getView(), R.id.balance)));
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void detailsOfACouponTheServerCannotFindSayTheyAreUnavailable() {
        // as a notification about a bet opens them
        Intent intent = new Intent(MeldalorApplication.getContext(), LineActivity.class)
                .putExtra("FragmentType", ClientOperationDetailsFragment.class.getCanonicalName())
                .putExtra("Marker", "123").putExtra("OperationId", "1");
        LineActivity activity = Robolectric.buildActivity(LineActivity.class, intent).setup().get();

        TestBackend.idleUntil(() -> !test.backend.received("/session/coupon/info").isEmpty());
        View overlay = container(activity).getView().findViewById(R.id.overlay);
        TestBackend.idleUntil(() -> shows(overlay, "The details are not available yet"));
    }

    @Test
    public void theWithdrawIconOpensTheWithdrawalTickets() {
        LineActivity activity = Robolectric.buildActivity(LineActivity.class).setup().get();
        Fragment profile = openProfile(activity);

        profile.getView().findViewById(R.id.withdraw_icon).performClick();

        TestBackend.idleUntil(() -> container(activity) instanceof TicketListFragment);
        TestBackend.idleUntil(() -> !test.backend.received("/api/v3/ticket/withdraw/subject/load").isEmpty());
    }

    /** Taps the drawer's header, which opens the profile while signed in, and waits for its history call. */
    private Fragment openProfile(LineActivity activity) {
        MainMenu menu = activity.findViewById(R.id.main_menu);
        menu.getChildAt(0).performClick();
        TestBackend.idleUntil(() -> container(activity) instanceof ClientOperationsFragment);
        TestBackend.idleUntil(() -> !test.backend.received("/session/client/lastOperations").isEmpty());
        return container(activity);
    }

    private static Fragment container(LineActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static RecyclerView list(Fragment profile, Detalizable.ItemType tab) {
        ViewPager pager = profile.getView().findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ClientOperationsView page = (ClientOperationsView) pager.getChildAt(i);
            if (page.getType() == tab) return page.getRecyclerView();
        }
        throw new AssertionError("no tab " + tab);
    }

    /** Whether a shown text view under the view (or the view itself) has the text. */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Places a single bet on the first quote of the first line event, through the app's coupon calls. */
    private static void placeBet(double amount) throws Exception {
        Event event = TestBackend.execute(JSAgentLineSpiceService.class,
                new EventsJsRequest("full_line", Collections.singletonList(101))).getEvents().get(0);
        QuotesResponse quotes = TestBackend.execute(JSAgentLineSpiceService.class, new QuotesRequest("full_line", event.getId()));
        Subcategory subcategory = quotes.getSubcategories().get(0);
        Coupon coupon = new Coupon(amount, new Bet(event, subcategory.getQuotes().get(0), subcategory, "full_line"));
        Auth auth = MeldalorApplication.getAuthManager().getAuth();
        long requestId = TestBackend.execute(JSAgentSpiceService.class, new CouponRegistrationIdRequest(auth)).getRequestId();
        assertEquals(0, TestBackend.execute(JSAgentSpiceService.class,
                new CouponRegistrationRequest(auth, coupon, requestId)).getCoupon().getResultCode());
    }
}

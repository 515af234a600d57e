package com.elsaren.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.backend.Accounts;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.core.UserSettings;
import com.elsaren.network.MeldalorSpiceService;
import com.elsaren.network.request.toto_autobet.TotoAutobetPlaceRequest;
import com.elsaren.ui.fragment.tablet.cart.TotoAutobetTabFragment;
import com.elsaren.ui.fragment.tablet.cart.TrackerTabFragment;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.fragment.tablet.cart.CartTabFragment;
import com.elsaren.ui.fragment.tablet.cart.MainCartFragment;
import com.elsaren.ui.view.ExtendedTabLayout;
import com.elsaren.ui.view.tablet.EmbeddedCurrencyInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/**
 * Job 42: quotes tapped on the tablet line go into the cart panel (MainCartFragment): its cart tab
 * places them as an express; a followed quote shows in its tracker tab and the client's toto
 * autobets in its toto tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class TabletCartTest {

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
    public void anExpressOfTwoTappedQuotesIsPlacedFromTheCartTab() {
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        tapTwoQuotes(activity);
        CartTabFragment cartTab = tab(activity, CartTabFragment.class);
        ExtendedTabLayout betTypes = cartTab.getView().findViewById(R.id.tab_pane);
        assertEquals(CartHelper.BetType.EXPRESS.ordinal(), betTypes.getSelectedTabPosition());

        TestBackend.tap(activity.findViewById(R.id.cart_button));
        TestBackend.idleUntil(activity.getCartFragment()::isShown);
        placeExpress(activity);
    }

    @Test
    public void twoQuotesStayInTheCartThroughItsCouponChecksAndArePlacedAsAnExpress() {
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        tapTwoQuotes(activity);
        TestBackend.tap(activity.findViewById(R.id.cart_button));
        TestBackend.idleUntil(activity.getCartFragment()::isShown);

        // a check every UPD_LIVE_DEFAULT, the next one asked for once the last answer is taken in
        TestBackend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return test.backend.received("/line/eventFactors").size() >= 2;
        });
        assertEquals(2, cartList(activity).getAdapter().getItemCount());
        placeExpress(activity);
    }

    /** Taps a quote of each of the line's first two events: the cart tab holds them as an express. */
    private static void tapTwoQuotes(TabletBaseActivity activity) {
        RecyclerView line = TabletLineTest.list(activity);
        TestBackend.idleUntil(() -> line.getAdapter() != null && line.getAdapter().getItemCount() > 1);

        for (int row = 0; row < 2; row++) {
            line.scrollToPosition(row);
            ShadowLooper.idleMainLooper();
            findQuote(line.findViewHolderForAdapterPosition(row).itemView).performClick();
            int bets = row + 1;
            TestBackend.idleUntil(() -> cartList(activity).getAdapter().getItemCount() == bets);
        }
    }

    /** Stakes 100 on the express in the open cart panel and places it: the coupon is filed, the balance moves. */
    private void placeExpress(TabletBaseActivity activity) {
        CartTabFragment cartTab = tab(activity, CartTabFragment.class);
        MainCartFragment cart = activity.getCartFragment();
        EmbeddedCurrencyInputLayout stake = cartTab.getView().findViewById(R.id.embedded_amount_input);
        TestBackend.tap(stake);
        stake.getAmountView().getEditText().setText("100");
        View submit = cart.getKeyboard().findViewById(R.id.submit_btn);
        TestBackend.idleUntil(submit::isEnabled);
        TestBackend.tap(submit);

        TestBackend.idleUntil(() -> test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).size() == 1);
        TestBackend.idleUntil(() -> MeldalorApplication.getCart().getBets().isEmpty());
        assertEquals(10000 - 100, MeldalorApplication.getAuthManager().getBalance(), 0.001);
    }

    @Test
    public void theTrackerTabListsAFollowedQuoteAndTheTotoTabTheAutobets() throws Exception {
        UserSettings.TotoAutobetInfo autobet = new UserSettings.TotoAutobetInfo();
        autobet.set(true, 60, 2);
        TestBackend.execute(MeldalorSpiceService.class, new TotoAutobetPlaceRequest(autobet));
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        RecyclerView line = TabletLineTest.list(activity);
        TestBackend.idleUntil(() -> line.getAdapter() != null && line.getChildCount() > 0);

        follow(line);

        TestBackend.tap(activity.findViewById(R.id.cart_button));
        TestBackend.idleUntil(activity.getCartFragment()::isShown);
        RecyclerView tracked = tab(activity, TrackerTabFragment.class).getView().findViewById(R.id.list);
        TestBackend.idleUntil(() -> tracked.getVisibility() == View.VISIBLE && tracked.getChildCount() == 1);
        Bet bet = MeldalorApplication.getTrackerCart().getBets().get(0);
        assertTrue(TestBackend.texts(tracked).contains(bet.getEvent().getFullName()));

        TabLayout tabs = activity.getCartFragment().getView().findViewById(R.id.tab_pane);
        TestBackend.tap(tabs.getTabAt(2).getCustomView());
        assertEquals(2, ((ViewPager) activity.getCartFragment().getView().findViewById(R.id.pager)).getCurrentItem());
        RecyclerView autobets = tab(activity, TotoAutobetTabFragment.class).getView().findViewById(R.id.list);
        TestBackend.idleUntil(() -> autobets.getVisibility() == View.VISIBLE && autobets.getChildCount() == 2);
    }

    @Test
    public void theTabletTurnedWhileTheCartPanelSlidesAwayKeepsRunning() {
        ActivityController<TabletBaseActivity> controller = Robolectric.buildActivity(TabletBaseActivity.class).setup();
        MainCartFragment cart = controller.get().getCartFragment();
        TestBackend.tap(controller.get().findViewById(R.id.cart_button));
        TestBackend.idleUntil(cart::isShown);

        cart.getView().findViewById(R.id.close_btn).performClick();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestBackend.idleUntil(() -> TabletLineTest.list(controller.get()).getChildCount() > 0);
    }

    @Test
    public void theTabletTurnedWhileTheAutobetDetailsSlideAwayKeepsRunning() throws Exception {
        UserSettings.TotoAutobetInfo autobet = new UserSettings.TotoAutobetInfo();
        autobet.set(true, 60, 2);
        TestBackend.execute(MeldalorSpiceService.class, new TotoAutobetPlaceRequest(autobet));
        ActivityController<TabletBaseActivity> controller = Robolectric.buildActivity(TabletBaseActivity.class).setup();
        TabletBaseActivity activity = controller.get();
        TestBackend.tap(activity.findViewById(R.id.cart_button));
        TestBackend.idleUntil(activity.getCartFragment()::isShown);
        TabLayout tabs = activity.getCartFragment().getView().findViewById(R.id.tab_pane);
        TestBackend.tap(tabs.getTabAt(2).getCustomView());
        RecyclerView autobets = tab(activity, TotoAutobetTabFragment.class).getView().findViewById(R.id.list);
        TestBackend.idleUntil(() -> autobets.getVisibility() == View.VISIBLE && autobets.getChildCount() == 2);
        TestBackend.tap(autobets.getChildAt(0));
        TestBackend.idleUntil(activity.getSlidingFragment()::isShown);

        // back on the cart tab the details slide away; the tablet turns before they are gone
        tabs.getTabAt(0).getCustomView().performClick();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestBackend.idleUntil(() -> TabletLineTest.list(controller.get()).getChildCount() > 0);
    }

    @Test
    public void aQuoteFollowedAfterTheCartPanelWasFirstOpenedShowsInTheTrackerTab() {
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        RecyclerView line = TabletLineTest.list(activity);
        TestBackend.idleUntil(() -> line.getAdapter() != null && line.getChildCount() > 0);
        MainCartFragment cart = activity.getCartFragment();
        TestBackend.tap(activity.findViewById(R.id.cart_button));
        TestBackend.idleUntil(cart::isShown);
        TestBackend.tap(cart.getView().findViewById(R.id.close_btn));
        TestBackend.idleUntil(() -> cart.getView().getVisibility() == View.GONE);

        follow(line);
        TestBackend.tap(activity.findViewById(R.id.cart_button));
        TestBackend.idleUntil(cart::isShown);
        TestBackend.tap(((TabLayout) cart.getView().findViewById(R.id.tab_pane)).getTabAt(1).getCustomView());
        RecyclerView tracked = tab(activity, TrackerTabFragment.class).getView().findViewById(R.id.list);
        TestBackend.idleUntil(() -> tracked.getChildCount() == 1);
    }

    @Test
    public void anExpressPlacedWhileAQuoteIsFollowedLeavesTheCartPanelOnTheTrackerTab() {
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        tapTwoQuotes(activity);
        follow(TabletLineTest.list(activity));
        TestBackend.tap(activity.findViewById(R.id.cart_button));
        TestBackend.idleUntil(activity.getCartFragment()::isShown);
        View cart = activity.getCartFragment().getView();
        TestBackend.tap(((TabLayout) cart.findViewById(R.id.tab_pane)).getTabAt(0).getCustomView());
        placeExpress(activity);

        assertEquals(1, ((ViewPager) cart.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aQuoteTappedAfterTheTabletIsRotatedGoesIntoTheCartTab() {
        ActivityController<TabletBaseActivity> controller = Robolectric.buildActivity(TabletBaseActivity.class).setup();
        TestBackend.idleUntil(() -> TabletLineTest.list(controller.get()).getChildCount() > 0);
        controller.recreate();
        TabletBaseActivity activity = controller.get();
        RecyclerView line = TabletLineTest.list(activity);
        TestBackend.idleUntil(() -> line.getAdapter() != null && line.getChildCount() > 0);

        findQuote(line.getChildAt(0)).performClick();
        TestBackend.idleUntil(() -> cartList(activity).getAdapter().getItemCount() == 1);
    }

    /** Long-presses the line's first quote and picks Follow: the quote goes into the tracker. */
    private static void follow(RecyclerView line) {
        findQuote(line.getChildAt(0)).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem follow = menu.getMenu().getItem(0);
        assertEquals("Follow", String.valueOf(follow.getTitle()));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(follow);
    }

    private static RecyclerView cartList(TabletBaseActivity activity) {
        return tab(activity, CartTabFragment.class).getView().findViewById(R.id.list);
    }

    /** A tab page of the cart panel (MainCartFragment's pager). */
    private static <T extends Fragment> T tab(TabletBaseActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getCartFragment().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The first quote cell (TablesContainer's UiCell) of the line. */
    private static View findQuote(View view) {
        if ("UiCell".equals(view.getClass().getSimpleName()) && view.isClickable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findQuote(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

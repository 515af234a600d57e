package com.elsaren.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.backend.Accounts;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.tablet.LineAdapter;
import com.elsaren.ui.fragment.tablet.BetHistoryFragment;
import com.elsaren.ui.fragment.tablet.EventFragment;
import com.elsaren.ui.view.tablet.SingleBetKeyboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

/**
 * Job 41: a tapped event of the tablet line opens beside it (LineExtraFragment's sliding
 * EventFragment); its broadcast goes fullscreen (DraggableVideo with FullscreenTranslationHud),
 * a quote tapped there opens the SingleBetKeyboard, whose typed stake places the bet, and the bet
 * history panel (DoubleLayerFragment -> BetHistoryFragment) lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletEventBetTest {

    /** The stand-in's factor of the away win. */
    private static final int WIN2 = 923;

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
    public void aStakeTypedBesideTheLinePlacesABetThatShowsInTheHistory() {
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        RecyclerView line = TabletLineTest.list(activity);
        TestBackend.idleUntil(() -> line.getAdapter() != null && line.getChildCount() > 0);

        // 2001, the third live event, has a video broadcast and no match center
        assertEquals(2001, ((LineAdapter) line.getAdapter()).getEvents().get(2).getId());
        TestBackend.tap(line.getChildAt(2));
        TestBackend.idleUntil(() -> eventPane(activity) != null && eventPane(activity).getView() != null);

        // Swiped to its broadcast page, the event goes fullscreen: the broadcast's quotes take a
        // stake on the video window's keyboard.
        ((ViewPager) eventPane(activity).getView().findViewById(R.id.pager)).setCurrentItem(1);
        View fullscreen = eventPane(activity).getView().findViewById(R.id.fullscreen_btn);
        TestBackend.idleUntil(() -> fullscreen.getVisibility() == View.VISIBLE);
        TestBackend.tap(fullscreen);
        View hud = activity.findViewById(R.id.fullscreen_hud);
        String quote = String.format(Locale.US, "%.2f", test.backend.line().quote(2001, WIN2));
        TestBackend.idleUntil(() -> find(hud, quote) != null);
        TestBackend.tap(clickable(find(hud, quote)));

        SingleBetKeyboard keyboard = (SingleBetKeyboard) find(activity.findViewById(R.id.draggable_video), SingleBetKeyboard.class);
        assertNotNull("no stake keyboard", keyboard);
        for (String key : new String[]{"1", "0", "0"}) {
            TestBackend.tap(keyboard.findViewWithTag(key));
        }
        TestBackend.tap(keyboard.findViewById(R.id.submit_btn));

        RecyclerView history = history(activity);
        TestBackend.idleUntil(() -> history.getAdapter().getItemCount() == 1 && history.getChildCount() == 1);
        List<String> shown = TestBackend.texts(history);
        long coupon = test.backend.bets().coupons(Accounts.DEFAULT_CLIENT_ID).get(0);
        assertTrue(shown.toString(), shown.get(0).matches("100\\D.*")
                && shown.toString().contains(String.valueOf(coupon)));
    }

    private static EventFragment eventPane(TabletBaseActivity activity) {
        Fragment extra = activity.getSecondaryFragment();
        return (EventFragment) extra.getChildFragmentManager().findFragmentById(R.id.event_container);
    }

    private static RecyclerView history(TabletBaseActivity activity) {
        Fragment layers = activity.getSecondaryFragment().getChildFragmentManager().findFragmentById(R.id.double_layer_container);
        BetHistoryFragment history = (BetHistoryFragment) layers.getChildFragmentManager().findFragmentById(R.id.history_container);
        return (RecyclerView) history.getView().findViewById(R.id.list);
    }

    /** The shown TextView with the text, or the first view of the class, under a view. */
    private static View find(View view, Object what) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && what.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }
}

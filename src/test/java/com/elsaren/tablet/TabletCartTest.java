package com.elsaren.tablet;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.tablet.cart.CartTabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 42: a quote tapped on the tablet line goes into the cart, and the cart panel's cart tab
 * (MainCartFragment -> CartTabFragment) lists it.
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
    public void aTappedQuoteShowsInTheCartTab() {
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        RecyclerView line = TabletLineTest.list(activity);
        TestBackend.idleUntil(() -> line.getAdapter() != null && line.getChildCount() > 0);

        View quote = findQuote(line);
        quote.performClick();
        TestBackend.idleUntil(() -> cartList(activity).getAdapter().getItemCount() == 1);
        assertEquals(1, MeldalorApplication.getCart().getBets().size());
    }

    private static RecyclerView cartList(TabletBaseActivity activity) {
        for (Fragment fragment : activity.getCartFragment().getChildFragmentManager().getFragments()) {
            if (fragment instanceof CartTabFragment) {
                return (RecyclerView) fragment.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no cart tab");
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

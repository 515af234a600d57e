package com.elsaren.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.PasswordManagementFragment;
import com.elsaren.ui.fragment.PaymentFormFragment;
import com.elsaren.ui.fragment.SignInFragment;
import com.elsaren.ui.fragment.tablet.ProfileExtraFragment;
import com.elsaren.ui.view.tablet.PaymentOperatorsBottomSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * Job 43: the side menu's profile header, tapped while signed out, opens the sign-in form as a
 * tablet dialog (TabletDialogFragment); signed in, it opens the profile panel (ProfileExtraFragment)
 * with the deposit operators (ScrollableOperatorsFragment) and the withdrawal subjects, whose menu
 * and operators open the password change and the deposit form as dialogs; the cart panel's balance
 * lists the operators in a bottom sheet (PaymentOperatorsBottomSheet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class TabletProfileTest {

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
    public void theProfileHeaderOpensSignInAsADialogWhenSignedOut() {
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        activity.findViewById(R.id.expanded_navigator).findViewById(R.id.header).performClick();
        TestBackend.idleUntil(() -> activity.getDialog() != null && activity.getDialog().isAdded()
                && activity.getDialog().getChildFragmentManager().findFragmentById(R.id.container) != null);
        assertTrue(activity.getDialog().getChildFragmentManager().findFragmentById(R.id.container) instanceof SignInFragment);
    }

    @Test
    public void theSignInDialogHoldsOneFormAfterTheTabletIsRotated() {
        ActivityController<TabletBaseActivity> controller = Robolectric.buildActivity(TabletBaseActivity.class).setup();
        controller.get().findViewById(R.id.expanded_navigator).findViewById(R.id.header).performClick();
        TestBackend.idleUntil(() -> dialogContent(controller.get()) instanceof SignInFragment);
        controller.recreate();
        TabletBaseActivity activity = controller.get();
        TestBackend.idleUntil(() -> dialogContent(activity) instanceof SignInFragment);
        assertEquals(1, activity.getDialog().getChildFragmentManager().getFragments().size());
    }

    @Test
    public void theProfilePanelListsTheDepositOperatorsAndWithdrawalsAndOpensFormsAsDialogs() throws Exception {
        test.signIn();
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        activity.findViewById(R.id.expanded_navigator).findViewById(R.id.header).performClick();
        TestBackend.idleUntil(() -> activity.getSecondaryFragment() instanceof ProfileExtraFragment
                && activity.getSecondaryFragment().getView() != null);
        View profile = activity.getSecondaryFragment().getView();

        TestBackend.idleUntil(() -> TestBackend.texts(profile).containsAll(Arrays.asList("Bank card", "E-wallet", "Internet bank")));
        TabLayout.Tab withdraw = ((TabLayout) profile.findViewById(R.id.tab_pane)).getTabAt(1);
        assertEquals("Withdraw", String.valueOf(withdraw.getText()));
        withdraw.select();
        TestBackend.idleUntil(() -> TestBackend.texts(profile).contains("To a bank card"));

        TestBackend.tap(profile.findViewById(R.id.menu_btn));
        popupItem("Password change");
        TestBackend.idleUntil(() -> dialogContent(activity) instanceof PasswordManagementFragment);

        activity.dismissDialog();
        TestBackend.tap((View) TestBackend.find(profile, "Bank card", false).getParent());
        TestBackend.idleUntil(() -> dialogContent(activity) instanceof PaymentFormFragment);
    }

    @Test
    public void theCartPanelsBalanceListsTheDepositOperatorsInABottomSheet() throws Exception {
        test.signIn();
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        TestBackend.tap(activity.findViewById(R.id.cart_button));
        TestBackend.idleUntil(activity.getCartFragment()::isShown);

        TestBackend.tap(activity.getCartFragment().getView().findViewById(R.id.balance_container));
        TestBackend.idleUntil(() -> {
            Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag(PaymentOperatorsBottomSheet.class.getSimpleName());
            return sheet != null && sheet.getView() != null
                    && TestBackend.texts(sheet.getView()).containsAll(Arrays.asList("Bank card", "E-wallet", "Internet bank"));
        });
    }

    private static Fragment dialogContent(TabletBaseActivity activity) {
        return activity.getDialog() == null || !activity.getDialog().isAdded() ? null
                : activity.getDialog().getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** Picks the item with the given title of the popup menu that is shown. */
    private static void popupItem(String title) throws ClassNotFoundException {
        Object windowManager = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> windows = ReflectionHelpers.getField(windowManager, "mViews");
        for (View window : windows) {
            AbsListView list = findList(window);
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) return (AbsListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

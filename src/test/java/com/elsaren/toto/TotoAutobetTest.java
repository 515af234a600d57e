package com.elsaren.toto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.view.CurrencyInputLayout;
import com.elsaren.ui.view.input.FormInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Job 26: the toto screen's autobet action opens TotoAutobetSettingsViewHolder's dialog; saving it
 * sends the autobet (mobile /totoAutoBet), switching it off deletes it (/totoAutoBet/delete), and
 * TotoAutobetsHelper shows the server's autobet coupons in the list above the games.
 */
@RunWith(RobolectricTestRunner.class)
public class TotoAutobetTest {

    private TestBackend test;
    private TotoScreen toto;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        test.signIn();
        toto = TotoScreen.open();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void anAutobetIsSavedEditedAndDeletedAndTheListFollows() {
        settings(true, "90", "3");
        coupons(3);

        settings(true, "40", "2");
        coupons(2);
        assertTrue(test.backend.received("/totoAutoBet").get(1).contains("\"sum\":40.0"));

        settings(false, null, null);
        TestBackend.idleUntil(() -> autobets().getVisibility() == View.GONE);
        assertEquals(1, test.backend.received("/totoAutoBet/delete").size());
    }

    @Test
    public void removingTheLastCouponDeletesTheAutobet() {
        settings(true, "20", "1");
        coupons(1);

        autobets().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_btn).performClick();

        TestBackend.idleUntil(() -> autobets().getVisibility() == View.GONE);
        assertEquals(1, test.backend.received("/totoAutoBet/coupon/delete").size());
        assertEquals(1, test.backend.received("/totoAutoBet/delete").size());
    }

    @Test
    public void tappingACouponShowsItsPicksAndTappingItAgainBringsBackTheOwn() {
        toto.pick(toto.games().get(0), R.id.toto_2);
        settings(true, "20", "1");
        coupons(1);

        autobets().findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("1", "X", "2", "1", "X"), toto.picks());

        autobets().findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("2", "", "", "", ""), toto.picks());
    }

    @Test
    public void settingsOutsideTheRulesAreNotSent() {
        MaterialDialog dialog = fill(true, "90", "21");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.isShowing());
        assertTrue(String.valueOf(((FormInputView) dialog.findViewById(R.id.autobets_cnt)).getEditText().getError())
                .contains("20"));
        assertTrue(test.backend.received("/totoAutoBet").isEmpty());
    }

    /** Opens the autobet dialog from the menu, fills it and saves it, then waits for the answer. */
    private void settings(boolean on, String sum, String count) {
        int calls = test.backend.received("/totoAutoBet").size() + test.backend.received("/totoAutoBet/delete").size();
        fill(on, sum, count).getActionButton(DialogAction.POSITIVE).performClick();
        TestBackend.idleUntil(() -> test.backend.received("/totoAutoBet").size()
                + test.backend.received("/totoAutoBet/delete").size() > calls && !ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper();
    }

    private MaterialDialog fill(boolean on, String sum, String count) {
        shadowOf(toto.activity).clickMenuItem(R.id.item_autobet_toto);
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((SwitchCompat) dialog.findViewById(R.id.switch_btn)).setChecked(on);
        if (sum != null) ((CurrencyInputLayout) dialog.findViewById(R.id.sum_layout)).getAmountView().getEditText().setText(sum);
        if (count != null) ((FormInputView) dialog.findViewById(R.id.autobets_cnt)).getEditText().setText(count);
        return dialog;
    }

    private RecyclerView autobets() {
        return toto.fragment.getView().findViewById(R.id.autobets_list);
    }

    /** Waits until the list shows this many autobet coupons. */
    private void coupons(int count) {
        TestBackend.idleUntil(() -> autobets().getVisibility() == View.VISIBLE && autobets().getAdapter().getItemCount() == count);
        ShadowLooper.idleMainLooper();
        assertEquals(count, autobets().getChildCount());
    }
}

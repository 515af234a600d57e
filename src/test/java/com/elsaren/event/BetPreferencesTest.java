package com.elsaren.event;

import static com.elsaren.event.EventScreen.page;
import static com.elsaren.event.EventScreen.texts;
import static com.elsaren.event.EventScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.model.line.Subcategory;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.util.AuthManager;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.QuotesFilterManager;
import com.google.gson.Gson;
import com.rey.material.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 16: the event screen's bet settings (QuotesMenuHelper's toolbar item opens
 * BetSettingsViewHolder's dialog) keep fast bet, its sum and how odds changes are accepted; its
 * quote filter hides a market (subcategory) for the event's sport.
 */
@RunWith(RobolectricTestRunner.class)
public class BetPreferencesTest {

    private static final String BOTH_TEAMS = "Both teams to score";

    private TestBackend test;
    private EventsActivity events;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        events = EventScreen.start(EventScreen.tapEvent(EventScreen.openLiveLine(), "Football", "Arsenal"));
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void theSettingsDialogSavesFastBetItsSumAndTheOddsChangeChoice() {
        View toolbar = page(events).getView().findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.bet_settings).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View form = dialog.getCustomView();

        ((Switch) form.findViewById(R.id.fast_bet_switch)).setChecked(true);
        editText(form.findViewById(R.id.sum_layout)).setText("150");
        form.findViewById(R.id.apply_changes_up).performClick();
        ((Switch) form.findViewById(R.id.apply_hand_total_switch)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        EventScreen.idle();

        BetChangeSettings saved = new AuthManager(RuntimeEnvironment.getApplication()
                .getSharedPreferences("MeldalorAuthSharedPreferences", Context.MODE_PRIVATE)).getBetChangeSettings();
        assertTrue(saved.isFastBet());
        assertEquals(150, saved.getFastBetSum(), 0.001);
        assertEquals(BetChangeSettings.ApplyChangesType.UP, saved.getApplyChangesType());
        assertTrue(saved.isApplyHandTotalChanges());
        // the toolbar item shows the new sum
        String sum = CurrencyUtils.format(150, MeldalorApplication.getAuthManager().getCurrency()).toString();
        assertEquals(sum, ((TextView) toolbar.findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void theQuoteFilterHidesAMarketForTheSportAndCancelKeepsIt() {
        View list = page(events).getView().findViewById(R.id.quotes_list);
        waitFor(list, BOTH_TEAMS);
        // the filter starts folded: its options and buttons are not shown
        assertFalse(texts(list).contains(events.getString(R.string.general_Save)));

        // a change that is cancelled is dropped
        EventScreen.touchRow(list, events.getString(R.string.string_QuotesFilter));
        option(list, BOTH_TEAMS).performClick();
        list.findViewById(R.id.cancel_btn).performClick();
        EventScreen.idle();
        assertTrue(texts(list).contains(BOTH_TEAMS));
        assertTrue(texts(list).contains("1/1"));

        EventScreen.touchRow(list, events.getString(R.string.string_QuotesFilter));
        option(list, BOTH_TEAMS).performClick();
        list.findViewById(R.id.save_btn).performClick();
        EventScreen.idle();
        assertFalse(texts(list).contains(BOTH_TEAMS));
        assertTrue(texts(list).contains("0/1"));

        // kept for football (sport kind 1) only
        QuotesFilterManager stored = new QuotesFilterManager(RuntimeEnvironment.getApplication()
                .getSharedPreferences("SKQuotesFilterSharedPreferences", Context.MODE_PRIVATE));
        Subcategory bothTeams = new Gson().fromJson("{\"id\":4,\"type\":1}", Subcategory.class);
        assertFalse(stored.shouldShow(1, bothTeams));
        assertTrue(stored.shouldShow(2, bothTeams));
    }

    /** The filter's row for a market (its group_name), as opposed to the market's own header. */
    private static View option(View list, String market) {
        View row = find(list, R.id.group_name, market);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        return row;
    }

    private static View find(View view, int id, String text) {
        if (view.getId() == id && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

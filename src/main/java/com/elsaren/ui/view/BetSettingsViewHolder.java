/*
 * Builds the bet-settings dialog content and writes the user's choices back to the shared bet
 * change settings when the dialog's positive button is pressed. The constructor inflates the
 * layout, binds its views through ButterKnife, and fills the fast bet and apply-changes sections
 * from the settings held by the application's auth manager, hiding whichever section the caller
 * turned off. onPositive reads the controls and falls back to the stored value for a hidden
 * section. It then saves the settings, posts this holder on the default EventBus and logs change
 * flags to analytics. Callers place the view from getView in a MaterialDialog that uses this
 * object as its button callback.
 */
package com.elsaren.ui.view;

import android.app.Activity;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.util.AuthManager;
import com.elsaren.util.DeviceInfoUtils;
import com.flurry.android.FlurryAgent;
import com.rey.material.widget.Switch;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Extends ButtonCallback so the object that holds the views also receives the dialog's button
 * presses.
 */
public class BetSettingsViewHolder extends MaterialDialog.ButtonCallback {

    /**
     * Root of the inflated layout; it has no parent until the caller puts it into a dialog.
     */
    View dialogView;

    @Bind(R.id.fast_bet_container)
    View fastBetContainer;

    @Bind(R.id.bet_settings_container)
    View betSettingsContainer;

    @Bind(R.id.hand_total_container)
    View handTotalContainer;

    @Bind(R.id.fast_bet_switch)
    Switch fastBetSwitch;

    @Bind(R.id.sum_layout_title)
    View sumViewTitle;

    @Bind(R.id.sum_layout)
    CurrencyInputLayout sumView;

    @Bind(R.id.apply_hand_total_switch)
    Switch applyHandTotalSwitch;

    @Bind(R.id.apply_changes_radio_group)
    RadioGroup applyChangesRadioGroup;

    public BetSettingsViewHolder(Activity context, boolean withFastBet, boolean withBetSettings) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflated with a null parent, so the root's layout_ attributes are not applied here; the
        // dialog becomes the parent later.
        dialogView = inflater.inflate(R.layout.dialog_bet_settings, null);
        // Must run before any bound field is used; the generated binder fails if any of the eight
        // ids is missing from the layout.
        ButterKnife.bind(this, dialogView);

        AuthManager authManager = MeldalorApplication.getAuthManager();
        BetChangeSettings betChangeSettings = authManager.getBetChangeSettings();

        // Fast bet part
        if (withFastBet) {
            // The listener keeps the sum row in step with later toggles, and the direct reset call
            // below sets the starting state whether or not setChecked reports a change.
            fastBetSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch view, boolean checked) {
                    resetFastBetSumVisibility();
                }
            });

            fastBetSwitch.setChecked(betChangeSettings.isFastBet());
            resetFastBetSumVisibility();

            // The stored sum is filled even when fast bet is off, so switching it on shows the
            // saved amount.
            sumView.setAmount(betChangeSettings.getFastBetSum(), authManager.getCurrency());
        } else {
            fastBetContainer.setVisibility(View.GONE);
        }

        // Without bet settings the radio group keeps no checked item. onPositive then keeps the
        // stored type.
        if(withBetSettings){
            // Each of ALL, UP and NONE checks its own radio button.
            switch (betChangeSettings.getApplyChangesType()) {
                case ALL:
                    applyChangesRadioGroup.check(R.id.apply_changes_all);
                    break;

                case UP:
                    applyChangesRadioGroup.check(R.id.apply_changes_up);
                    break;

                case NONE:
                    applyChangesRadioGroup.check(R.id.apply_changes_no);
                    break;
            }

            applyHandTotalSwitch.setChecked(betChangeSettings.isApplyHandTotalChanges());
        }else{
            // Only the containers are hidden. onPositive keeps the stored values for hidden
            // sections.
            betSettingsContainer.setVisibility(View.GONE);
            applyHandTotalSwitch.setVisibility(View.GONE);
        }
    }


    public View getView() {
        return dialogView;
    }


    /**
     * Saves the shown controls into the shared settings, logs which groups changed, and posts this
     * holder on the EventBus. The settings object is mutated before it is stored again.
     */
    @Override
    public void onPositive(MaterialDialog dialog) {
        BetChangeSettings betChangeSettings = MeldalorApplication.getAuthManager().getBetChangeSettings();

        final double fastBetSumOld = betChangeSettings.getFastBetSum();
        // The container's visibility is how onPositive tells which sections the constructor hid,
        // so any change to the hiding must keep these checks in step.
        final boolean fastBetHidden = fastBetContainer.getVisibility() == View.GONE;
        final double fastBetSumNew = fastBetHidden ? fastBetSumOld : sumView.getValue();
        final boolean fastBetOnOld = betChangeSettings.isFastBet();
        final boolean fastBetOnNew = fastBetHidden ? fastBetOnOld : fastBetSwitch.isChecked();

        betChangeSettings.setFastBet(fastBetOnNew);

        // If setFastBetSum throws, the exception is dropped and the other fields are still saved;
        // the fast bet change flag below still compares against the value read from the control.
        try {
            betChangeSettings.setFastBetSum(fastBetSumNew);
        } catch (Exception e) {
            // ignore
        }

        final boolean applyHandTotalChangesOld = betChangeSettings.isApplyHandTotalChanges();
        // Hidden state comes from betSettingsContainer, the container the constructor hides, not
        // from the switch's own visibility.
        final boolean applyHandTotalChangesNew = betSettingsContainer.getVisibility() == View.GONE
                ? applyHandTotalChangesOld : applyHandTotalSwitch.isChecked();
        betChangeSettings.setApplyHandTotalChanges(applyHandTotalChangesNew);

        final BetChangeSettings.ApplyChangesType applyChangesOld = betChangeSettings.getApplyChangesType();
        final BetChangeSettings.ApplyChangesType applyChangesNew;
        switch (applyChangesRadioGroup.getCheckedRadioButtonId()) {
            case R.id.apply_changes_all:
                applyChangesNew = BetChangeSettings.ApplyChangesType.ALL;
                break;
            case R.id.apply_changes_up:
                applyChangesNew = BetChangeSettings.ApplyChangesType.UP;
                break;
            case R.id.apply_changes_no:
                applyChangesNew = BetChangeSettings.ApplyChangesType.NONE;
                break;
            // No checked button, for example when bet settings are hidden, keeps the stored type.
            default:
                applyChangesNew = applyChangesOld;
                break;
        }
        betChangeSettings.setApplyChangesType(applyChangesNew);

        Pair<String, String> amplitudePairBHT = null;
        Pair<String, String> amplitudePairBPUpdate = null;
        Pair<String, String> amplitudePairFastBet = null;
        // Each group yields a pair whose value is "1" when it changed and "0" when not; only the
        // hand-total and apply-changes groups also go to Flurry, and only when they changed.
        boolean isTheSame = applyHandTotalChangesOld == applyHandTotalChangesNew;
        if (!isTheSame) {
            // The anonymous HashMap subclass fills its entries in an instance initializer that
            // reads the final locals captured above.
            FlurryAgent.logEvent("Hand And Total Accept Param Changed", new HashMap<String, String>() {{
                put("From", Boolean.toString(applyHandTotalChangesOld));
                put("To", Boolean.toString(applyHandTotalChangesNew));
            }});
            amplitudePairBHT = new Pair<>("Hand&Total Parameters Change", "1");
        } else {
            amplitudePairBHT = new Pair<>("Hand&Total Parameters Change", "0");
        }

        isTheSame = applyChangesOld == applyChangesNew;
        if (!isTheSame) {
            FlurryAgent.logEvent("Bet Param Changed", new HashMap<String, String>() {{
                put("From", applyChangesOld.getJsonValue());
                put("To", applyChangesNew.getJsonValue());
            }});
            amplitudePairBPUpdate = new Pair<>("Odds Change", "1");
        } else {
            amplitudePairBPUpdate = new Pair<>("Odds Change", "0");
        }

        // Fast bet counts as changed when either the sum or the on state differs; for example, old
        // 100.0 off and new 100.0 on gives "1". Sums are compared as doubles with ==, so only
        // exact equality counts as unchanged.
        isTheSame = fastBetSumOld == fastBetSumNew && fastBetOnOld == fastBetOnNew;
        amplitudePairFastBet = new Pair<>("Fast Bet Parameters Change", isTheSame ? "0" : "1");
        // Marked as edited on every positive press, even when nothing changed.
        betChangeSettings.setEdited(true);

        // Saved before the EventBus post, so subscribers that read the settings get the new
        // values.
        MeldalorApplication.getAuthManager().setBetChangeSettings(betChangeSettings);

        // The event object is this holder; the saved values live in the settings, not in the
        // event.
        EventBus.getDefault().post(this);

        // Arguments go in the order fast bet, odds change, hand-and-total.
        DeviceInfoUtils.amplitudeLog("Bet_Fast Bet and Odds Settings",amplitudePairFastBet,amplitudePairBPUpdate, amplitudePairBHT);
    }


    /**
     * Shows the sum field and its title only while the switch is on; otherwise both are GONE and
     * take no space.
     */
    private void resetFastBetSumVisibility() {
        sumView.setVisibility(fastBetSwitch.isChecked() ? View.VISIBLE : View.GONE);
        sumViewTitle.setVisibility(fastBetSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }
}

/*
 * Drives a MaterialDialog for toto autobet settings: an on/off switch, a bet sum and a bet count.
 * The constructor inflates the layout, binds the fields and fills them from the stored settings
 * object. The switch writes straight into that object and enables or disables the inputs.
 * Cancelling restores the values held in oldSettings. Confirming validates the inputs, writes them
 * into newSettings, passes old and new to the callback and logs an analytics event.
 */
package com.elsaren.ui.view;

import android.app.Activity;
import android.support.v4.util.Pair;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.UserSettings;
import com.elsaren.ui.view.input.FormInputView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.listeners.TotoAutobetCallback;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

public class TotoAutobetSettingsViewHolder extends MaterialDialog.ButtonCallback {

    private static final int CNT_MIN = 1;
    private static final int CNT_MAX = 20;
    private final Activity context;
    private final View dialogView;
    private final TotoAutobetCallback callback;
    /**
     * Read when the holder is created, since field initializers run before the constructor body;
     * the switch listener and onPositive change this object in place.
     */
    private final UserSettings.TotoAutobetInfo newSettings = MeldalorApplication.getAuthManager().getUserSettings().getTotoAutobetInfo();
    /**
     * Built from newSettings at creation; onNegative writes its values back, and onPositive
     * compares against it to report what changed.
     */
    private final UserSettings.TotoAutobetInfo oldSettings = new UserSettings.TotoAutobetInfo(newSettings);

    @Bind(R.id.switch_btn)
    SwitchCompat toggle;
    @Bind(R.id.sum_layout)
    CurrencyInputLayout amount;
    @Bind(R.id.autobets_cnt)
    FormInputView betsCnt;

    public TotoAutobetSettingsViewHolder(Activity context, TotoAutobetCallback callback) {
        this.context = context;
        this.dialogView = context.getLayoutInflater().inflate(R.layout.dialog_toto_autobet, null);
        this.callback = callback;

        ButterKnife.bind(this, dialogView);
        toggle.setChecked(newSettings.isOn());
        // A zero sum or count is treated as unset, so the field stays empty rather than showing 0.
        if (newSettings.getSum() != 0) {
            amount.setAmount(newSettings.getSum(), MeldalorApplication.getAuthManager().getCurrency());
        }
        if (newSettings.getBetsCount() != 0) {
            betsCnt.setText(Integer.toString(newSettings.getBetsCount()));
        }
        // The listener is attached after setChecked, so filling the switch from settings does not
        // write back into newSettings.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newSettings.setOn(isChecked);
                updateInputFields();
            }
        });
        amount.setCurrency(MeldalorApplication.getAuthManager().getCurrency());
        // Sets the initial enabled state, since the listener only fires on later changes.
        updateInputFields();
    }

    private void updateInputFields() {
        amount.getAmountView().setEnabled(newSettings.isOn());
        betsCnt.setEnabled(newSettings.isOn());
    }

    public View getView() {
        return dialogView;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        // Undoes switch changes that the listener already wrote into newSettings.
        newSettings.set(oldSettings.isOn(), oldSettings.getSum(), oldSettings.getBetsCount());
        UIUtil.hideKeyboard(context);
        dialog.dismiss();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        boolean isValid = true;
        // Inputs are checked only when autobet is on; with the switch off, empty fields are saved
        // as 0. Both fields are mandatory, and the count must lie in CNT_MIN..CNT_MAX, so "25"
        // gets the greater-than-max error formatted with 20.
        if (toggle.isChecked()) {
            amount.getAmountView().clearErrors();
            if (TextUtils.isEmpty(amount.getText())) {
                amount.getAmountView().addError(R.string.error_FieldMandatory);
                isValid = false;
            }
            betsCnt.clearErrors();
            if (TextUtils.isEmpty(betsCnt.getText())) {
                betsCnt.addError(R.string.error_FieldMandatory);
                isValid = false;
            } else if (Integer.parseInt(betsCnt.getText().toString()) < CNT_MIN) {
                betsCnt.addError(String.format(context.getString(R.string.error_AutobetCountLessThanMin), CNT_MIN));
                isValid = false;
            } else if (Integer.parseInt(betsCnt.getText().toString()) > CNT_MAX) {
                betsCnt.addError(String.format(context.getString(R.string.error_AutobetCountGreaterThanMax), CNT_MAX));
                isValid = false;
            }
        }
        if (isValid) {
            // newSettings is filled before the callback, so the callback receives the final values
            // next to the old ones.
            newSettings.set(toggle.isChecked(),
                    TextUtils.isEmpty(amount.getText()) ? 0 : amount.getValue(),
                    TextUtils.isEmpty(betsCnt.getText()) ? 0 : Integer.parseInt(betsCnt.getText().toString()));
            callback.onTotoAutobetSettingsChanged(oldSettings, newSettings);
            UIUtil.hideKeyboard(context);
            dialog.dismiss();

            double betSumInRub;

            // The sum is multiplied by the currency rate only when a currency is set, that
            // currency is not "rub" and an auth is present; for example, sum 100 at rate 2.5 logs
            // 250.0, and otherwise 100 is logged as is.
            if (!TextUtils.isEmpty(MeldalorApplication.getAuthManager().getCurrency()) && !"rub".equals(MeldalorApplication.getAuthManager().getCurrency()) && MeldalorApplication.getAuthManager().getAuth() != null) {
                betSumInRub = newSettings.getSum() * MeldalorApplication.getAuthManager().getCurrencyRate();
            } else {
                betSumInRub = newSettings.getSum();
            }
            // Each Changed flag is "1" when the old and new values differ and "0" otherwise.
            DeviceInfoUtils.amplitudeLog("Bet_Auto TOTO",
                    new Pair<>("isOn", "1"),
                    new Pair<>("isOnChanged", oldSettings.isOn() == newSettings.isOn() ? "0" : "1"),
                    new Pair<>("Summ RUB", String.valueOf(betSumInRub)),
                    new Pair<>("Summ RUB Changed", oldSettings.getSum() == newSettings.getSum() ? "0" : "1"),
                    new Pair<>("Quantity", String.valueOf(newSettings.getBetsCount())),
                    new Pair<>("Quantity Changed", oldSettings.getBetsCount() == newSettings.getBetsCount() ? "0" : "1")
            );
        }
    }

}

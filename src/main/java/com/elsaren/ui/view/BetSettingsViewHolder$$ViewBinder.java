/*
 * Binds and unbinds the view fields of BetSettingsViewHolder for ButterKnife. bind looks up each
 * id in source through the finder, which fails when a required view is missing. It casts only the
 * fields whose type is narrower than View, and castView reports the field description when the
 * type does not match. The quoted field names serve only as those error descriptions. unbind nulls
 * every field that bind set, so the holder keeps no references to the dialog's views.
 */
package com.elsaren.ui.view;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.rey.material.widget.Switch;

public class BetSettingsViewHolder$$ViewBinder<T extends BetSettingsViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fast_bet_container, "field 'fastBetContainer'");
        target.fastBetContainer = view;
        view = finder.findRequiredView(source, R.id.bet_settings_container, "field 'betSettingsContainer'");
        target.betSettingsContainer = view;
        view = finder.findRequiredView(source, R.id.hand_total_container, "field 'handTotalContainer'");
        target.handTotalContainer = view;
        view = finder.findRequiredView(source, R.id.fast_bet_switch, "field 'fastBetSwitch'");
        // The view is cast to the rey material Switch, not to the platform switch, matching the
        // holder's field type.
        target.fastBetSwitch = (Switch) finder.castView(view, R.id.fast_bet_switch, "field 'fastBetSwitch'");
        view = finder.findRequiredView(source, R.id.sum_layout_title, "field 'sumViewTitle'");
        target.sumViewTitle = view;
        view = finder.findRequiredView(source, R.id.sum_layout, "field 'sumView'");
        target.sumView = (CurrencyInputLayout) finder.castView(view, R.id.sum_layout, "field 'sumView'");
        view = finder.findRequiredView(source, R.id.apply_hand_total_switch, "field 'applyHandTotalSwitch'");
        target.applyHandTotalSwitch = (Switch) finder.castView(view, R.id.apply_hand_total_switch, "field 'applyHandTotalSwitch'");
        view = finder.findRequiredView(source, R.id.apply_changes_radio_group, "field 'applyChangesRadioGroup'");
        target.applyChangesRadioGroup = (RadioGroup) finder.castView(view, R.id.apply_changes_radio_group, "field 'applyChangesRadioGroup'");
    }

    @Override
    public void unbind(T target) {
        // Clears the same eight fields that bind assigned; any later use of them in the holder
        // would hit null.
        target.fastBetContainer = null;
        target.betSettingsContainer = null;
        target.handTotalContainer = null;
        target.fastBetSwitch = null;
        target.sumViewTitle = null;
        target.sumView = null;
        target.applyHandTotalSwitch = null;
        target.applyChangesRadioGroup = null;
    }
}

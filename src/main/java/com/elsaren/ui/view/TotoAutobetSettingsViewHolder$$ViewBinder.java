/*
 * Fills a TotoAutobetSettingsViewHolder's three @Bind fields from an inflated view and clears them
 * again. bind looks up each id with findRequiredView, which fails with the quoted field
 * description when the id is absent, and then casts the view to the field's type. unbind sets the
 * same three fields to null.
 */
package com.elsaren.ui.view;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.input.FormInputView;

public class TotoAutobetSettingsViewHolder$$ViewBinder<T extends TotoAutobetSettingsViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.switch_btn, "field 'toggle'");
        target.toggle = (SwitchCompat) finder.castView(view, R.id.switch_btn, "field 'toggle'");
        view = finder.findRequiredView(source, R.id.sum_layout, "field 'amount'");
        target.amount = (CurrencyInputLayout) finder.castView(view, R.id.sum_layout, "field 'amount'");
        view = finder.findRequiredView(source, R.id.autobets_cnt, "field 'betsCnt'");
        target.betsCnt = (FormInputView) finder.castView(view, R.id.autobets_cnt, "field 'betsCnt'");
    }

    @Override
    public void unbind(T target) {
        target.toggle = null;
        target.amount = null;
        target.betsCnt = null;
    }
}

/*
 * Connects a BaseCouponSellView's five @Bind fields and two @OnClick methods to its inflated
 * layout. bind looks up each id with findRequiredView, which fails with the quoted description
 * when the view is missing, and casts the view to the field's type. unbind clears the fields to
 * null.
 */
package com.elsaren.ui.view.coupon_sell;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class BaseCouponSellView$$ViewBinder<T extends BaseCouponSellView> implements ButterKnife.ViewBinder<T> {
    @Override
    @SuppressWarnings("unchecked")
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.sell_unavailable_description, "field 'unavailableDescriptionTv'");
        target.unavailableDescriptionTv = (TextView) finder.castView(view, R.id.sell_unavailable_description, "field 'unavailableDescriptionTv'");
        view = finder.findRequiredView(source, R.id.accept_description, "field 'acceptDescriptionTv'");
        target.acceptDescriptionTv = (TextView) finder.castView(view, R.id.accept_description, "field 'acceptDescriptionTv'");
        view = finder.findRequiredView(source, R.id.accept_up_btn, "field 'acceptUpBtn' and method 'onAcceptUpToggled'");
        target.acceptUpBtn = (ImageView) finder.castView(view, R.id.accept_up_btn, "field 'acceptUpBtn'");
        // The up and down buttons each get a DebouncingOnClickListener, which drops rapid repeated
        // clicks, and forward to the matching toggle method on the target.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAcceptUpToggled();
            }
        });
        view = finder.findRequiredView(source, R.id.accept_down_btn, "field 'acceptDownBtn' and method 'onAcceptDownToggled'");
        target.acceptDownBtn = (ImageView) finder.castView(view, R.id.accept_down_btn, "field 'acceptDownBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAcceptDownToggled();
            }
        });
        view = finder.findRequiredView(source, R.id.sell_bet, "field 'sellBetTv'");
        target.sellBetTv = (TextView) finder.castView(view, R.id.sell_bet, "field 'sellBetTv'");
    }

    /**
     * Only the fields are cleared; the click listeners set in bind stay on the views and keep a
     * reference to the target.
     */
    @Override
    public void unbind(T target) {
        target.unavailableDescriptionTv = null;
        target.acceptDescriptionTv = null;
        target.acceptUpBtn = null;
        target.acceptDownBtn = null;
        target.sellBetTv = null;
    }
}

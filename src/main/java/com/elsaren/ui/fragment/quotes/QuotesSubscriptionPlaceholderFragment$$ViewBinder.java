/*
 * Looks up the required subscription area by id in the inflated layout and stores it, cast to
 * SubscriptionArea, in the fragment. unbind clears that field again.
 */
package com.elsaren.ui.fragment.quotes;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.SubscriptionArea;

/** Binder для QuotesSubscriptionPlaceholderFragment */
public class QuotesSubscriptionPlaceholderFragment$$ViewBinder<T extends com.elsaren.ui.fragment.quotes.QuotesSubscriptionPlaceholderFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.subscription_area, "field 'subscriptionArea'");
        // The explicit cast narrows the found view to the field's SubscriptionArea type.
        target.subscriptionArea = (SubscriptionArea) finder.castView(view, R.id.subscription_area, "field 'subscriptionArea'");
    }

    @Override
    public void unbind(final T target) {
        target.subscriptionArea = null;
    }
}

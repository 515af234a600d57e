/*
 * Binds the drawer item's icon, text and two badge views into CustomDrawerItemLayout's fields when
 * that layout calls ButterKnife.bind(this); no click handlers are wired.
 */
package com.elsaren.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class CustomDrawerItemLayout$$ViewBinder<T extends CustomDrawerItemLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id must be present in the inflated layout or findRequiredView throws, even for a badge
    // the item never shows.
    view = finder.findRequiredView(source, R.id.icon, "field 'iconView'");
    target.iconView = finder.castView(view, R.id.icon, "field 'iconView'");
    view = finder.findRequiredView(source, R.id.text, "field 'textView'");
    target.textView = finder.castView(view, R.id.text, "field 'textView'");
    view = finder.findRequiredView(source, R.id.badge_subscriptions, "field 'badgeSubscriptionsView'");
    target.badgeSubscriptionsView = finder.castView(view, R.id.badge_subscriptions, "field 'badgeSubscriptionsView'");
    view = finder.findRequiredView(source, R.id.badge_cart, "field 'badgeCartView'");
    target.badgeCartView = finder.castView(view, R.id.badge_cart, "field 'badgeCartView'");
  }

  /**
   * Nulls the four fields so the views are no longer referenced after unbinding.
   */
  @Override public void unbind(T target) {
    target.iconView = null;
    target.textView = null;
    target.badgeSubscriptionsView = null;
    target.badgeCartView = null;
  }
}

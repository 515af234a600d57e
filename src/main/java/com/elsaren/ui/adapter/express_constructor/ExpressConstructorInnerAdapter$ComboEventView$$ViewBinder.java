/*
 * Connects a ComboEventView to the child views of its inflated layout. Each of seven resource ids
 * is looked up in the source and cast to the type of the matching field; unbind clears those same
 * fields.
 */
package com.elsaren.ui.adapter.express_constructor;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class ExpressConstructorInnerAdapter$ComboEventView$$ViewBinder<T extends ExpressConstructorInnerAdapter.ComboEventView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent from the
    // layout, so a renamed or deleted view shows up as an error at bind time rather than as a null
    // field later.
    view = finder.findRequiredView(source, R.id.shimmer_view_container, "field 'shimmerContainer'");
    // castView converts the found View to the declared type of the target field, for example
    // ShimmerFrameLayout for shimmerContainer.
    target.shimmerContainer = finder.castView(view, R.id.shimmer_view_container, "field 'shimmerContainer'");
    view = finder.findRequiredView(source, R.id.category, "field 'category'");
    target.category = finder.castView(view, R.id.category, "field 'category'");
    view = finder.findRequiredView(source, R.id.event_name, "field 'eventName'");
    target.eventName = finder.castView(view, R.id.event_name, "field 'eventName'");
    view = finder.findRequiredView(source, R.id.quote_name, "field 'quoteName'");
    target.quoteName = finder.castView(view, R.id.quote_name, "field 'quoteName'");
    view = finder.findRequiredView(source, R.id.quote, "field 'quote'");
    target.quote = finder.castView(view, R.id.quote, "field 'quote'");
    view = finder.findRequiredView(source, R.id.timer, "field 'timer'");
    target.timer = finder.castView(view, R.id.timer, "field 'timer'");
    view = finder.findRequiredView(source, R.id.pin_icon, "field 'pinIcon'");
    target.pinIcon = finder.castView(view, R.id.pin_icon, "field 'pinIcon'");
  }

  /**
   * Setting every bound field to null drops the page's references to its child views, so they can
   * be collected once the page is gone.
   */
  @Override public void unbind(T target) {
    target.shimmerContainer = null;
    target.category = null;
    target.eventName = null;
    target.quoteName = null;
    target.quote = null;
    target.timer = null;
    target.pinIcon = null;
  }
}

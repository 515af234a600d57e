/*
 * Wires the cart fragment's views and click handlers once its layout exists. bind finds each
 * required view by id in the source, casts it into the matching field of the target, and attaches
 * click listeners that call refill and hide. unbind clears the same six fields so that the
 * fragment holds no views from a destroyed layout. bind must run before the target uses those
 * fields, and unbind after it stops using them.
 */
package com.elsaren.ui.fragment.tablet.cart;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class MainCartFragment$$ViewBinder<T extends MainCartFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
        target.pager = finder.castView(view, R.id.pager, "field 'pager'");
        view = finder.findRequiredView(source, R.id.tab_pane, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tab_pane, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.keyboard, "field 'keyboard'");
        target.keyboard = finder.castView(view, R.id.keyboard, "field 'keyboard'");
        view = finder.findRequiredView(source, R.id.options, "field 'optionsView'");
        target.optionsView = finder.castView(view, R.id.options, "field 'optionsView'");
        view = finder.findRequiredView(source, R.id.balance, "field 'balanceView'");
        target.balanceView = finder.castView(view, R.id.balance, "field 'balanceView'");
        // This view fills a field and also carries a click handler, so the description names both;
        // it appears in the error raised when the id is missing.
        view = finder.findRequiredView(source, R.id.balance_container, "field 'balanceContainer' and method 'refill'");
        target.balanceContainer = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // calls refill only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.refill();
            }
        });
        // The close button is looked up only to attach its handler and is kept in no field, so
        // unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.close_btn, "method 'hide'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.hide();
            }
        });
    }

    @Override public void unbind(T target) {
        target.pager = null;
        target.tabLayout = null;
        target.keyboard = null;
        target.optionsView = null;
        target.balanceView = null;
        target.balanceContainer = null;
    }
}

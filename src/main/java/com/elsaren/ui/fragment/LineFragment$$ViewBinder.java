/*
 * Looks up four views by resource id in the inflated layout, casts each to its field type and
 * assigns it to the matching package-visible field of a LineFragment. unbind clears the same four
 * fields so the fragment keeps no views after its layout is gone. ButterKnife.bind(this, view) in
 * LineFragment.onCreateView is the call that leads to bind.
 */
package com.elsaren.ui.fragment;

import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.ExpressConstructorCardView;

public class LineFragment$$ViewBinder<T extends LineFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each required lookup fails with an error naming the field if the layout lacks that id,
        // so a renamed layout id must be changed here too.
        View view;
        view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
        target.pager = finder.castView(view, R.id.pager, "field 'pager'");
        view = finder.findRequiredView(source, R.id.appbar_child, "field 'appBarLayout'");
        target.appBarLayout = finder.castView(view, R.id.appbar_child, "field 'appBarLayout'");
        view = finder.findRequiredView(source, R.id.express_constructor_container, "field 'expressConstructorContainer'");
        target.expressConstructorContainer = finder.castView(view, R.id.express_constructor_container, "field 'expressConstructorContainer'");
        view = finder.findRequiredView(source, R.id.express_constructor_card, "field 'expressConstructorView'");
        target.expressConstructorView = finder.castView(view, R.id.express_constructor_card, "field 'expressConstructorView'");
    }

    @Override
    public void unbind(T target) {
        target.pager = null;
        target.appBarLayout = null;
        target.expressConstructorContainer = null;
        target.expressConstructorView = null;
    }
}

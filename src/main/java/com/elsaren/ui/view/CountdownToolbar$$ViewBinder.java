/*
 * Binds CountdownToolbar's six view fields by id from the source. The status bar filler and
 * refresh indicator are stored as plain Views, the toolbar is cast to Toolbar, and the backdrop
 * plus the shared background and foreground are cast to FrameLayout. Each lookup is required, so a
 * missing id stops binding with the quoted field name. unbind nulls all six fields, so the target
 * holds no view references afterwards.
 */
package com.elsaren.ui.view;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.elsaren.R;

public class CountdownToolbar$$ViewBinder<T extends CountdownToolbar> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.top_filler, "field 'statusBarFiller'");
        target.statusBarFiller = view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        // castView checks the found view against the field's declared type and reports the id and
        // field name on a mismatch.
        target.toolbar = finder.<Toolbar>castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_backdrop, "field 'backdrop'");
        target.backdrop = finder.<FrameLayout>castView(view, R.id.toolbar_backdrop, "field 'backdrop'");
        view = finder.findRequiredView(source, R.id.toolbar_refresh_indicator, "field 'refreshView'");
        target.refreshView = view;
        view = finder.findRequiredView(source, R.id.toolbar_common_background, "field 'sharedBackground'");
        target.sharedBackground = finder.<FrameLayout>castView(view, R.id.toolbar_common_background, "field 'sharedBackground'");
        view = finder.findRequiredView(source, R.id.toolbar_common_foreground, "field 'sharedForeground'");
        target.sharedForeground = finder.<FrameLayout>castView(view, R.id.toolbar_common_foreground, "field 'sharedForeground'");
    }

    @Override public void unbind(T target) {
        target.statusBarFiller = null;
        target.toolbar = null;
        target.backdrop = null;
        target.refreshView = null;
        target.sharedBackground = null;
        target.sharedForeground = null;
    }
}

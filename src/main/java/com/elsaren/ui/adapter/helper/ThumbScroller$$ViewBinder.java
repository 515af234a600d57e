/*
 * Binds ThumbScroller's thumb field: bind finds the required R.id.thumb view, failing with the
 * given field description if it is absent, and casts it to TextView; unbind sets the field back to
 * null.
 */
package com.elsaren.ui.adapter.helper;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class ThumbScroller$$ViewBinder<T extends com.elsaren.ui.adapter.helper.ThumbScroller>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.thumb, "field 'thumb'");
        target.thumb = (TextView) finder.castView(view, R.id.thumb, "field 'thumb'");
    }

    @Override public void unbind(T target) {
        target.thumb = null;
    }
}

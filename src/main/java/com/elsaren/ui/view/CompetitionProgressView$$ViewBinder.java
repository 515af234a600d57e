/*
 * Butter Knife binder for CompetitionProgressView: bind looks up the highlights view and the
 * countdown progress bar by id in the source and stores them on the target's fields, and unbind
 * sets both fields back to null.
 */
package com.elsaren.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;

public class CompetitionProgressView$$ViewBinder<T extends CompetitionProgressView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description if the id is absent, so the
        // inflated layout must contain both ids.
        view = finder.findRequiredView(source, R.id.highlights, "field 'highlights'");
        target.highlights = view;
        view = finder.findRequiredView(source, R.id.countdown_progress_bar, "field 'backgroundIndicator'");
        target.backgroundIndicator = view;
    }

    @Override public void unbind(T target) {
        target.highlights = null;
        target.backgroundIndicator = null;
    }
}

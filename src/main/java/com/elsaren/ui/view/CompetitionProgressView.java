/*
 * A LinearLayout that inflates its progress indicator layout into itself and exposes two bound
 * children: the background indicator and the highlights view. Callers reach the indicator through
 * getIndicator and style or size it themselves. The highlights are toggled between visible and
 * gone.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;

/**
 * ProgressView, consisting of 1 background overlay with percentage representation.
 * Optionally displays highlights.
 */
public class CompetitionProgressView extends LinearLayout {

    @Bind(R.id.countdown_progress_bar)
    View backgroundIndicator;

    @Bind(R.id.highlights)
    View highlights;

    public CompetitionProgressView(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public CompetitionProgressView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CompetitionProgressView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.competition_progress_indicator, this, true));
    }

    public View getIndicator() {
        return backgroundIndicator;
    }

    public View getHighlights() {
        return highlights;
    }

    public void showHighlights() {
        highlights.setVisibility(VISIBLE);
    }

    public void hideHighlights() {
        // GONE, unlike INVISIBLE, also gives up the highlights' layout space.
        highlights.setVisibility(GONE);
    }
}

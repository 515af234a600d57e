/*
 * Connects a QuotesEventForegroundFragment to the views of its inflated layout, and later lets go
 * of them. bind looks up each view by id in the source view and stores it, cast to the field's
 * type, in the matching field of the target. unbind clears the same fields. The two methods must
 * cover the same set of fields, so adding a bound view means editing both.
 */
package com.elsaren.ui.fragment.quotes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

/** Binder для QuotesEventForegroundFragment */
public class QuotesEventForegroundFragment$$ViewBinder<T extends com.elsaren.ui.fragment.quotes.QuotesEventForegroundFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.live_event_container, "field 'liveEventContainer'");
        target.liveEventContainer = view;
        view = finder.findOptionalView(source, R.id.championship_name, null);
        target.championshipName = finder.castView(view, R.id.championship_name, "field 'championshipName'");
        view = finder.findOptionalView(source, R.id.separator, null);
        target.separator = finder.castView(view, R.id.separator, "field 'separator'");
        view = finder.findRequiredView(source, R.id.first_team_name, "field 'firstTeamName'");
        target.firstTeamName = finder.castView(view, R.id.first_team_name, "field 'firstTeamName'");
        view = finder.findRequiredView(source, R.id.first_team_score, "field 'firstTeamScore'");
        target.firstTeamScore = finder.castView(view, R.id.first_team_score, "field 'firstTeamScore'");
        view = finder.findRequiredView(source, R.id.second_team_name, "field 'secondTeamName'");
        target.secondTeamName = finder.castView(view, R.id.second_team_name, "field 'secondTeamName'");
        view = finder.findRequiredView(source, R.id.second_team_score, "field 'secondTeamScore'");
        target.secondTeamScore = finder.castView(view, R.id.second_team_score, "field 'secondTeamScore'");
        view = finder.findRequiredView(source, R.id.date, "field 'date'");
        target.date = finder.castView(view, R.id.date, "field 'date'");
        view = finder.findRequiredView(source, R.id.icon_timer, "field 'timerIcon'");
        target.timerIcon = finder.castView(view, R.id.icon_timer, "field 'timerIcon'");
        view = finder.findRequiredView(source, R.id.timer, "field 'timer'");
        target.timer = finder.castView(view, R.id.timer, "field 'timer'");
        view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
        target.comment = finder.castView(view, R.id.comment, "field 'comment'");
    }

    @Override
    public void unbind(final T target) {
        target.liveEventContainer = null;
        target.championshipName = null;
        target.separator = null;
        target.firstTeamName = null;
        target.firstTeamScore = null;
        target.secondTeamName = null;
        target.secondTeamScore = null;
        target.date = null;
        target.timerIcon = null;
        target.timer = null;
        target.comment = null;
    }
}

/*
 * Binds the fullscreen HUD's nine views by resource id inside the given source and stores each in
 * the same-named field of the target. unbind later sets those same fields back to null.
 * findRequiredView is the required lookup, so a missing id raises an error whose message uses the
 * quoted field description. castView checks the view against the field's type before it is
 * assigned.
 */
package com.elsaren.ui.view.tablet;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class FullscreenTranslationHud$$ViewBinder<T extends FullscreenTranslationHud> implements ButterKnife.ViewBinder<T> {
    /**
     * The single local view is reused for each lookup, and it holds only the most recent result
     * before that result is cast and stored.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.first_team_name, "field 'firstTeamName'");
        target.firstTeamName = (TextView) finder.castView(view, R.id.first_team_name, "field 'firstTeamName'");
        view = finder.findRequiredView(source, R.id.first_team_score, "field 'firstTeamScore'");
        target.firstTeamScore = (TextView) finder.castView(view, R.id.first_team_score, "field 'firstTeamScore'");
        view = finder.findRequiredView(source, R.id.second_team_name, "field 'secondTeamName'");
        target.secondTeamName = (TextView) finder.castView(view, R.id.second_team_name, "field 'secondTeamName'");
        view = finder.findRequiredView(source, R.id.second_team_score, "field 'secondTeamScore'");
        target.secondTeamScore = (TextView) finder.castView(view, R.id.second_team_score, "field 'secondTeamScore'");
        view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
        target.comment = (TextView) finder.castView(view, R.id.comment, "field 'comment'");
        view = finder.findRequiredView(source, R.id.timer_container, "field 'timerContainer'");
        // The timer container field is a plain View, so the found view is stored without a
        // castView check.
        target.timerContainer = view;
        view = finder.findRequiredView(source, R.id.icon_timer, "field 'timerIcon'");
        target.timerIcon = (ImageView) finder.castView(view, R.id.icon_timer, "field 'timerIcon'");
        view = finder.findRequiredView(source, R.id.timer, "field 'timer'");
        target.timer = (TextView) finder.castView(view, R.id.timer, "field 'timer'");
        view = finder.findRequiredView(source, R.id.quotes, "field 'quotesView'");
        target.quotesView = (RecyclerView) finder.castView(view, R.id.quotes, "field 'quotesView'");
    }

    /**
     * Clears every reference set in bind so the target no longer holds views after unbinding.
     */
    @Override public void unbind(T target) {
        target.firstTeamName = null;
        target.firstTeamScore = null;
        target.secondTeamName = null;
        target.secondTeamScore = null;
        target.comment = null;
        target.timerContainer = null;
        target.timerIcon = null;
        target.timer = null;
        target.quotesView = null;
    }
}

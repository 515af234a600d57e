/*
 * Shows the header of one sports event: team names, score, championship, date, a running match
 * timer and a comment. forEvent builds the fragment and stores the line type and event as
 * arguments. onCreateView reads them back, binds the views and creates the timer updater. After
 * that, fresh data arrives through either update(QuotesResponse) or update(lineType, event), which
 * both redraw the same views, while the updater calls back into onTimerUpdate and onTimerError.
 * Both update paths touch the bound views and the updater, so they may only run after
 * onCreateView.
 */
package com.elsaren.ui.fragment.quotes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.badoo.mobile.util.WeakHandler;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.ui.fragment.helper.TimerCallback;
import com.elsaren.util.DeviceInfoUtils;

import java.util.Locale;

public class QuotesEventForegroundFragment extends Fragment implements QuotesUpdatable, TimerCallback.TimerUpdatable {

    /**
     * Created in onCreateView with this fragment as its receiver, and it drives onTimerUpdate and
     * onTimerError.
     */
    private TimerCallback.Updater timerUpdater;
    /**
     * Compared with "live_line" and "full_line" below; any other value hides both the live
     * container and the date.
     */
    private String lineType;

    public static QuotesEventForegroundFragment forEvent(String lineType, Event event) {
        final Bundle arguments = new Bundle();
        arguments.putString("LineType", lineType);
        arguments.putSerializable("Event", event);

        final QuotesEventForegroundFragment fragment = new QuotesEventForegroundFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Bind(R.id.live_event_container) View liveEventContainer;

    /**
     * May be null when the layout has no such view, so every use of it and of separator is
     * guarded.
     */
    @Nullable @Bind(R.id.championship_name) TextView championshipName;
    @Nullable @Bind(R.id.separator) TextView separator;

    @Bind(R.id.first_team_name) TextView firstTeamName;
    @Bind(R.id.first_team_score) TextView firstTeamScore;

    @Bind(R.id.second_team_name) TextView secondTeamName;
    @Bind(R.id.second_team_score) TextView secondTeamScore;

    @Bind(R.id.date) TextView date;
    @Bind(R.id.icon_timer) ImageView timerIcon;
    @Bind(R.id.timer) TextView timer;
    @Bind(R.id.comment) TextView comment;


    private Event event;

    public QuotesEventForegroundFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_quotes_event_foreground, container, false);
        ButterKnife.bind(this, rootView);
        // getArguments() is non-null only when the fragment was made through forEvent; a fragment
        // constructed directly fails here with a null dereference.
        lineType = getArguments().getString("LineType");
        event = (Event) getArguments().getSerializable("Event");

        timerUpdater = TimerCallback.get(new WeakHandler()).create(this);
        // Forced updates start on, and the three-argument update sets this flag again on every
        // call that has a timer.
        timerUpdater.forceUpdates(true);

        liveEventContainer.setVisibility("live_line".equals(lineType) ? View.VISIBLE : View.GONE);

        // Tablets only force the root visible, while phones get a minimum height taken from one
        // dimension for the live line and another for all other lines.
        if (DeviceInfoUtils.isTablet(getActivity())) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            if ("live_line".equals(lineType)) {
                rootView.setMinimumHeight((int) getResources().getDimension(R.dimen.event_live_container_height));
            } else {
                rootView.setMinimumHeight((int) getResources().getDimension(R.dimen.event_line_container_height));
            }
        }

        return rootView;
    }

    @Override
    public void update(QuotesResponse quotes) {
        this.event = quotes.getEvent();

        // A score is shown only when it has a colon and the event has no parent (parent id 0). A
        // score like "2:1" splits into "2" and "1"; a lone ":" splits into two empty parts.
        if (quotes.getEventScore() != null && quotes.getEventScore().contains(":")
                && quotes.getEventParentId() == 0) {
            final String[] set = quotes.getEventScore().split(":", -1);
            firstTeamScore.setText(set[0]);
            secondTeamScore.setText(set[1]);

            firstTeamScore.setVisibility(View.VISIBLE);
            secondTeamScore.setVisibility(View.VISIBLE);
            if (separator != null) {
                separator.setVisibility(View.VISIBLE);
            }
        } else {
            firstTeamScore.setVisibility(View.INVISIBLE);
            secondTeamScore.setVisibility(View.INVISIBLE);
            if (separator != null) {
                separator.setVisibility(View.INVISIBLE);
            }
        }

        firstTeamName.setText(quotes.getEventTeam1());
        secondTeamName.setText(quotes.getEventTeam2());
        // This check reads the visibility just set above, so the separator stays hidden whenever
        // no score is shown. It appears only when both team names are also non-blank, and a name
        // of spaces counts as blank after trim.
        if (separator != null && separator.getVisibility() == View.VISIBLE) {
            separator.setVisibility(quotes.getEventTeam1() != null && !quotes.getEventTeam1().trim().equals("") && quotes.getEventTeam2() != null && !quotes.getEventTeam2().trim().equals("") ? View.VISIBLE : View.INVISIBLE);
        }

        if (championshipName != null) {
            championshipName.setText(quotes.getSport());
        }

        if ("full_line".equals(lineType) && !TextUtils.isEmpty(quotes.getEventDate())) {
            date.setText(quotes.getEventDate());
            date.setVisibility(View.VISIBLE);
        } else {
            date.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(quotes.getEventTimer())) {
            timer.setVisibility(View.VISIBLE);
            timerIcon.setVisibility(View.VISIBLE);
            // start receives the timer text, seconds and direction from the response; unlike the
            // event path, no elapsed time is passed.
            timerUpdater.start(quotes.getEventTimer(), quotes.getEventTimerSeconds(), quotes.getEventTimerDirection());
        } else {
            timer.setVisibility(View.INVISIBLE);
            timerIcon.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(quotes.getEventComment())) {
            comment.setText(quotes.getEventComment());
            comment.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
        }
    }

    public void update(String lineType, Event event) {
        update(lineType, event, false);
    }

    /**
     * Also replaces lineType, which decides whether the date is shown. restartTimer is handed to
     * forceUpdates before the timer is started.
     */
    public void update(String lineType, Event event, boolean restartTimer) {
        this.event = event;
        this.lineType = lineType;

        if (event.getScore() != null && event.getScore().contains(":") && event.getParentId() == 0) {
            // The -1 limit keeps trailing empty parts, so "2:" gives "2" and "" and set[1] always
            // exists once a colon is present; "1:2:3" shows only 1 and 2.
            final String[] set = event.getScore().split(":", -1);
            firstTeamScore.setText(set[0]);
            secondTeamScore.setText(set[1]);
            firstTeamScore.setVisibility(View.VISIBLE);
            secondTeamScore.setVisibility(View.VISIBLE);
        } else {
            firstTeamScore.setVisibility(View.INVISIBLE);
            secondTeamScore.setVisibility(View.INVISIBLE);
        }

        firstTeamName.setText(event.getTeam1());
        secondTeamName.setText(event.getTeam2());
        // Unlike the response path, the separator here ignores the score and depends only on both
        // team names being non-blank.
        if (separator != null) {
            separator.setVisibility(event.getTeam1() != null && !event.getTeam1().trim().equals("") && event.getTeam2() != null && !event.getTeam2().trim().equals("") ? View.VISIBLE : View.INVISIBLE);
        }

        if (championshipName != null) {
            championshipName.setText(event.getSportName());
        }

        if ("full_line".equals(lineType) && !TextUtils.isEmpty(event.getDate())) {
            date.setText(event.getDate());
            date.setVisibility(View.VISIBLE);
        } else {
            date.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(event.getTimer())) {
            timer.setVisibility(View.INVISIBLE);
            timerIcon.setVisibility(View.INVISIBLE);
        } else {
            timer.setVisibility(View.VISIBLE);
            timerIcon.setVisibility(View.VISIBLE);

            timerUpdater.forceUpdates(restartTimer);

            // A last-update time of 0 starts the timer from its stored values. Otherwise the
            // milliseconds since that update are passed; a last update 10000 ms before now passes
            // 10000.
            if (event.getTimerLastUpdate() == 0) {
                timerUpdater.start(event.getTimer(), event.getTimerSeconds(), event.getTimerDirection());
            } else {
                timerUpdater.start(event.getTimer(), event.getTimerSeconds(), event.getTimerDirection(), System.currentTimeMillis() - event.getTimerLastUpdate());
            }
        }

        // Only the value returned for true is shown, and a null or empty result hides the comment.
        final String cleanComment = event.getComment(true);

        if (!TextUtils.isEmpty(cleanComment)) {
            comment.setText(cleanComment);
            comment.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTimerUpdate(long time) {
        long seconds = time / 1000;
        timer.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void onTimerError(Exception e) {
        timer.setVisibility(View.INVISIBLE);
        timerIcon.setVisibility(View.INVISIBLE);
    }
}

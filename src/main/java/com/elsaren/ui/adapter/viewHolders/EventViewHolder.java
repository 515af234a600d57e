package com.elsaren.ui.adapter.viewHolders;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.badoo.mobile.util.WeakHandler;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.ui.adapter.EventsQuotesAdapter;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.fragment.EventFragment;
import com.elsaren.ui.fragment.helper.TimerCallback;
import com.elsaren.ui.view.LineCategoryView;
import com.elsaren.ui.view.helper.RecyclerViewOffset;
import com.elsaren.util.StickyHeadersManager;
import com.elsaren.util.UiUtil;
import com.elsaren.util.bet_placer.EventBetPlacerUI;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * One event row of a phone events list: name, score, running timer, start date, details and
 * broadcast icons, optionally the event's quotes in a horizontal list, and a checkbox while the
 * list is in checkable state. A tap opens the event screen, paging through the list's events.
 */
public class EventViewHolder extends RecyclerView.ViewHolder implements TimerCallback.TimerUpdatable {

    @Bind(R.id.checkbox_root) View checkboxRoot;
    @Bind(R.id.checkbox) CheckBox checkBox;
    @Bind(R.id.text) TextView name;
    @Bind(R.id.event_score) TextView score;
    @Bind(R.id.timer_container) View timerContainer;
    @Bind(R.id.icon_timer) ImageView timerIcon;
    @Bind(R.id.timer) TextView timer;
    @Bind(R.id.date) TextView date;
    @Bind(R.id.details) TextView details;
    @Bind(R.id.icon_root) View iconRoot;
    @Bind(R.id.icon_video) ImageView iconVideo;
    @Bind(R.id.icon_radio) ImageView iconRadio;
    @Bind(R.id.icon_match_center) ImageView iconMatchCenter;
    @Bind(R.id.icon_lock) ImageView iconLock;
    @Bind(R.id.quotes) RecyclerView quotesView;

    private Event event;
    private TimerCallback.Updater timerUpdater;
    @Nullable
    private EventsQuotesAdapter quotesAdapter;
    @Nullable
    private Map<Event, RecyclerViewOffset> quoteOffsets;

    public EventViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        quotesView.setLayoutManager(layoutManager);
        quotesView.addItemDecoration(new EventsQuotesAdapter.SpacingItemDecoration(
                (int) itemView.getResources().getDimension(R.dimen.quotes_nested_list_spacing)));
        // The scroll position of each event's quotes is kept, so a rebind shows the same quotes.
        quotesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && event != null && quoteOffsets != null) {
                    quoteOffsets.put(event, RecyclerViewOffset.instantiate((LinearLayoutManager) recyclerView.getLayoutManager()));
                }
            }
        });
    }

    public void bindItem(final FragmentActivity context, final Event event, final LineAdapter.Type type,
                         final String lineType, final Map<Event, Integer> selectedEvents,
                         final StickyHeadersManager<Event, LineCategoryView.Content> stickyHeadersManager,
                         @Nullable Map<Event, RecyclerViewOffset> quoteOffsets,
                         @Nullable EventsQuotesAdapter.StoredQuotes storedQuotes,
                         @Nullable EventBetPlacerUI betPlacer, WeakHandler handler,
                         long firstBindingTimestamp, long lastUpdate, boolean showQuotes,
                         boolean checkableState) {
        // A recycled holder that now shows another event stops the old event's timer first.
        if (this.event != event && timerUpdater != null) {
            timerUpdater.stop();
        }
        this.event = event;
        this.quoteOffsets = quoteOffsets;

        boolean mainEvent = event.getParentId() == 0;

        // The name of a main event holds its teams already; sub-events get the teams put before.
        String title = UiUtil.prepareEventTitle(event);
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
            title = String.format(context.getString(R.string.string_VS), event.getTeam1(), event.getTeam2());
        }
        name.setText(title);
        name.setTextColor(event.isBlocked()
                ? ContextCompat.getColor(context, R.color.locked_event_text)
                : ContextCompat.getColor(context, android.R.color.black));

        if (!TextUtils.isEmpty(event.getScore())) {
            score.setText(event.getScore());
            score.setVisibility(View.VISIBLE);
        } else {
            score.setVisibility(View.GONE);
        }

        // Timers run only for values starting with U (up), D (down) or S (stopped); the time since
        // the list was last updated is added so the count resumes where it should be now.
        String timerValue = event.getTimer();
        if (!TextUtils.isEmpty(timerValue)
                && (timerValue.charAt(0) == 'U' || timerValue.charAt(0) == 'D' || timerValue.charAt(0) == 'S')) {
            int timerColor = ContextCompat.getColor(context, UiUtil.getColorResId(event.getSportKind()));
            timer.setTextColor(timerColor);
            timerIcon.setColorFilter(timerColor, PorterDuff.Mode.MULTIPLY);
            timer.setVisibility(View.VISIBLE);
            timerIcon.setVisibility(View.VISIBLE);
            timerContainer.setVisibility(View.VISIBLE);
            getTimerUpdater(handler).start(timerValue, event.getTimerSeconds(), event.getTimerDirection(),
                    System.currentTimeMillis() - lastUpdate);
        } else {
            timerContainer.setVisibility(View.GONE);
        }

        if (!event.isLive() && !TextUtils.isEmpty(event.getDate())) {
            date.setText(UiUtil.formatEventDate(context, event.getDate()));
            date.setVisibility(View.VISIBLE);
        } else {
            date.setVisibility(View.GONE);
        }

        String detailsText = (event.composeDetails(context) + " "
                + (event.getComment(true) == null ? "" : event.getComment(true))).trim();
        if (!TextUtils.isEmpty(detailsText)) {
            details.setText(detailsText);
            details.setVisibility(View.VISIBLE);
        } else {
            details.setVisibility(View.GONE);
        }

        iconVideo.setVisibility(event.getTranslationInfo().isVideo() ? View.VISIBLE : View.GONE);
        iconRadio.setVisibility(event.getTranslationInfo().isRadio() ? View.VISIBLE : View.GONE);
        iconMatchCenter.setVisibility(event.getTranslationInfo().isMatchCenter() ? View.VISIBLE : View.GONE);
        iconLock.setVisibility(event.isBlocked() && mainEvent ? View.VISIBLE : View.GONE);
        iconRoot.setVisibility(iconVideo.getVisibility() == View.VISIBLE
                || iconRadio.getVisibility() == View.VISIBLE
                || iconMatchCenter.getVisibility() == View.VISIBLE
                || iconLock.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        bindQuotes(context, event, lineType, storedQuotes, betPlacer, firstBindingTimestamp, showQuotes && !checkableState);

        // The listener is cleared before setChecked so a recycled row does not change the
        // selection of the event it showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selectedEvents.containsKey(event));
        checkboxRoot.setVisibility(checkableState ? View.VISIBLE : View.GONE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The value is the event's index among the events, headers excluded.
                    selectedEvents.put(event, stickyHeadersManager.getItems().indexOf(event));
                } else {
                    selectedEvents.remove(event);
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkboxRoot.getVisibility() == View.VISIBLE) {
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    openEvent(context, event, type, lineType, stickyHeadersManager);
                }
            }
        });
    }

    private void bindQuotes(FragmentActivity context, Event event, String lineType,
                            @Nullable EventsQuotesAdapter.StoredQuotes storedQuotes,
                            @Nullable EventBetPlacerUI betPlacer, long firstBindingTimestamp,
                            boolean show) {
        if (!show || event.getSubcategories() == null || event.getSubcategories().isEmpty()) {
            quotesView.setVisibility(View.GONE);
            return;
        }

        if (quotesAdapter == null) {
            quotesAdapter = new EventsQuotesAdapter(context, event, storedQuotes, betPlacer, lineType, firstBindingTimestamp);
            quotesView.setAdapter(quotesAdapter);
        } else {
            quotesAdapter.setBetPlacer(betPlacer);
            quotesAdapter.update(event, storedQuotes, firstBindingTimestamp);
        }
        quotesView.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = (LinearLayoutManager) quotesView.getLayoutManager();
        RecyclerViewOffset offset = quoteOffsets == null ? null : quoteOffsets.get(event);
        if (offset != null) {
            offset.restore(layoutManager);
        } else {
            layoutManager.scrollToPosition(0);
        }
    }

    /**
     * Opens the event screen on this event; the list's events go along through the exchange slot
     * so the screen can page to its neighbours.
     */
    private static void openEvent(FragmentActivity context, Event event, LineAdapter.Type type, String lineType,
                                  StickyHeadersManager<Event, LineCategoryView.Content> stickyHeadersManager) {
        Intent intent = new Intent(context, EventsActivity.class);
        intent.putExtra("LineType", lineType);
        intent.putExtra("EventType", type);
        intent.putExtra("Event", event);
        intent.putExtra("Source", getSource(type));
        MeldalorApplication.setExchangeData(new ArrayList<>(stickyHeadersManager.getItems()));
        context.startActivity(intent);
    }

    @EventFragment.Source
    private static int getSource(LineAdapter.Type type) {
        switch (type) {
            case ANNOUNCEMENT:
                return EventFragment.FROM_ANNOUNCEMENT;
            case RESULTS:
                return EventFragment.FROM_RESULTS;
            case SUBSCRIPTIONS:
                return EventFragment.FROM_SUBSCRIPTIONS;
            default:
                return EventFragment.FROM_EVENTS;
        }
    }

    private TimerCallback.Updater getTimerUpdater(WeakHandler handler) {
        if (timerUpdater == null) {
            timerUpdater = TimerCallback.get(handler).create(this);
            timerUpdater.forceUpdates(true);
        }
        return timerUpdater;
    }

    @Override
    public void onTimerUpdate(long millis) {
        // Milliseconds as m:ss, for example 125000 becomes "2:05".
        long seconds = millis / 1000;
        timer.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void onTimerError(Exception e) {
        timer.setVisibility(View.INVISIBLE);
        timerIcon.setVisibility(View.INVISIBLE);
    }
}

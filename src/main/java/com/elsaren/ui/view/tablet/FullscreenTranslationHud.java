/*
 * Semi-transparent horizontal overlay that shows live event data: team names, an optional score, a
 * running timer, a comment and a horizontal list of quotes. update fills all of these from a
 * QuotesResponse and creates the quotes adapter on its first call. Later calls reuse the adapter.
 * Visibility goes through a FadeAnimator that fades this view itself. The visible flag records the
 * last show or hide request so that toggleVisibility can alternate between them. The view also
 * receives ticks from a TimerCallback updater and formats them as minutes and seconds.
 */
package com.elsaren.ui.view.tablet;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.badoo.mobile.util.WeakHandler;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.ui.adapter.EventsQuotesAdapter;
import com.elsaren.ui.fragment.helper.TimerCallback;
import com.elsaren.ui.view.helper.RecyclerViewOffset;
import com.elsaren.util.FadeAnimator;
import com.elsaren.util.bet_placer.EventBetPlacerUI;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FullscreenTranslationHud extends LinearLayout implements TimerCallback.TimerUpdatable {

	/**
	 * Delay in milliseconds passed to hideWithDelay by fullscreenHider.
	 */
	private static final int DELAY_FRAME_TOUCHED = 4000;

	@Bind(R.id.first_team_name)
	TextView firstTeamName;

	@Bind(R.id.first_team_score)
	TextView firstTeamScore;

	@Bind(R.id.second_team_name)
	TextView secondTeamName;

	@Bind(R.id.second_team_score)
	TextView secondTeamScore;

	@Bind(R.id.comment)
	TextView comment;

	@Bind(R.id.timer_container)
	View timerContainer;

	@Bind(R.id.icon_timer)
	ImageView timerIcon;

	@Bind(R.id.timer)
	TextView timer;

	@Bind(R.id.quotes)
	RecyclerView quotesView;

	private EventBetPlacerUI betPlacerUI;

	private TimerCallback.Updater timerUpdater;

	private EventsQuotesAdapter adapter;

	/**
	 * Saved scroll positions of the quotes list, keyed by Event through HashMap's equals/hashCode.
	 * The map is created on the first setQuoteOffset call.
	 */
	private Map<Event, RecyclerViewOffset> quoteOffsets;

	/**
	 * Tracks the last requested state rather than the real alpha, so it flips as soon as a fade
	 * starts.
	 */
	private boolean visible;

	/**
	 * Animator whose target is the HUD itself, so show and hide fade the whole overlay.
	 */
	private final FadeAnimator fullscreenHudFadeAnimator = new FadeAnimator() {
		@Override
		public View getFadingView() {
			return FullscreenTranslationHud.this;
		}
	};

	/**
	 * Runnable that, when run, starts a fade-out after DELAY_FRAME_TOUCHED.
	 */
	private final Runnable fullscreenHider = new Runnable() {
		@Override
		public void run() {
			fullscreenHudFadeAnimator.hideWithDelay(DELAY_FRAME_TOUCHED);
		}
	};

	public FullscreenTranslationHud(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initialize(context);
	}

	public FullscreenTranslationHud(Context context) {
		this(context, null);
	}

	public FullscreenTranslationHud(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initialize(Context context) {
		setBackgroundResource(R.color.semitransparent_black);
		setOrientation(LinearLayout.HORIZONTAL);
		setBaselineAligned(false);
		// The layout is inflated with attachToRoot true, so its children become direct children of
		// this LinearLayout before the fields are bound.
		ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.view_quotes_list_fullscreen, this, true));

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayout.HORIZONTAL);

		RecyclerView.ItemDecoration decoration = new EventsQuotesAdapter.SpacingItemDecoration((int) context.getResources().getDimension(R.dimen.quotes_nested_list_spacing));

		// Creates the timer updater that calls back onTimerUpdate and onTimerError;
		// forceUpdates(true) is requested on it.
		timerUpdater = TimerCallback.get(new WeakHandler()).create(this);
		timerUpdater.forceUpdates(true);

		quotesView.setLayoutManager(layoutManager);
		quotesView.addItemDecoration(decoration);
		quotesView.setHasFixedSize(true);

		// Starts fully transparent, so the HUD stays unseen until show or showInstantly fades it
		// in.
		setAlpha(0f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return false;
	}

	public void setBetPlacerUI(EventBetPlacerUI betPlacerUI) {
		this.betPlacerUI = betPlacerUI;
	}

	/**
	 * Refreshes every HUD element from one response. Elements are hidden when the response has no
	 * data for them.
	 */
	public void update(QuotesResponse quotesResponse) {
		firstTeamName.setText(quotesResponse.getEventTeam1());
		secondTeamName.setText(quotesResponse.getEventTeam2());
		// A score is shown only for top-level events (parent id 0) whose score contains a colon.
		if (quotesResponse.getEventScore() != null && quotesResponse.getEventScore().contains(":") && quotesResponse.getEventParentId() == 0) {
			// The limit -1 keeps trailing empty parts: "3:" gives ["3", ""], so scores[1] always
			// exists, and "2:1" shows 2 and 1.
			String[] scores = quotesResponse.getEventScore().split(":", -1);
			firstTeamScore.setText(scores[0]);
			secondTeamScore.setText(scores[1]);
			firstTeamScore.setVisibility(VISIBLE);
			secondTeamScore.setVisibility(VISIBLE);
		} else {
			firstTeamScore.setVisibility(INVISIBLE);
			secondTeamScore.setVisibility(INVISIBLE);
		}
		if (!TextUtils.isEmpty(quotesResponse.getEventTimer())) {
			timerContainer.setVisibility(VISIBLE);
			// Each update restarts the timer from the response's timer text, seconds and
			// direction.
			timerUpdater.start(quotesResponse.getEventTimer(), quotesResponse.getEventTimerSeconds(), quotesResponse.getEventTimerDirection());
		} else {
			timerContainer.setVisibility(GONE);
		}
		if (!TextUtils.isEmpty(quotesResponse.getEventComment())) {
			comment.setText(quotesResponse.getEventComment());
			comment.setVisibility(VISIBLE);
		} else {
			comment.setVisibility(GONE);
		}

		Event general = quotesResponse.getEvent();
		// The adapter is built only once, using the betPlacerUI present at that moment, so
		// setBetPlacerUI must come before the first update. The context must be a
		// FragmentActivity.
		if (adapter == null) {
			adapter = new EventsQuotesAdapter((FragmentActivity) getContext(), quotesResponse.getEvent(), null, betPlacerUI, "live_line", -1L);
			quotesView.setAdapter(adapter);
			quotesView.setVisibility(VISIBLE);
		} else {
			adapter.update(general, null, -1L);
		}
	}

	public RecyclerViewOffset getQuoteOffset(Event general) {
		return quoteOffsets == null ? null : quoteOffsets.get(general);
	}

	/**
	 * Records the current scroll state of the given layout manager for this event and replaces any
	 * earlier entry.
	 */
	public void setQuoteOffset(Event general, LinearLayoutManager layoutManager) {
		if (quoteOffsets == null) {
			quoteOffsets = new HashMap<>();
		}
		quoteOffsets.put(general, RecyclerViewOffset.instantiate(layoutManager));
	}

	public void show() {
		fullscreenHudFadeAnimator.show();
		visible = true;
	}

	public void showInstantly() {
		fullscreenHudFadeAnimator.showInstantly();
		visible = true;
	}

	public void hide() {
		fullscreenHudFadeAnimator.hide();
		visible = false;
	}

	public void hideInstantly() {
		fullscreenHudFadeAnimator.hideInstantly();
		visible = false;
	}

	/**
	 * Uses the visible flag, so a toggle made during a fade reverses the last request.
	 */
	public void toggleVisibility() {
		if (visible) {
			hide();
		} else {
			show();
		}
	}

	// //// TimerCallback.TimerUpdatable impl
	//////////////////////////////////

	@Override
	public void onTimerUpdate(long newCheckpoint) {
		// Treats the checkpoint as milliseconds. For example, 125000 becomes 125 s, which formats
		// as "2:05".
		long seconds = newCheckpoint / 1000;
		timer.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
	}

	@Override
	public void onTimerError(Exception e) {
		// Hides only the timer text and icon; the container keeps its current visibility.
		timer.setVisibility(INVISIBLE);
		timerIcon.setVisibility(INVISIBLE);
	}

}

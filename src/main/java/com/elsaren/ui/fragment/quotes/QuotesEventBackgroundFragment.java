/*
 * Shows a sport-coloured backdrop for one Event in one of three states (loading spinner, error
 * image, event content), plus a pager whose pages are a blank first page, an optional translation
 * page and match-center pages. The event comes from saved state or arguments in onCreateView and
 * is later replaced through update, which also decides whether the pages must be rebuilt. The
 * adapter and listener read the current event on every call, so event must be set before the pager
 * is used. Page changes are forwarded to whichever activity or parent fragment implements the
 * translation and match-center callbacks. On a tablet host, the shared translation fragment can be
 * detached, sent fullscreen or reattached.
 */
package com.elsaren.ui.fragment.quotes;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.ui.activity.TranslationCallback;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.fragment.EventFragment;
import com.elsaren.ui.fragment.MatchCenterFragment;
import com.elsaren.ui.fragment.TranslationFragment;
import com.elsaren.ui.fragment.tablet.BlankFragment;
import com.elsaren.ui.view.CirclePageIndicator;
import com.elsaren.ui.view.CompetitionProgressView;
import com.elsaren.util.UiUtil;
import com.elsaren.util.listeners.MatchCenterCallback;

import org.apache.commons.lang3.SerializationUtils;

public class QuotesEventBackgroundFragment extends Fragment implements TranslationCallback {

    @Bind(R.id.loading_progress_bar)
    View loadingProgressBar;
    @Bind(R.id.image)
    ImageView imageView;
    @Bind(R.id.event_container)
    View eventContainer;
    @Bind(R.id.progress_transparency)
    View progressTransparency;
    @Bind(R.id.pager)
    ViewPager pager;
    @Bind(R.id.pager_indicator)
    CirclePageIndicator pagerIndicator;
    @Bind(R.id.competition_progress)
    CompetitionProgressView competitionProgress;

    private EventPagerAdapter pagerAdapter;
    private EventPagerListener pagerListener;
    private Event event;
    /**
     * Colour resource id last passed to recolor. Zero means none yet, which makes the first
     * recolor set the background at once instead of animating.
     */
    private int color;

    /**
     * Single translation page instance, created and reused by the adapter's getItem and stopped or
     * handed over by the tablet methods. It is null when none exists or after the adapter found
     * the video detached.
     */
    private TranslationFragment translationFragment;


    /**
     * Stores the values under the keys LineType, Event and EventType; onCreateView reads the event
     * back from the Event key.
     */
    public static QuotesEventBackgroundFragment forEvent(String lineType, Event event, LineAdapter.Type eventType) {
        Bundle args = new Bundle();
        args.putString("LineType", lineType);
        args.putSerializable("Event", event);
        args.putSerializable("EventType", eventType);

        QuotesEventBackgroundFragment fragment = new QuotesEventBackgroundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quotes_event_background, container, false);
        ButterKnife.bind(this, view);

        // Create pager adapter
        if (savedInstanceState != null) {
            event = (Event) savedInstanceState.getSerializable("Event");
        } else {
            event = (Event) getArguments().getSerializable("Event");
        }
        // The listener's constructor captures the parent fragment, so it is built here, once the
        // fragment is attached.
        pagerListener = new EventPagerListener();
        pagerAdapter = new EventPagerAdapter();

        pager.addOnPageChangeListener(pagerListener);
        // With saving disabled, the pager restores neither its own page nor its adapter state
        // after recreation and starts again from the pages derived from event.
        pager.setSaveEnabled(false);
        pager.setAdapter(pagerAdapter);
        pagerIndicator.setViewPager(pager);

        // Init loading screen after
        view.post(new Runnable() {
            @Override
            public void run() {
                showLoadingScreen();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("Event", event);
        super.onSaveInstanceState(outState);
    }

    public View getProgressTransparencyView() {
        return progressTransparency;
    }

    public View getProgressCompetitionIndicatorView() {
        return competitionProgress.getIndicator();
    }

    public View getHighlightsView() {
        return competitionProgress.getHighlights();
    }

    public void revertToFirstPage() {
        pager.setCurrentItem(0);
    }

    public void stopTranslation(){
        if (translationFragment != null) {
            translationFragment.stop();
        }
    }

    /**
     * A different event stops any running translation but leaves shouldUpdateAdapter as passed.
     * For the same event, a change in whether match center is offered forces a rebuild. For a
     * signed-in user, a change in the match-center URL list forces one too, including null to
     * non-null and back. Example: translation off and signed in, with URLs going from null to two
     * entries, forces a rebuild and getCount goes from 2 to 3. With no previous event, nothing is
     * compared.
     */
    public void update(Event event, boolean shouldUpdateAdapter) {
        if (this.event != null) {
            if (!this.event.equals(event)) {
                stopTranslation();
            } else if (this.event != null && this.event.getTranslationInfo().isMatchCenter() != event.getTranslationInfo().isMatchCenter()) {
                shouldUpdateAdapter = true;
            } else if (event.getTranslationInfo().isMatchCenter()) {
	            if(MeldalorApplication.getAuthManager().getAuth() != null) {
	                if (this.event.getTranslationInfo().getMatchCenterInfo().getUrls() != null) {
	                    if (!this.event.getTranslationInfo().getMatchCenterInfo().getUrls().equals(event.getTranslationInfo().getMatchCenterInfo().getUrls())) {
	                        shouldUpdateAdapter = true;
	                    }
	                } else {
	                    if (event.getTranslationInfo().getMatchCenterInfo().getUrls() != null) {
	                        shouldUpdateAdapter = true;
	                    }
	                }
	            }
            }
        }

        // Deep-copied through serialization, so later changes to the caller's object neither reach
        // the adapter nor disturb the next comparison in update.
        this.event = SerializationUtils.clone(event);
        if (shouldUpdateAdapter) {
            pagerAdapter.notifyDataSetChanged();
        }
        showEventScreen();
    }

    /**
     * Always rebuilds the pages.
     */
    public void update(Event event) {
        update(event, true);
    }

    public void showLoadingScreen() {
        if (getView() != null) {
            // event is dereferenced without a check; onCreateView sets it before posting this
            // call. A sport kind of 0 or below keeps the current background.
            if (event.getSportKind() > 0) {
                recolor(UiUtil.getColorResId(event.getSportKind()));
            }
            loadingProgressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            eventContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void showErrorScreen() {
        if (getView() != null) {
            // The error screen always uses primary blue, whatever the sport.
            recolor(R.color.primary_blue);
            loadingProgressBar.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            eventContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void showEventScreen() {
        // A sport kind of 0 leaves the current screen unchanged. A negative kind shows the content
        // without recolouring.
        if (getView() != null && event != null && event.getSportKind() != 0) {
            if (event.getSportKind() > 0) {
                recolor(UiUtil.getColorResId(event.getSportKind()));
            }
            loadingProgressBar.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            eventContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a colour resource id, not a colour value. The first call sets the background directly,
     * a different id later animates between the two resolved colours over 300 ms, and a repeated
     * id changes nothing. Example: after 0, a sport colour A is set at once; then primary_blue
     * animates from A to blue.
     */
    private void recolor(final int color) {
        if (getView() != null) {
            if (this.color == 0) {
                getView().setBackgroundResource(color);

            } else if (this.color != color) {
                ValueAnimator transitionAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                        ContextCompat.getColor(getActivity(), this.color),
                        ContextCompat.getColor(getActivity(), color));
                transitionAnimator.setDuration(300);
                transitionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // The animation can outlive the view, so each frame checks that the view
                        // still exists.
                        if (getView() != null) {
                            getView().setBackgroundColor((Integer) animator.getAnimatedValue());
                        }
                    }
                });
                transitionAnimator.start();
            }
        }
        // Recorded even without a view, so the next call that has a view animates from this id
        // instead of setting the colour directly.
        this.color = color;
    }

    /**
     * Checks the activity before the parent fragment, the reverse of getMatchCenterCallback.
     * Returns null when neither implements the interface.
     */
    private TranslationCallback getTranslationCallback() {
        if (getActivity() instanceof TranslationCallback) {
            return (TranslationCallback) getActivity();
        } else if (getParentFragment() != null && getParentFragment() instanceof TranslationCallback) {
            return (TranslationCallback) getParentFragment();
        }
        return null;
    }

    private MatchCenterCallback getMatchCenterCallback() {
        if (getParentFragment() != null && getParentFragment() instanceof MatchCenterCallback) {
            return (MatchCenterCallback) getParentFragment();
        } else if (getActivity() instanceof MatchCenterCallback) {
            return (MatchCenterCallback) getActivity();
        }
        return null;
    }

    @Override
    public void setTranslationMode(boolean translationMode, int providerId, boolean shouldShow) {
        // The TranslationCallback methods only forward to the host found above, so a host deeper
        // up receives the pager's translation state. Without a host, calls are dropped and
        // isTranslationMode reports false.
        TranslationCallback callback = getTranslationCallback();
        if (callback != null) {
            callback.setTranslationMode(translationMode, providerId, shouldShow);
        }
    }

    @Override
    public boolean isTranslationMode() {
        TranslationCallback callback = getTranslationCallback();
        return (callback != null) && callback.isTranslationMode();
    }

    @Override
    public void onVideoFrameTouch() {
        TranslationCallback callback = getTranslationCallback();
        if (callback != null) {
            callback.onVideoFrameTouch();
        }
    }

    /**
     * On a tablet host, a running translation is stopped and handed to the activity's
     * detachTranslation with false. The pager then returns to the blank page and rebuilds, so
     * getItem serves a blank page at position 1 whenever the activity reports the video as
     * detached.
     */
    public void detachTranslation() {
        if (getActivity() instanceof TabletBaseActivity) {
            if (translationFragment != null) {
                translationFragment.stop();
                ((TabletBaseActivity) getActivity()).detachTranslation(translationFragment, false);
            }
        }
        pager.setCurrentItem(0);
        pagerAdapter.notifyDataSetChanged();
    }


    /**
     * Unlike detachTranslation, marks the translation not visible instead of stopping it, passes
     * true, and leaves the pager on its current page.
     */
    public void goFullscreen() {
        if (getActivity() instanceof TabletBaseActivity) {
            if (translationFragment != null) {
                translationFragment.visibleStateChanged(false);
                ((TabletBaseActivity) getActivity()).detachTranslation(translationFragment, true);
            }
        }
    }

    public void resumeTranslation() {
        if (translationFragment != null) {
            translationFragment.visibleStateChanged(true);
        }
    }

    /**
     * Does nothing before onCreateView has created the adapter or once the fragment is no longer
     * added.
     */
    public void notifyAdapter() {
        if (isAdded() && pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private boolean isTranslationDetached() {
        if (getActivity() instanceof TabletBaseActivity) {
            return ((TabletBaseActivity) getActivity()).isVideoDetached();
        }
        return false;
    }

    public int getCurrentPage() {
        // Returns -1 when no pager is bound.
        return pager == null ? -1 : pager.getCurrentItem();
    }

    /**
     * Creates pages on demand from the current event. Position 0 is always blank, position 1 is
     * the translation when it is on, and later positions are match center. Because getItemPosition
     * returns POSITION_NONE, every notifyDataSetChanged discards all pages and asks getItem for
     * new ones.
     */
    private class EventPagerAdapter extends FragmentStatePagerAdapter {

        public EventPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            if(position == 0) {
                return BlankFragment.instantiate(false);
            } else if (position == 1 && event.getTranslationInfo().isOn()) {
                if (isTranslationDetached()) {
                    translationFragment = null; // to recreate fragment if needed
                    return new BlankFragment();
                } else {
                    // The cached translation fragment is reused while its event is equal to the
                    // current one, so rebuilding the pages keeps the same instance; a changed
                    // event gets a new one.
                    if (translationFragment == null || !translationFragment.getEvent().equals(event)) {
                        translationFragment = TranslationFragment.forEvent(event);
                    }
                    return translationFragment;
                }
            } else {
                // Discovering MC page!
	            if(MeldalorApplication.getAuthManager().getAuth() == null) {
		            return MatchCenterFragment.createForState(event, 1);
	            } else if(event.getTranslationInfo().getMatchCenterInfo().getUrls() == null) {
		            return MatchCenterFragment.createForState(event, 2);
	            } else {
		            int mcIndex = position - (event.getTranslationInfo().isOn()? 2: 1);
		            return MatchCenterFragment.create(event, mcIndex);
	            }
            }

        }

        @Override
        public int getCount() {
            // Counts the blank page, one translation page when it is on, and match-center pages
            // only when match center is offered. Signed out, one page is added only if translation
            // is off. Signed in, one page is added per URL (none for an empty list) or one when
            // the URLs are null. Example: translation on, signed in, 3 URLs gives 1 + 1 + 3 = 5.
            int countPages = 1;
            if (event.getTranslationInfo().isOn()) {
	            countPages++;
            }
            if (event.getTranslationInfo().isMatchCenter()) {
                if (MeldalorApplication.getAuthManager().getAuth() == null) {
                    // we will show either translation or match center when not logged in
                    if (!event.getTranslationInfo().isOn()) {
                        countPages++;
                    }
                } else if (event.getTranslationInfo().getMatchCenterInfo().getUrls() != null) {
                    countPages+= event.getTranslationInfo().getMatchCenterInfo().getUrls().size();
                } else {
                    countPages++;
                }
            }
            // Every count also hides the indicator when only the blank page exists.
            pagerIndicator.setVisibility(countPages > 1? View.VISIBLE : View.GONE);
            return countPages;
        }

        @Override
        public int getItemPosition(Object item) {
            return POSITION_NONE;
        }
    }

    private class EventPagerListener implements ViewPager.OnPageChangeListener {

        /**
         * Null when the parent is not an EventFragment, which turns off the foreground handling in
         * onPageScrolled.
         */
        @Nullable private final EventFragment parentEventFragment;

        EventPagerListener() {
            if (getParentFragment() instanceof EventFragment) {
                parentEventFragment = (EventFragment) getParentFragment();
            } else {
                parentEventFragment = null;
            }
        }

        private boolean isTranslationTab(int position) {
            return position == 1 && event.getTranslationInfo().isOn();
        }

	    /**
	     * Mirrors getItem: every page after the blank page and any translation page is match
	     * center.
	     */
	    private boolean isMatchCenterTab(int position) {
		    return (event.getTranslationInfo().isOn() && position > 1)
			    || ((!event.getTranslationInfo().isOn()) && position > 0);
	    }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only for signed-out users. Dragging off page 0 hides the parent's foreground once
            // the offset reaches 0.3. Resting on page 1 keeps it hidden, and dragging from page 1
            // toward page 2 shows it again from 0.3. Example: offset 0.5 at position 0 hides it,
            // and offset 0.1 shows it.
            if (MeldalorApplication.getAuthManager().getAuth() == null && parentEventFragment != null) {
                if (position == 0) {
                    if (positionOffset >= 0.3f) {
                        parentEventFragment.hideForeground();
                    } else {
                        parentEventFragment.showForeground();
                    }
                } else if (position == 1){
                    if (positionOffset >= 0.3f) {
                        parentEventFragment.showForeground();
                    } else {
                        parentEventFragment.hideForeground();
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A detached translation is reattached and the pages rebuilt before visibility is
            // reported, so the fragment told it is visible is the rebuilt one.
            if (isTranslationTab(position) && isTranslationDetached() &&
                    (getActivity() instanceof TabletBaseActivity)) {
                ((TabletBaseActivity) getActivity()).attachTranslation();
                pagerAdapter.notifyDataSetChanged();
            }

            if (translationFragment != null) {
                translationFragment.visibleStateChanged(isTranslationTab(position));
            }

            TranslationCallback tCallback = getTranslationCallback();
            MatchCenterCallback mcCallback = getMatchCenterCallback();
            if (tCallback != null) {
                // shouldShow is true only on the blank page, and the provider id is 0 when
                // translation is off.
                tCallback.setTranslationMode(isTranslationTab(position), event != null && event.getTranslationInfo().isOn() ? event.getTranslationInfo().getProviderId() : 0, position == 0);
            }
	        if (mcCallback != null) {
				if (isMatchCenterTab(position)) {
					mcCallback.onMatchCenterShown();
				} else {
					mcCallback.onMatchCenterHidden();
				}
	        }

            // The indicator and the keep-screen-on flag change only when there is more than one
            // page. The indicator is hidden and the screen kept on only while the translation page
            // is selected.
            if (pager.getAdapter().getCount() > 1) {
                pagerIndicator.setVisibility(isTranslationTab(position) ? View.GONE : View.VISIBLE);
                if (isTranslationTab(position)) {
                    // prevent screen shutdown while translation is shown
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    // resume screen shutdown
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}

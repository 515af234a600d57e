/*
 * Shows one live event on a tablet through two stacked child fragments: a background one with the
 * translation and highlights, and a foreground one with quotes. The event lives in both the
 * arguments and the event field. update swaps it on the handler, moves the radio bar and the event
 * miscs listener to the new event, and resets both children. setTranslationMode and
 * onVideoFrameTouch drive two FadeAnimators that hide or show the foreground and the highlights
 * around playing video. For signed-in users, a match center URL request fills the event, and its
 * listener drops answers for an event that is no longer shown.
 */
package com.elsaren.ui.fragment.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.badoo.mobile.util.WeakHandler;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.model.response.TranslationUrlResponse;
import com.elsaren.network.request.GetTranslationUrlRequest;
import com.elsaren.ui.activity.TranslationCallback;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.Collapsable;
import com.elsaren.ui.fragment.helper.DualPaneListener;
import com.elsaren.ui.fragment.helper.RadioFragment;
import com.elsaren.ui.fragment.helper.RadioListener;
import com.elsaren.ui.fragment.quotes.QuotesEventBackgroundFragment;
import com.elsaren.ui.fragment.quotes.QuotesEventForegroundFragment;
import com.elsaren.util.FadeAnimator;
import com.elsaren.util.LineManager;
import com.elsaren.util.listeners.EventMiscsListener;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class EventFragment extends BaseSpiceFragment implements TranslationCallback, Collapsable,
        EventMiscsListener {
    /**
     * Delay given to hideWithDelay after a frame touch brings the overlays back during a
     * translation.
     */
    private final static int DELAY_FRAME_TOUCHED = 4000;
    /**
     * Delay given to hideWithDelay when translation mode starts for a signed-in user.
     */
    private final static int DELAY_PAGE_SELECTED = 100;

    @Bind(R.id.fullscreen_btn) View fullscreenBtn;
    @Bind(R.id.detach_btn) View detachBtn;

    private QuotesEventBackgroundFragment eventBackgroundFragment;
    private QuotesEventForegroundFragment eventForegroundFragment;
    private Event event;
    private LineManager lineManager;
    private WeakHandler handler;
    private TabletBaseActivity activity;
    private boolean translationMode;
    private FadeAnimator foregroundFadeAnimator;
    private FadeAnimator highlightsAnimator;


    /**
     * Stores the event under "Event" as a Serializable; onCreateView reads it back from there.
     */
    public static EventFragment forEvent(Event event) {
        Bundle args = new Bundle();
        args.putSerializable("Event", event);

        EventFragment eventFragment = new EventFragment();
        eventFragment.setArguments(args);

        return eventFragment;
    }

    @Override
    public boolean requiresRadioBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(!(getActivity() instanceof TabletBaseActivity))
            throw new IllegalStateException("Parent activity must be " + TabletBaseActivity.class.getSimpleName());

        View view = inflater.inflate(R.layout.fragment_event_tablet, null);
        ButterKnife.bind(this, view);

        event = (Event) getArguments().getSerializable("Event");
        activity = (TabletBaseActivity) getActivity();
        handler = new WeakHandler();
        // The line manager and both children always use the live line, whatever the arguments
        // hold.
        lineManager = LineManager.getDefault(activity, "live");
        eventBackgroundFragment = QuotesEventBackgroundFragment.forEvent("live_line", event, LineAdapter.Type.LINE_LIVE);
        eventForegroundFragment = QuotesEventForegroundFragment.forEvent("live_line", event);

        getChildFragmentManager().beginTransaction()
                .replace(R.id.event_background, eventBackgroundFragment)
                .replace(R.id.event_foreground, eventForegroundFragment)
                .commit();

        // The views are looked up only when the animators need them, because the children's views
        // do not exist until the transaction above has executed, and commit runs it later.
        foregroundFadeAnimator = new FadeAnimator() {
            @Override
            public View getFadingView() {
                return eventForegroundFragment.getView();
            }
        };
        highlightsAnimator = new FadeAnimator() {
            @Override
            public View getFadingView() {
                return eventBackgroundFragment.getHighlightsView();
            }
        };

        // Posted so the children's views exist first. update receives the same object that is
        // already in the field, so its change branch is skipped: it only refreshes the children
        // and registers the listener. That is why the URL is requested here.
        if (event != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    requestMatchCenterUrl(event);
                    update(event);
                }
            });
        }

        return view;
    }

    @OnClick(R.id.close_btn)
    public void onCloseClick() {
        // Stops the translation first, then asks a DualPaneListener parent to hide this pane;
        // under any other parent only the translation stops.
        if (eventBackgroundFragment != null)
            eventBackgroundFragment.stopTranslation();
        if (getParentFragment() != null && getParentFragment() instanceof DualPaneListener )
            ((DualPaneListener) getParentFragment()).hideExtraPane();
    }

    @OnClick(R.id.detach_btn)
    public void detachTranslation() {
        if (eventBackgroundFragment != null) {
            eventBackgroundFragment.detachTranslation();
        }
    }

    @OnClick(R.id.fullscreen_btn)
    public void goFullscreen() {
        if (eventBackgroundFragment != null)
            eventBackgroundFragment.goFullscreen();
    }

    /**
     * A close by the user resumes the embedded translation; any other close only refreshes the
     * background adapter.
     */
    public void onDetachedTranslationClose(boolean userClosed) {
        if(eventBackgroundFragment != null) {
            if(userClosed)
                eventBackgroundFragment.resumeTranslation();
            else
                eventBackgroundFragment.notifyAdapter();
        }
    }

    public void stopTranslation() {
        if(eventBackgroundFragment != null)
            eventBackgroundFragment.stopTranslation();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume and onPause are paired: the radio bar's host event and the miscs listener set
        // here are undone on pause.
        if(getParentFragment() instanceof RadioFragment)
            ((RadioFragment) getParentFragment()).getRadioBar().useHostEvent(event);
        lineManager.addEventMiscListener(event.getId(), this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(getParentFragment() instanceof RadioFragment)
            ((RadioFragment) getParentFragment()).getRadioBar().useHostEvent(null);
        lineManager.removeEventMiscListener(event.getId(), this);
    }

    /**
     * The work is posted to the handler, so it runs after the caller returns and in order with
     * other posts. A change is decided by identity (!=), not equals. On a change, the overlays are
     * shown at once, the radio bar moves to the new event, and the old event's listener is removed
     * before the field is replaced. In every case the background translation is stopped and reset
     * to its first page, both children get the event, and a listener is added for it.
     */
    public void update(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (EventFragment.this.event != event) {
                    requestMatchCenterUrl(event);
                    highlightsAnimator.showInstantly();
                    foregroundFadeAnimator.showInstantly();

                    // Releases the activity's radio only when it is not in the background, so a
                    // radio playing in the background survives the switch.
                    if(getActivity() instanceof RadioListener && !((RadioListener) getActivity()).isRadioInBackground())
                        ((RadioListener) getActivity()).releaseRadio();
                    if (getParentFragment() instanceof RadioFragment)
                        ((RadioFragment) getParentFragment()).getRadioBar().useHostEvent(event);
                    lineManager.removeEventMiscListener(EventFragment.this.event.getId(), EventFragment.this);
                }

                // Writing the arguments keeps the new event if the fragment is recreated.
                getArguments().putSerializable("Event", event);
                EventFragment.this.event = event;
                if (eventBackgroundFragment != null) {
                    eventBackgroundFragment.stopTranslation();
                    eventBackgroundFragment.revertToFirstPage();
                    eventBackgroundFragment.update(event);
                }
                if (eventForegroundFragment != null) {
                    eventForegroundFragment.update("live_line", event, true);
                }
                lineManager.addEventMiscListener(event.getId(), EventFragment.this);
            }
        });
    }

    /**
     * Posting to the foreground view runs the update on the UI thread; if the foreground has no
     * view yet, the change is dropped.
     */
    @Override
    public void onEventMiscsChanged(final Event event) {
        if (eventForegroundFragment != null && eventForegroundFragment.getView() != null) {
            eventForegroundFragment.getView().post(new Runnable() {
                @Override
                public void run() {
                    eventForegroundFragment.update("live_line", event, true);
                }
            });
        }
    }

    public Event getEvent() {
        return event;
    }

    /**
     * Worked cases in translation mode: providerId 5 hides the video buttons and hides the
     * foreground at once. 6 hides the buttons too, but when signed in it fades both overlays after
     * DELAY_PAGE_SELECTED. Any other id shows the buttons and, without auth, hides only the
     * foreground. On leaving translation mode with isReal, the foreground shows, and the
     * highlights too unless providerId is 0; without isReal both hide instantly.
     */
    @Override
    public void setTranslationMode(boolean translationMode, int providerId, boolean isReal) {
        this.translationMode = translationMode;

        showVideoHud(translationMode && providerId != 5
                && providerId != 6);
        if (translationMode) {
            if (providerId != 5
                    && MeldalorApplication.getAuthManager().getAuth() != null) {
                highlightsAnimator.hideWithDelay(DELAY_PAGE_SELECTED);
                foregroundFadeAnimator.hideWithDelay(DELAY_PAGE_SELECTED);
            } else {
                foregroundFadeAnimator.hide();
            }
        } else {
            if (isReal) {
                if (providerId != 0) {
                    highlightsAnimator.show();
                }
                foregroundFadeAnimator.show();
            } else {
                highlightsAnimator.hideInstantly();
                foregroundFadeAnimator.hideInstantly();
            }
        }
    }

    /**
     * Shows or hides the fullscreen and detach buttons.
     */
    private void showVideoHud(final boolean show) {
        // Both buttons always take the same visibility.
        fullscreenBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        detachBtn.setVisibility(!show ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean isTranslationMode() {
        return translationMode;
    }

    @Override
    public void onVideoFrameTouch() {
        // The runnables check translationMode when they run, so the overlays hide again after
        // DELAY_FRAME_TOUCHED only if a translation is still on; otherwise they stay visible.
        highlightsAnimator.show(new Runnable() {
            @Override
            public void run() {
                if (translationMode) {
                    highlightsAnimator.hideWithDelay(DELAY_FRAME_TOUCHED);
                }
            }
        });

        foregroundFadeAnimator.show(new Runnable() {
            @Override
            public void run() {
                if (translationMode) {
                    foregroundFadeAnimator.hideWithDelay(DELAY_FRAME_TOUCHED);
                }
            }
        });
    }

    @Override
    public float getCollapsedWeight() {
        return 0.3f;
    }

    @Override
    public boolean shouldAnimateCollapsing() {
        return true;
    }

    /**
     * Requests the match center url for the event.
     */
    private void requestMatchCenterUrl(Event event) {
        // The request is tied to the event passed in rather than to the field, so the listener can
        // recognise an answer that arrives after the event was replaced.
        if (MeldalorApplication.getAuthManager().getAuth() != null &&
                event.getTranslationInfo().isMatchCenter()) {
            meldalorSpiceManager.execute(new GetTranslationUrlRequest(event.getId(), 6),
                    null,
                    -1L, new OnTranslationUrlRequestListener(event));
        }
    }

    /**
     * Stores the loaded match center url in the event.
     */
    private class OnTranslationUrlRequestListener extends BaseErrorReturningRequestListener<TranslationUrlResponse> {
        /**
         * Compared by identity with the current event; a result for an event that has since been
         * replaced is ignored.
         */
        private final Event requestEvent;

        OnTranslationUrlRequestListener(Event requestEvent) {
            this.requestEvent = requestEvent;
        }

        @Override
        public void success(TranslationUrlResponse translationUrlResponse) {
            if (requestEvent != event)
                return;
            // The URLs are written into the shown event object itself; the failure paths set its
            // error flag instead, so the background can show either outcome.
            event.getTranslationInfo().getMatchCenterInfo().setUrls(translationUrlResponse.matchCenterUrls);
            finishRequest();
        }

        @Override
        public void fail(com.elsaren.model.core.Error error) {
            if (requestEvent != event)
                return;
            event.getTranslationInfo().getMatchCenterInfo().setError(true);
            finishRequest();
        }

        /**
         * Retries with the current event field, not requestEvent, so a retry after a switch asks
         * for the new event's URL.
         */
        @Override
        public boolean retry() {
            requestMatchCenterUrl(event);
            return true;
        }

        @Override
        public void handleNetworkException(SpiceException e) {
            if (requestEvent != event)
                return;
            event.getTranslationInfo().getMatchCenterInfo().setError(true);
            finishRequest();
        }

        /**
         * Stores the updated event in the arguments and passes it to the background fragment so it
         * can show the stored URLs or the error.
         */
        private void finishRequest() {
            getArguments().putSerializable("Event", event);
            EventFragment.this.event = event;
            if (eventBackgroundFragment != null) {
                eventBackgroundFragment.update(event);
            }
        }
    }
}

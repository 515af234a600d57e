/*
 * Shows a live broadcast for an event, either as video or as radio, with a sign-in panel when no
 * auth exists and, on a phone in landscape, a strip of live quotes over the video. onCreateView
 * binds views, reads the event, quotes and flags from the arguments, builds a VideoPlayer and
 * wires its listeners. onStart registers the player and the EventBus, then calls updateUi, which
 * requests the translation URL. OnTranslationUrlRequestListener, sometimes through a second
 * StreamUrlRequest, stores streamUrl and calls play, which either starts radio through the host's
 * RadioListener or plays video in the player. The shared fields isPlaying, streamUrl and
 * playOnSurfaceAttach decide when playback starts, and an UpdateCountDownTimer keeps re-requesting
 * quotes to refresh the bets strip.
 */
package com.elsaren.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Quote;
import com.elsaren.model.line.Subcategory;
import com.elsaren.model.line.TranslationInfo;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.model.response.StreamUrlResponse;
import com.elsaren.model.response.TranslationUrlResponse;
import com.elsaren.network.AudioPlayerService;
import com.elsaren.network.request.GetTranslationUrlRequest;
import com.elsaren.network.request.QuotesRequest;
import com.elsaren.network.request.StreamUrlRequest;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.TranslationCallback;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.helper.RadioListener;
import com.elsaren.ui.view.visualizer.AudioVisualizerView;
import com.elsaren.ui.view.visualizer.VisualizerManager;
import com.elsaren.util.Constants;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.NonfatalException;
import com.elsaren.util.PermissionUtils;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.UiUtil;
import com.elsaren.util.video.PlayerStrategy;
import com.elsaren.util.video.VideoPlayer;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Implementing RequestMaker lets quote and translation URL requests be resubmitted through
 * makeRequest, which sends them on lineSpiceManager.
 */
public class TranslationFragment extends BaseSpiceFragment implements RequestMaker {

    @Bind(R.id.video_layout)
    View videoLayout;

    @Bind(R.id.auth_layout)
    View authLayout;

    @Bind(R.id.audio_layout)
    View audioLayout;

    @Bind(R.id.audio_visualizer_layout)
    View audioVisualizerLayout;

    @Bind(R.id.audio_loading_progress_bar)
    View audioLoadingProgressBar;

    @Bind(R.id.video_frame)
    AspectRatioFrameLayout videoFrameLayout;

    @Bind(R.id.video_surface)
    TextureView videoSurface;

    @Bind(R.id.video_web_view)
    WebView videoWebView;

    @Bind(R.id.progress_bar)
    View progressBar;

    @Bind(R.id.audio_visualizer)
    AudioVisualizerView audioVisualizer;

    @Bind(R.id.add_to_background_icon)
    ImageView addToBackgroundIcon;

    @Bind(R.id.add_to_background_text)
    TextView addToBackgroundText;

    @Bind(R.id.refresh_btn)
    ImageButton refreshBtn;

    @Bind(R.id.error_text)
    TextView errorText;

    private boolean fullscreen = false;

    private Event event;
    private QuotesResponse quotes;
    private TranslationInfo translationInfo;
    /**
     * Stays null until a URL request succeeds; update(Event) resets it to null so that updateUi
     * asks for a new URL.
     */
    private String streamUrl;
    /**
     * Set only by visibleStateChanged; it is one of the conditions in shouldPlay.
     */
    private boolean visible;
    /**
     * Read from the "IsAttached" argument and true when that key is absent; when it is false,
     * shouldPlay always returns true.
     */
    private boolean attached;
    /**
     * Set by updateUi when playback is wanted before the TextureView has a surface; the surface
     * callback then calls play, and play clears the flag.
     */
    private boolean playOnSurfaceAttach = false;
    /**
     * Filled in updateUi from the quotes when present, otherwise from the event; it is used by
     * both request kinds and compared with the id of the radio event in play.
     */
    private int eventId;
    /**
     * Becomes true when the player starts or a radio session starts, and false in stop and onStop;
     * it suppresses spinners and retry messages while media is running.
     */
    private boolean isPlaying;

    RadioListener listener;
    VideoPlayer player;

    @Nullable
    @Bind(R.id.bets_video_container)
    View betsVideoContainer;

    @Nullable
    @Bind(R.id.bets_video)
    LinearLayout betsVideo;

    /**
     * Points at betsVideo only on a phone in landscape showing video; it is null otherwise, so
     * populateBets draws nothing.
     */
    LinearLayout betsView;

    ProgressBar progressBarCountdown;
    CountDownTimer updateTimer;

    public static TranslationFragment forEvent(Event event, boolean fullscreen) {
        Bundle args = new Bundle();
        args.putSerializable("Event", event);
        args.putBoolean("Fullscreen", fullscreen);
        TranslationFragment fragment = new TranslationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static TranslationFragment forEvent(Event event) {
        return forEvent(event, false);
    }

    /**
     * Carries a QuotesResponse, so onCreateView takes translationInfo and eventId from the quotes
     * instead of the event; "Fullscreen" is not set and falls back to false.
     */
    public static TranslationFragment forEvent(Event event, QuotesResponse quotes) {
        Bundle args = new Bundle();
        args.putSerializable("Event", event);
        args.putSerializable("QuotesResponse", quotes);
        TranslationFragment fragment = new TranslationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the argument bundle is carried over, so runtime state such as streamUrl and isPlaying
     * starts fresh and the new fragment requests its URL again.
     */
    public static TranslationFragment copy(TranslationFragment fragment) {
        Bundle args = new Bundle();
        args.putAll(fragment.getArguments());
        TranslationFragment newFragment = new TranslationFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_translation, container, false);
        ButterKnife.bind(this, view);

        // The host must be a RadioListener because play, shouldPlay and adjustRadioPanel all call
        // listener without a null check.
        if (getActivity() instanceof RadioListener) {
            listener = (RadioListener) getActivity();
        } else {
            throw new IllegalStateException("Activity must implement " + RadioListener.class.getCanonicalName());
        }

        videoSurface.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // A texture becoming available starts playback only when updateUi has already
                // asked for it; otherwise the callback does nothing.
                if (playOnSurfaceAttach) {
                    play();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                //required to implement
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells the TextureView not to release the SurfaceTexture after
                // this callback.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                //required to implement
            }
        });


        player = new VideoPlayer(getActivity(), videoSurface, videoWebView, videoFrameLayout);

        event = ((Event) getArguments().getSerializable("Event"));
        quotes = ((QuotesResponse) getArguments().getSerializable("QuotesResponse"));
        attached = getArguments().getBoolean("IsAttached", true);
        fullscreen = getArguments().getBoolean("Fullscreen", false);

        // Without quotes, the event argument must be non-null here, because its translation info
        // is read directly.
        if (quotes == null) {
            translationInfo = event.getTranslationInfo();
        } else {
            translationInfo = quotes.getTranslationInfo();
        }

        player.setOnErrorListener(new PlayerStrategy.OnErrorListener() {
            @Override
            public void onError(Exception e) {
                DeviceInfoUtils.logException(e);
                // The error is acted on 500 ms later and only if playback still has not started,
                // so an error quickly followed by a start shows no retry message.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPlaying) {
                            showRetryMessage();
                        }
                    }
                }, 500);
            }
        });

        player.setOnStartListener(new PlayerStrategy.OnStartListener() {
            @Override
            public void onStart() {
                isPlaying = true;
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                refreshBtn.setVisibility(View.GONE);
            }
        });

        player.setOnCompletionListener(new PlayerStrategy.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // The video-ended text is passed to showRetryMessage, which displays it only while
                // isPlaying is false.
                showRetryMessage(getString(R.string.error_VideoEnded));
            }
        });

        videoFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                boolean consumed = false;

                // In landscape, every touch-down fades the bets container in or out; that happens
                // whether or not the touch is consumed below.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (MotionEventCompat.getActionMasked(e) == MotionEvent.ACTION_DOWN) {
                        toggleBetsVisibility(betsVideoContainer);
                    }
                }

                // The touch is consumed only when the activity, checked first, or else the parent
                // fragment implements TranslationCallback.
                if (getActivity() instanceof TranslationCallback) {
                    consumed = true;
                    ((TranslationCallback) getActivity()).onVideoFrameTouch();
                } else if (getParentFragment() instanceof TranslationCallback) {
                    consumed = true;
                    ((TranslationCallback) getParentFragment()).onVideoFrameTouch();
                }

                return consumed;
            }
        });

        if (event == null) {
            authLayout.setBackgroundResource(R.color.sport_kind_default);
        } else {
            authLayout.setBackgroundResource(UiUtil.getColorResId(event.getSportKind()));
        }

        // Radio translations show the audio panel with its loading spinner at once; the
        // session-started event later swaps the spinner for the visualizer.
        if (event != null && event.getTranslationInfo().isRadio()) {
            audioLayout.setVisibility(View.VISIBLE);
            audioLoadingProgressBar.setVisibility(View.VISIBLE);
        }

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTranslationUrl();
            }
        });
        adjustRadioPanel();

        // On KitKat and later, the audio panel is shifted down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            audioLayout.setTranslationY(DeviceInfoUtils.getStatusBarHeight(getActivity()));
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag passed to register is true only for a web translation that is not a stream;
        // registration comes before updateUi, which may call play.
        if (this.translationInfo != null) {
            player.register(!translationInfo.isStream() && translationInfo.isWeb());
        }
        EventBus.getDefault().register(this);
        updateUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the delayed-unbind flag that onEvent sets while the record-audio permission
        // request is pending.
        if (listener != null) {
            listener.setDelayedUnbind(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        // The quote refresh timer is cancelled and isPlaying cleared, so the updateUi call in the
        // next onStart will try to play again.
        if (updateTimer != null) {
            updateTimer.cancel();
        }

        player.unregister();
        isPlaying = false;
    }

    @Override
    public void onDestroy() {
        VisualizerManager.unregisterView(audioVisualizer);
        super.onDestroy();
    }

    @Override
    public boolean requiresScreenOrientationCheck() {
        return false;
    }

    @Override
    public boolean lockedInPortraitMode() {
        if (DeviceInfoUtils.isTablet(getActivity())) {
            return false;
        } else {
            // providerId is 0 when the event is null or its translation is off. On a phone the
            // fragment is locked to portrait when there are no arguments or providerId is 0 or 5;
            // for example, an event with provider 3 turned on returns false and allows rotation.
            int providerId = event != null && event.getTranslationInfo().isOn() ? event.getTranslationInfo().getProviderId()
                    : 0;
            return getArguments() == null || providerId == 0 || providerId == 5;
        }
    }

    public void visibleStateChanged(boolean visible) {
        this.visible = visible;
        if (visible) {
            play();
        } else {
            stop();
        }
    }

    private boolean shouldPlay() {
        // Since && binds tighter than ||, the last term is "phone and landscape". For example, on
        // a tablet where the fragment is attached, not visible and has no audio session, every
        // term is false and nothing plays.
        return visible || !attached || listener.getAudioSessionId() > 0
                || !DeviceInfoUtils.isTablet(getActivity())
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void play() {
        // Cleared first so that a later surface callback does not start playback a second time.
        playOnSurfaceAttach = false;

        Event radioEvent = listener.getRadioEvent();
        // When the listener's radio belongs to a different event, that radio is released and the
        // UI reset. The following updateUi then runs with isPlaying false and may request a URL or
        // call play itself.
        if (radioEvent != null && radioEvent.getId() != eventId) {
            listener.releaseRadio();
            isPlaying = false;
            audioVisualizerLayout.setVisibility(View.INVISIBLE);
            audioLoadingProgressBar.setVisibility(View.VISIBLE);
            updateUi();
        }

        // Nothing happens until a URL is known. Radio goes through the listener, while video first
        // releases any radio and then plays in the player.
        if (streamUrl != null) {
            if (translationInfo.isRadio()) {
                listener.startRadio(event, streamUrl);
                audioVisualizerLayout.setVisibility(View.VISIBLE);
                audioLoadingProgressBar.setVisibility(View.GONE);
            } else {
                listener.releaseRadio();
                player.play(streamUrl);
            }
        }
    }

    public void stop() {
        // Video unregisters the player, and radio is released only when it is not running in the
        // background; with null translationInfo, even isPlaying is left unchanged.
        if (this.translationInfo != null) {
            if (this.translationInfo.isVideo() && player != null) {
                player.unregister();
            } else if (this.translationInfo.isRadio() && this.listener != null) {
                if (!this.listener.isRadioInBackground()) {
                    listener.releaseRadio();
                }
            }
            isPlaying = false;
        }
    }

    private void requestTranslationUrl() {
        errorText.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.GONE);

        // The matching panel is shown and its spinner appears only when nothing is playing yet, so
        // a refresh during playback does not cover the media.
        if (translationInfo.isVideo()) {
            videoLayout.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.GONE);
            if (!isPlaying) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            videoLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
            if (!isPlaying) {
                audioLoadingProgressBar.setVisibility(View.VISIBLE);
            }
        }

        // If a radio session already exists and the URL is known, the session-started handling is
        // replayed instead of sending a new request; otherwise the URL request goes to
        // meldalorSpiceManager with a null cache key.
        if (listener.getAudioSessionId() != 0 && streamUrl != null) {
            onEvent(new AudioPlayerService.SessionStartedEvent(listener.getAudioSessionId()));
        } else {
            GetTranslationUrlRequest request =
                    new GetTranslationUrlRequest(eventId, translationInfo.getProviderId());
            meldalorSpiceManager.execute(request, null, -1L,
                    new OnTranslationUrlRequestListener(request));
        }
    }

    public void updateUi() {
        if (MeldalorApplication.getAuthManager().getAuth() != null) {
            authLayout.setVisibility(View.GONE);
            // Quotes take priority, so a fragment built with quotes requires nothing from the
            // event's id.
            eventId = quotes == null ? event.getId() : quotes.getEventId();

            if (!isPlaying) {
                if (streamUrl == null) { // Video url is not requested yet
                    requestTranslationUrl();
                } else { // Video url has been already requested
                    if (shouldPlay()) {
                        playOnSurfaceAttach = true;  // Prepare to start when a TextureView is ready

                        // Play immediately only if the surface already exists; otherwise the
                        // surface listener starts playback once the flag set above is seen.
                        if (videoSurface.getSurfaceTexture() != null) {
                            play();
                        }
                    }
                }
            }

            // The bets strip and countdown are set up only on a phone in landscape, and only once
            // the fragment has a view to search.
            if (!DeviceInfoUtils.isTablet(getActivity())
                    && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && getView() != null) {

                if (translationInfo.isVideo()) {
                    betsView = betsVideo;
                    if (betsVideo != null) {
                        betsVideo.setVisibility(View.VISIBLE);
                    }
                    // The countdown bar is looked up in the current view each time and reset to
                    // zero, and it is assumed to exist in that layout.
                    progressBarCountdown = (ProgressBar) ButterKnife.findById(getView(), R.id.countdown_progress_bar_video);
                    progressBarCountdown.setProgress(0);
                }

                if (getArguments() != null) {
                    if (quotes != null) {
                        populateBets(betsView, quotes);
                        // A "live_line" line type uses the live refresh interval; any other type
                        // uses the line interval.
                        startUpdating("live_line".equals(quotes.getLineType()) ?
                                Constants.UPD_LIVE_DEFAULT : Constants.UPD_LINE_DEFAULT);
                    }
                }
            } else {
                // In any other configuration both are cleared, so populateBets and the timer ticks
                // no longer touch any view.
                betsView = null;
                progressBarCountdown = null;
            }
        } else {
            authLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Delivered by EventBus to this onEvent method, and also called directly by
     * requestTranslationUrl. The visualizer is switched on only if RECORD_AUDIO is granted;
     * otherwise the permission is requested, delayed unbind is set, and visualizing is switched
     * off. The view is registered with the session id in either case.
     */
    public void onEvent(AudioPlayerService.SessionStartedEvent event) {
        adjustRadioPanel();
        audioVisualizerLayout.setVisibility(View.VISIBLE);
        audioLoadingProgressBar.setVisibility(View.GONE);
        isPlaying = true;

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            VisualizerManager.setVisualizingEnabled(true);
        } else {
            if (listener != null) {
                listener.setDelayedUnbind(true);
            }
            PermissionUtils.requestRecordAudioPermission(getActivity());
            VisualizerManager.setVisualizingEnabled(false);
        }

        VisualizerManager.registerView(audioVisualizer, event.getAudioSessionId());
    }

    public void onEvent(AudioPlayerService.BackgroundStateChanged event) {
        // Takes the same path as a tap on add-to-background, including the listener's
        // switchRadioBackgroundState call.
        onRadioBackgroundClick();
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String url) {
        this.streamUrl = url;
    }

    public TranslationInfo getTranslationInfo() {
        return translationInfo;
    }

    private void startUpdating(long update) {
        // Any running timer is cancelled first, so only one refresh countdown is ever active.
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        updateTimer = new UpdateCountDownTimer(update);
        updateTimer.start();
    }

    @OnClick(R.id.auth_button)
    public void onAuthClicked() {
        // Tablets show the host's sign-in form, and the host is assumed to be a
        // TabletBaseActivity; phones open LineActivity with request code 22 and the auth flags as
        // extras.
        if (DeviceInfoUtils.isTablet(getActivity())) {
            ((TabletBaseActivity) getActivity()).showSignInForm();
        } else {
            Intent intent = new Intent(getActivity(), LineActivity.class);
            intent.putExtra("DrawerItemClicked", R.id.header);
            intent.putExtra("AuthRequest", true);
            FlurryAgent.logEvent("Auth Livestream");
            startActivityForResult(intent, 22);
        }
    }

    @Nullable
    @OnClick(R.id.add_to_background)
    public void onRadioBackgroundClick() {
        // The state is switched first, so adjustRadioPanel, run when the icon animation starts,
        // and the text below both reflect the new state.
        listener.switchRadioBackgroundState();

        UiUtil.createScaleAnimation(addToBackgroundIcon, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                adjustRadioPanel();
            }
        }).start();

        addToBackgroundText.setText(listener.isRadioInBackground() ? R.string.string_BringToForeground :
                R.string.string_BringToBackground);
    }

    public Event getEvent() {
        return event;
    }

    public void resetCountdownTimer(int max) {
        // Ignored when no countdown bar exists, that is, outside phone landscape.
        if (progressBarCountdown != null) {
            progressBarCountdown.setMax(max);
            progressBarCountdown.setProgress(0);
        }
    }

    public void updateCountdownTimer(int progress) {
        if (progressBarCountdown != null) {
            progressBarCountdown.setProgress(progress);
        }
    }

    public void update(Event event) {
        this.event = event;
        // The URL is cleared and the player re-registered, because the new event may need a
        // different kind of translation. The updateUi call requests a fresh URL only when
        // isPlaying is false.
        translationInfo = event.getTranslationInfo();
        streamUrl = null;

        if (player.isRegistered()) {
            player.unregister();
        }
        player.register(!translationInfo.isStream() && translationInfo.isWeb());

        updateUi();
    }

    public void update(QuotesResponse response) {
        // No UI update is needed only when old quotes existed and the new response is null. In
        // that case the quotes are cleared, the timer is cancelled, and populateBets receives null
        // and draws nothing.
        boolean uiUpdateRequired = quotes == null || response != null;
        quotes = response;
        if (quotes != null) translationInfo = quotes.getTranslationInfo();
        if (quotes == null && updateTimer != null) updateTimer.cancel();

        // The player is registered only if it is not already registered, using the new quotes'
        // translation flags.
        if (!player.isRegistered() && quotes != null) {
            player.register(!quotes.getTranslationInfo().isStream()
                    && quotes.getTranslationInfo().isWeb());
        }

        if (uiUpdateRequired) {
            updateUi();
        }
        populateBets(betsView, quotes);
    }

    private void showRetryMessage() {
        // Guards against calls from the delayed error runnable or request callbacks that arrive
        // after the fragment has left its activity.
        if (isAdded()) {
            showRetryMessage(getString(R.string.error_BroadcastLoadingError));
        }
    }

    private void showRetryMessage(String message) {
        if (isAdded()) {
            // The spinner is always hidden, but the message and refresh button appear only while
            // nothing is playing.
            progressBar.setVisibility(View.GONE);
            if (!isPlaying) {
                errorText.setText(message);
                refreshBtn.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void toggleBetsVisibility(@Nullable final View layout) {
        if (layout != null) {
            // Only INVISIBLE counts as hidden, so a fade-in happens only from INVISIBLE; a VISIBLE
            // or GONE layout fades out. Visibility turns VISIBLE at the start of a fade-in and
            // INVISIBLE at the end of a fade-out, and a cancel snaps straight to the target state.
            final boolean invisible = layout.getVisibility() == View.INVISIBLE;

            ViewCompat.animate(layout)
                    .alpha(invisible ? 1f : 0f)
                    .setDuration(500)
                    .setListener(new ViewPropertyAnimatorListener() {

                        @Override
                        public void onAnimationStart(View view) {
                            if (invisible) {
                                layout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            if (!invisible) {
                                layout.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            if (invisible) {
                                layout.setAlpha(1f);
                                layout.setVisibility(View.VISIBLE);
                            } else {
                                layout.setAlpha(0f);
                                layout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }).start();
        }
    }

    private void populateBets(LinearLayout layout, QuotesResponse response) {
        if (layout != null && response != null) {
            // Each quote button gets equal weight at zero width; separators are 1 px wide with 8
            // dp vertical and 4 dp horizontal margins.
            LinearLayout.LayoutParams quoteParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            quoteParams.weight = 1;
            LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            separatorLayoutParams.bottomMargin = UiUtil.dpToPx(8, getActivity());
            separatorLayoutParams.topMargin = UiUtil.dpToPx(8, getActivity());
            separatorLayoutParams.leftMargin = UiUtil.dpToPx(4, getActivity());
            separatorLayoutParams.rightMargin = UiUtil.dpToPx(4, getActivity());
            // The strip is rebuilt from scratch on every call.
            layout.removeAllViews();

            List<Quote> quotes = response.getQuotes();
            // An empty quote list falls back to the quotes of subcategory (1, 0); if that
            // subcategory is missing, the list stays empty and the strip ends up blank.
            if (quotes.isEmpty()) {
                Subcategory subcategory = response.getSubcategoryByIdAndType(1, 0);
                if (subcategory != null) {
                    quotes = subcategory.getQuotes();
                }
            }
            for (int i = 0; i < quotes.size(); i++) {
                final Quote quote = quotes.get(i);

                final View quoteView = getLayoutInflater(null).inflate(R.layout.button_translation_bet, null);
                quoteView.setTag(quote.getName());
                TextView resultView = (TextView) ButterKnife.findById(quoteView, R.id.result);
                TextView quoteText = (TextView) ButterKnife.findById(quoteView, R.id.quote);
                resultView.setText(quote.getName());
                quoteText.setText(quote.getQuote());

                // Blocked quotes are gray whatever their update status; otherwise a rise shows
                // green, a fall shows red, and anything else shows white.
                if (quote.isBlocked()) {
                    quoteText.setTextColor(Color.GRAY);
                } else if (quote.getUpdateStatus() == Quote.UpdateStatus.up) {
                    quoteText.setTextColor(Color.GREEN);
                } else if (quote.getUpdateStatus() == Quote.UpdateStatus.down) {
                    quoteText.setTextColor(Color.RED);
                } else {
                    quoteText.setTextColor(Color.WHITE);
                }

                // Only unblocked quotes respond to taps, each posting a Quote.Message(0, quote) on
                // the EventBus; blocked ones have their listener cleared.
                if (!quote.isBlocked()) {
                    quoteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new Quote.Message(0, quote));
                        }
                    });
                } else {
                    quoteView.setOnClickListener(null);
                }

                layout.addView(quoteView, quoteParams);

                // Separators go only between buttons: three quotes give three buttons and two
                // separators.
                if (i != quotes.size() - 1) {
                    View separator = new View(getActivity());
                    separator.setBackgroundResource(R.color.separator_semitransparent);
                    layout.addView(separator, separatorLayoutParams);
                }
            }
        }
    }

    private void adjustRadioPanel() {
        if (listener.isRadioInBackground()) {
            this.addToBackgroundIcon.setImageResource(R.drawable.ic_radio_bg_off);
            this.addToBackgroundText.setText(R.string.string_BringToForeground);
        } else {
            this.addToBackgroundIcon.setImageResource(R.drawable.ic_radio_bg_on);
            this.addToBackgroundText.setText(R.string.string_BringToBackground);
        }
    }

    public QuotesRequest composeQuotesRequest(String lineType) {
        return new QuotesRequest(lineType, eventId);
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        // Requests of any other type are ignored.
        if (request instanceof QuotesRequest) {
            makeRequest(request, new QuotesRequestListener());
        } else if (request instanceof GetTranslationUrlRequest) {
            makeRequest(request, new OnTranslationUrlRequestListener((GetTranslationUrlRequest) request));
        }
    }

    public void makeRequest(SpiceRequest request, RequestListener listener) {
        // The countdown bar spins indeterminately until QuotesRequestListener's success sets it
        // back to determinate.
        if (progressBarCountdown != null) {
            progressBarCountdown.setIndeterminate(true);
        }
        lineSpiceManager.execute(request, null, -1L, listener);
    }

    @Override
    public int getToolbarColor() {
        return android.R.color.transparent;
    }

    /**
     * Drives the countdown bar and then refreshes quotes. It ticks every 25 ms and sets progress
     * to max minus the time remaining. For example, with 10000 ms and 7500 ms remaining, progress
     * is 2500. On finish it requests quotes, and a successful response starts a new timer, which
     * keeps the cycle going.
     */
    private class UpdateCountDownTimer extends CountDownTimer {

        private static final int COUNT_DOWN_INTERVAL = 25;

        public UpdateCountDownTimer(long millisInFuture) {
            super(millisInFuture, COUNT_DOWN_INTERVAL);

            if (progressBarCountdown != null) {
                progressBarCountdown.setMax((int) millisInFuture);
                progressBarCountdown.setProgress(0);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (progressBarCountdown != null) {
                int progress = progressBarCountdown.getMax() - (int) millisUntilFinished;
                progressBarCountdown.setProgress(progress);
            }
        }

        @Override
        public void onFinish() {
            // Relies on quotes being non-null; update(null) cancels the timer so that this does
            // not run without quotes.
            makeRequest(composeQuotesRequest(quotes.getLineType()));
        }
    }

    private class QuotesRequestListener implements RequestListener<QuotesResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
        }

        @Override
        public void onRequestSuccess(QuotesResponse response) {
            onUpdateEnded();
            quotes = response;
            populateBets(betsView, quotes);
            startUpdating("live_line".equals(quotes.getLineType()) ?
                    Constants.UPD_LIVE_DEFAULT : Constants.UPD_LINE_DEFAULT);
        }

        private void onUpdateEnded() {
            if (progressBarCountdown != null) {
                progressBarCountdown.setIndeterminate(false);
            }
        }
    }

    /**
     * Handles the second-stage lookup that turns a translation URL into a playable stream. A
     * non-empty error string is shown as the retry message, and any exception during success
     * handling is logged and swallowed.
     */
    private class OnStreamUrlRequestListener implements RequestListener<StreamUrlResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Crashlytics.logException(spiceException);
            showRetryMessage();
        }

        @Override
        public void onRequestSuccess(StreamUrlResponse result) {
            try {
                if (TextUtils.isEmpty(result.getError())) {
                    streamUrl = result.getUrl();
                    if (shouldPlay()) {
                        play();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    showRetryMessage(result.getError());
                }
            } catch (Exception e) {
                Log.e("Meldalor-Log", "Error initializing videoView ", e);
            }
        }
    }

    private class OnTranslationUrlRequestListener extends BaseErrorReturningRequestListener<TranslationUrlResponse> {

        private GetTranslationUrlRequest request;

        public OnTranslationUrlRequestListener(GetTranslationUrlRequest request) {
            this.request = request;
        }

        @Override
        public void success(TranslationUrlResponse result) {
            // The provider id comes from the quotes' translation info, otherwise from the event
            // when its translation is on, and is -1 when neither applies.
            int providerId = -1;
            if (quotes != null && quotes.getTranslationInfo() != null) {
                providerId = quotes.getTranslationInfo().getProviderId();
            } else if (event != null && event.getTranslationInfo().isOn()) {
                providerId = event.getTranslationInfo().getProviderId();
            }

            // A direct stream URL is preferred. Next, a translation URL is resolved through a
            // StreamUrlRequest, only for a positive provider id. Last comes the page URL. If none
            // applies, nothing further is done here.
            if (result.streamUrl != null) {
                streamUrl = result.streamUrl;
                if (shouldPlay()) {
                    play();
                }
            } else if (result.translationUrl != null && providerId > 0) {
                meldalorSpiceManager.execute(new StreamUrlRequest(result.translationUrl, providerId), null,
                        -1L, new OnStreamUrlRequestListener());
            } else if (result.pageUrl != null) {
                streamUrl = result.pageUrl;
                if (shouldPlay()) {
                    play();
                }
            }
        }

        @Override
        public void fail(com.elsaren.model.core.Error error) {
            progressBar.setVisibility(View.GONE);
            handleError(error);
        }

        /**
         * Retry resends the same request through lineSpiceManager, not the meldalor manager used the
         * first time.
         */
        @Override
        public boolean retry() {
            makeRequest(request);

            return true;
        }

        @Override
        public void failServerError(TranslationUrlResponse response) {
            progressBar.setVisibility(View.GONE);
            // Logged as nonfatal, and then a fixed fetch-error message is shown instead of any
            // text from the response.
            Crashlytics.logException(new NonfatalException(response));
            showRetryMessage(getString(R.string.error_BroadcastUrlFetchError));
        }

        @Override
        public void handleError(com.elsaren.model.core.Error error) {
            progressBar.setVisibility(View.GONE);
            showRetryMessage(error.getMessage());
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            progressBar.setVisibility(View.GONE);
            showRetryMessage(spiceException.getLocalizedMessage());
        }

        @Override
        public void handleNoConnection() {
            progressBar.setVisibility(View.GONE);
            showRetryMessage(getString(R.string.error_NoInternetConnection));
        }
    }
}

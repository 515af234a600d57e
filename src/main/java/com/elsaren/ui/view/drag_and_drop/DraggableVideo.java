/*
 * Shows a live video stream inside a movable, scalable overlay and ties it to betting quotes. A
 * copy of a TranslationFragment plays inside the container. Quotes are requested through that
 * fragment and pushed either to an anchored, expandable list below the video or to a fullscreen
 * HUD. A countdown timer, drawn by a ProgressVisualizer, refetches the quotes each time it
 * finishes. Entering fullscreen saves the windowed layout, position and scale, and leaving it
 * restores them. The quote list expands and collapses through view animations guarded by one
 * animationInProgress flag, and composeBet turns quotes into Bet objects for the cart and the
 * single-bet keyboard.
 */
package com.elsaren.ui.view.drag_and_drop;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.line.Quote;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.network.listener.BaseJsAgentRequestListener;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.helper.BetComposer;
import com.elsaren.ui.fragment.TranslationFragment;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.view.ProgressVisualizer;
import com.elsaren.ui.view.tablet.ExpandableQuotesList;
import com.elsaren.ui.view.tablet.FlexibleNumericKeyboard;
import com.elsaren.ui.view.tablet.FullscreenTranslationHud;
import com.elsaren.ui.view.tablet.SingleBetKeyboard;
import com.elsaren.util.Constants;
import com.elsaren.util.UiUtil;
import com.elsaren.util.bet_placer.EventBetPlacerUI;

/**
 * Implements BetComposer so the anchored quotes list, which receives this view in
 * bindAnchorQuotes, can build bets for the video's event.
 */
public class DraggableVideo extends DragSource implements BetComposer {

    /**
     * Duration in milliseconds of the video move and the quote-list slide; the button rotation
     * uses the shorter ANIM_ROTATION_DURATION.
     */
    private static final int ANIM_TRANSLATION_DURATION = 400;
    private static final long ANIM_ROTATION_DURATION = 200;

    /**
     * Latest response from a successful quotes fetch. composeBet looks up a quote's subcategory in
     * it, and it stays null until the first success.
     */
    private QuotesResponse response;

    // for video translator UI
    @Bind(R.id.show_quotes_btn) ImageView showQuotesBtn;
    @Bind(R.id.fullscreen_btn) ImageView fullscreenBtn;
    @Bind(R.id.close_btn) ImageView closeBtn;
    @Bind(R.id.translation_container) View translationContainer;

    /**
     * Keyboard currently added as a child, if any; each call to showSingleBetKeyboard creates a
     * new one.
     */
    private SingleBetKeyboard keyboard;

    /**
     * Countdown to the next quotes refresh. A new one is created after each successful fetch, and
     * it is cancelled before a new request or when the list collapses.
     */
    private UpdateCountDownTimer updateTimer;
    private ProgressVisualizer progressVisualizer;
    @Nullable private ExpandableQuotesList anchorQuotesView;
    @Nullable private FullscreenTranslationHud fullscreenHud;
    @Nullable private QuotesStateListener quotesStateListener;
    @Nullable private FullscreenModeChangeListener fullscreenModeChangeListener;
    /**
     * True while an expand or collapse animation of the list runs; toggleQuotes returns early
     * while it is set.
     */
    private boolean animationInProgress;

    private boolean isFullscreen;
    /**
     * When true, the translation was attached to be shown in fullscreen, so leaving fullscreen
     * closes the translation and the close button is hidden.
     */
    private boolean keepFullscreen;
    /**
     * storedParams, storedPosition and storedScale hold the windowed layout, position and scale
     * taken on entering fullscreen and reapplied on exit.
     */
    private CoordinatorLayout.LayoutParams storedParams;
    private PointF storedPosition;
    private PointF storedScale;

    /**
     * Copy of the fragment passed to attachTranslationFragment. Until it is set, quote fetching
     * and cart adds do nothing and composeBet returns null.
     */
    private TranslationFragment translationFragment;
    /**
     * Handed to the fullscreen HUD whenever both exist, whichever is set first, and used when the
     * single-bet keyboard submits.
     */
    @Nullable private EventBetPlacerUI betPlacerUI;

    public DraggableVideo(Context context) {
        this(context, null);
    }

    public DraggableVideo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and binds the annotated fields before the refresh
     * indicator is wrapped, so those views exist for every later call.
     */
    public DraggableVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final View view = LayoutInflater.from(context).inflate(R.layout.view_draggable_video, this, true);
        ButterKnife.bind(this, view);

        progressVisualizer = new ProgressVisualizer(findViewById(R.id.refresh_indicator));
    }

    public void setQuotesStateListener(@Nullable QuotesStateListener listener) {
        quotesStateListener = listener;
    }

    public void setFullscreenModeChangeListener(@Nullable final FullscreenModeChangeListener fullscreenModeChangeListener) {
        this.fullscreenModeChangeListener = fullscreenModeChangeListener;
    }

    /**
     * Brings this view to the front and then the HUD, so the HUD stays above the video.
     */
    public void bindAnchorQuotes(@NonNull ExpandableQuotesList anchorView) {
        anchorQuotesView = anchorView;
        anchorQuotesView.setBetComposer(this);
        bringToFront();
        if (fullscreenHud != null) {
            fullscreenHud.bringToFront();
        }
    }

    /**
     * Passes on a bet placer that was set earlier, so this method and setBetPlacerUI can be called
     * in either order.
     */
    public void bindFullscreenHud(@NonNull final FullscreenTranslationHud fullscreenHud) {
        this.fullscreenHud = fullscreenHud;
        if (betPlacerUI != null) {
            this.fullscreenHud.setBetPlacerUI(betPlacerUI);
        }
        bringToFront();
        this.fullscreenHud.bringToFront();
    }

    public void setBetPlacerUI(EventBetPlacerUI betPlacerUI) {
        this.betPlacerUI = betPlacerUI;
        if(fullscreenHud != null) {
            fullscreenHud.setBetPlacerUI(betPlacerUI);
        }
    }

    /**
     * Works on a copy of the fragment with its IsAttached argument set to false. The stream URL is
     * copied only when translation info exists and is not web-based. commitNow attaches the
     * fragment synchronously, before fullscreen is toggled.
     */
    public void attachTranslationFragment(FragmentManager fragmentManager, TranslationFragment fragment, boolean keepFullscreen) {
        translationFragment = TranslationFragment.copy(fragment);
        translationFragment.getArguments().putBoolean("IsAttached", false);
        if(fragment.getTranslationInfo() != null && !fragment.getTranslationInfo().isWeb()) {
            translationFragment.setStreamUrl(fragment.getStreamUrl());
        }

        fragmentManager
                .beginTransaction()
                .replace(translationContainer.getId(), translationFragment)
                .commitNow();

        this.keepFullscreen = keepFullscreen;
        // Toggles only on a mismatch. For example, a windowed view with keepFullscreen true enters
        // fullscreen, and a fullscreen view with keepFullscreen false returns to windowed.
        if(isFullscreen != keepFullscreen) {
            toggleFullscreen();
        }
        closeBtn.setVisibility(keepFullscreen ? GONE : VISIBLE);
    }

    /**
     * Stops playback and removes the fragment with an asynchronous commit; does nothing if no
     * fragment was attached.
     */
    public void stopTranslation(FragmentManager fragmentManager) {
        if (translationFragment != null) {
            translationFragment.stop();
            fragmentManager.beginTransaction().remove(translationFragment).commit();
        }
    }

    public boolean isFullscreen() {
        return isFullscreen;
    }

    /**
     * A plain tap on the video only shows or hides the HUD, and only in fullscreen with a HUD
     * bound.
     */
    @Override
    protected void onClick() {
        if (isFullscreen && fullscreenHud != null) {
            fullscreenHud.toggleVisibility();
        }
    }

    /**
     * Flips the flag first, then does all visual work only when the context is a
     * TabletBaseActivity. In any other context only the flag changes.
     */
    @OnClick(R.id.fullscreen_btn)
    public void toggleFullscreen() {
        isFullscreen = !isFullscreen;

        if (getContext() instanceof TabletBaseActivity) {
            TabletBaseActivity activity = (TabletBaseActivity) getContext();
            UiUtil.enableImmersiveMode(activity, isFullscreen);

            // Dragging and scaling are off in fullscreen and the quotes button is hidden, because
            // quotes then go to the HUD.
            setDraggableAndScalable(!isFullscreen);
            fullscreenBtn.setImageResource(isFullscreen ? R.drawable.ic_fullscreen_off : R.drawable.ic_fullscreen_on);
            showQuotesBtn.setVisibility(isFullscreen ? GONE : VISIBLE);

            if (isFullscreen) {

                if (fullscreenModeChangeListener != null) {
                    fullscreenModeChangeListener.onFullscreenOn();
                }

                // Copies the params instead of keeping the reference, because setLayoutParams
                // below replaces them with MATCH_PARENT ones.
                storedParams = new CoordinatorLayout.LayoutParams(getLayoutParams());

                if (storedPosition == null) {
                    storedPosition = new PointF();
                }
                // The PointF objects are reused across toggles; only their values change.
                storedPosition.set(getX(), getY());

                if (storedScale == null) {
                    storedScale = new PointF();
                }
                storedScale.set(getScaleX(), getScaleY());

                CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                        CoordinatorLayout.LayoutParams.MATCH_PARENT,
                        CoordinatorLayout.LayoutParams.MATCH_PARENT);

                // The collapse target y is computed now, from the windowed position and height,
                // before scale and size change.
                collapseQuotesList();
                setScale(1);
                setLayoutParams(params);
                // Translation is zeroed so the MATCH_PARENT view sits at the parent's origin
                // whatever earlier drags did.
                setTranslationX(0);
                setTranslationY(0);

                if (fullscreenHud != null) {
                    fullscreenHud.showInstantly();
                }

                progressVisualizer.setVisibility(View.INVISIBLE);

                // Starts a fetch that the HUD can show, since isFullscreen is already true.
                tryToUpdateQuotesList();

            } else {

                // Leaving fullscreen first removes any single-bet keyboard, then restores the
                // saved params, position and scale; each is skipped if it was never stored.
                hideSingleBetKeyboard();

                if (fullscreenModeChangeListener != null) {
                    fullscreenModeChangeListener.onFullscreenOff();
                }

                if (storedParams != null) {
                    setLayoutParams(storedParams);
                }

                if (storedPosition != null) {
                    setX(storedPosition.x);
                    setY(storedPosition.y);
                }

                if (storedScale != null) {
                    setScale(storedScale.x, storedScale.y);
                }

                // When the translation was attached with keepFullscreen, exiting fullscreen closes
                // it through the activity, passing true where close passes false.
                if (keepFullscreen) {
                    ((TabletBaseActivity) getContext()).closeTranslation(true);
                }

                // The HUD is hidden and emptied with a blank response, so old quotes are gone
                // before it is next shown.
                if (fullscreenHud != null) {
                    fullscreenHud.hideInstantly();
                    clearFullscreenHud();
                }

                progressVisualizer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every scale change also counter-scales the three buttons so they keep their on-screen size.
     */
    @Override
    protected void setScale(float scaleFactorX, float scaleFactorY) {
        super.setScale(scaleFactorX, scaleFactorY);
        rescaleHud(scaleFactorX, scaleFactorY);
    }

    /**
     * Example: a video scaled to 0.5 by 0.8 gives the buttons 2.0 by 1.25, so their visible size
     * stays 1.0 by 1.0.
     */
    private void rescaleHud(float scaleFactorX, float scaleFactorY) {
        fullscreenBtn.setScaleX(1.0f / scaleFactorX);
        fullscreenBtn.setScaleY(1.0f / scaleFactorY);
        closeBtn.setScaleX(1.0f / scaleFactorX);
        closeBtn.setScaleY(1.0f / scaleFactorY);
        showQuotesBtn.setScaleX(1.0f / scaleFactorX);
        showQuotesBtn.setScaleY(1.0f / scaleFactorY);
    }

    /**
     * Leaves fullscreen first so the saved layout is restored; with keepFullscreen,
     * closeTranslation(true) runs before the closeTranslation(false) here. It then collapses the
     * list and asks the activity to close.
     */
    @OnClick(R.id.close_btn)
    public void close() {
        if (getContext() instanceof TabletBaseActivity) {
            if (isFullscreen) {
                toggleFullscreen();
            }
            collapseQuotesList();
            ((TabletBaseActivity) getContext()).closeTranslation(false);
        }
    }

    /**
     * Ignored when the parent is not a View or while a list animation runs. With no anchor list
     * bound, the list counts as not collapsed, and collapseQuotesList then does nothing because of
     * its null check.
     */
    @OnClick(R.id.show_quotes_btn)
    public void toggleQuotes() {
        if (!(getParent() instanceof View) || animationInProgress) {
            return;
        }

        final View parent = (View) getParent();
        if (isQuotesListCollapsed()) {

            // Centres the video horizontally: a 1000 px parent and a 400 px video give x = 500 -
            // 200 = 300.
            animate()
                    .x(parent.getWidth() / 2 - getWidth() / 2)
                    .y(0)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(ANIM_TRANSLATION_DURATION)
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The scale is now 1, so the buttons go back to natural size.
                            // animate() changes scale directly without calling setScale, so the
                            // reset has to be done here.
                            rescaleHud(1, 1);
                            expandQuotesList();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();

        } else {
            collapseQuotesList();
        }
    }

    /**
     * Expanded means VISIBLE and collapsed means GONE, so a missing or INVISIBLE list counts as
     * neither.
     */
    public boolean isQuotesListExpanded() {
        return anchorQuotesView != null && anchorQuotesView.getVisibility() == VISIBLE;
    }

    /**
     * Needs a bound anchor list and a View parent. The list gets the video's width and the height
     * left below it, starts with its bottom at the video's bottom, then slides down under the
     * video while fading in. Example: parent 800, video 300 tall at y 0 gives a 500 px list moving
     * from y -200 to y 300.
     */
    public void expandQuotesList() {
        if (isQuotesListExpanded()) {
            return;
        }

        final View parent = (View) getParent();
        final int translationViewHeight = getHeight();
        final int targetAnchorQuotesViewHeight = parent.getHeight() - translationViewHeight;

        anchorQuotesView.getLayoutParams().width = getWidth();
        anchorQuotesView.getLayoutParams().height = targetAnchorQuotesViewHeight;
        anchorQuotesView.setAlpha(0.0f);

        anchorQuotesView.setY(getY() + getHeight() - targetAnchorQuotesViewHeight);

        anchorQuotesView.animate()
                .y(getY() + getHeight())
                .alpha(1.0f)
                .setListener(new Animator.AnimatorListener() {
                    // Setup runs when the animation starts, not when the method is called.
                    // Fetching is enabled before tryToUpdateQuotesList because that method checks
                    // the flag.
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animationInProgress = true;

                        setDraggableAndScalable(false);

                        if (quotesStateListener != null) {
                            quotesStateListener.onQuotesExpanded();
                        }
                        anchorQuotesView.setVisibility(VISIBLE);
                        anchorQuotesView.requestLayout();
                        rotateExpandQuotesButton(true);

                        anchorQuotesView.enableQuotesFetching(true);
                        tryToUpdateQuotesList();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationInProgress = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animationInProgress = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                })
            .setInterpolator(new AccelerateInterpolator())
            .setDuration(ANIM_TRANSLATION_DURATION)
            .start();
    }

    public boolean isQuotesListCollapsed() {
        return anchorQuotesView != null && anchorQuotesView.getVisibility() == GONE;
    }

    /**
     * Slides the list up by one video height while fading it out. For example, with the video at y
     * 300 and 300 tall, the list moves to y 0.
     */
    public void collapseQuotesList() {
        if (anchorQuotesView != null && !isQuotesListCollapsed()) {
            anchorQuotesView.animate()
                    .y(getY() - getHeight())
                    .alpha(0.0f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            animationInProgress = true;

                            rotateExpandQuotesButton(false);
                            // Fetching is turned off at the start, so a response that arrives
                            // later fails the quotesFetchEnabled check in success and leaves the
                            // list alone.
                            anchorQuotesView.enableQuotesFetching(false);

                            if (updateTimer != null) {
                                updateTimer.cancelAndDismiss();
                            }

                            if (quotesStateListener != null) {
                                quotesStateListener.onQuotesCollapsed();
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            anchorQuotesView.setVisibility(GONE);

                            anchorQuotesView.getLayoutParams().width = getWidth();
                            anchorQuotesView.getLayoutParams().height = 0;

                            // Dragging comes back only outside fullscreen, because collapse also
                            // runs on the way into fullscreen after the flag has flipped.
                            setDraggableAndScalable(!isFullscreen);
                            clearQuotesList();
                            animationInProgress = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // Same cleanup as onAnimationEnd, so an interrupted collapse still
                            // leaves the list hidden with zero height, dragging enabled outside
                            // fullscreen and the flag cleared.
                            anchorQuotesView.setVisibility(GONE);

                            anchorQuotesView.getLayoutParams().width = getWidth();
                            anchorQuotesView.getLayoutParams().height = 0;
                            setDraggableAndScalable(!isFullscreen);
                            clearQuotesList();
                            animationInProgress = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) { }
                    })
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(ANIM_TRANSLATION_DURATION)
                    .start();
        }
    }

    /**
     * Builds a bet from the message's quote and adds it to the cart with the fragment's spice
     * managers and a new progress dialog. It does nothing before a fragment is attached, and it
     * casts the context to Activity.
     */
    public void handleQuoteMessage(final Quote.Message message) {
        if (translationFragment != null) {
            Bet bet = composeBet(message.getQuote());
            CartHelper.addToCart((Activity) getContext(),
                    translationFragment.getJsSpiceManager(),
                    translationFragment.getMeldalorSpiceManager(),
                    translationFragment.getAuthSpiceManager(),
                    new ProgressDialog(getContext()), null,
                    bet, true,
                    "Draggable Video"
            );
        }
    }

    /**
     * Null bets are ignored. Any current keyboard is removed first, then a new 280 dp wide
     * keyboard is centred over the video. Dismissing it removes it, and submitting sends the bet
     * through betPlacerUI.
     */
    public void showSingleBetKeyboard(@Nullable final Bet bet) {
        if (bet == null) {
            return;
        }

        hideSingleBetKeyboard();
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                UiUtil.dpToPx(280, getContext()),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        keyboard = new SingleBetKeyboard(getContext(), bet);
        keyboard.setLayoutParams(params);
        keyboard.getKeyboard().setNavigationListener(new FlexibleNumericKeyboard.Listener() {
            @Override
            public void onKeyboardShow() {}

            @Override
            public void onKeyboardDismiss() {
                hideSingleBetKeyboard();
            }

            @Override
            public void onKeyboardSubmit() {
                keyboard.submit(betPlacerUI);
            }
        });

        addView(keyboard);
    }

    public void hideSingleBetKeyboard() {
        if (keyboard != null) {
            removeView(keyboard);
        }
    }

    /**
     * Animates from the button's current angle to 0 degrees when the list is expanded, or to 180
     * degrees when it is collapsed.
     */
    private void rotateExpandQuotesButton(boolean quotesExpanded) {
        final ObjectAnimator rotation = ObjectAnimator.ofFloat(
                showQuotesBtn, "rotation", quotesExpanded ? 0f : 180f);

        rotation.setDuration(ANIM_ROTATION_DURATION);
        rotation.start();
    }

    /**
     * Ticks every 10 ms, feeding elapsed time to the progress indicator, and refetches the quotes
     * when it finishes. The constructor sets the indicator's maximum to the full duration and
     * clears its progress.
     */
    private class UpdateCountDownTimer extends CountDownTimer {

        private static final int COUNT_DOWN_INTERVAL = 10;
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         */
        public UpdateCountDownTimer(long millisInFuture) {
            super(millisInFuture, COUNT_DOWN_INTERVAL);
            progressVisualizer.setRefreshProgressMax(millisInFuture);
            progressVisualizer.resetRefreshProgress();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (progressVisualizer != null) {
                // Elapsed time: with a maximum of 5000 and 3000 ms left, the progress is 2000.
                final long progress = progressVisualizer.getRefreshProgressMax() - millisUntilFinished;
                progressVisualizer.setRefreshProgress(progress);
            }
        }

        @Override
        public void onFinish() {
            if (progressVisualizer != null) {
                progressVisualizer.resetRefreshProgress();
            }
            // This fetch keeps the cycle going, because a successful response creates and starts
            // the next timer.
            tryToUpdateQuotesList();
        }

        /**
         * Cancels the countdown and zeroes the progress, so a stopped countdown leaves no partly
         * filled bar.
         */
        public void cancelAndDismiss() {
            cancel();
            progressVisualizer.resetRefreshProgress();
        }
    }

    private void tryToUpdateQuotesList() {
        if (translationFragment != null) {
            // && binds tighter than ||, so the test is (HUD bound and fullscreen) or (list bound
            // with fetching enabled).
            if (fullscreenHud != null && isFullscreen ||
                    anchorQuotesView != null && anchorQuotesView.quotesFetchEnabled()) {

                // Cancelling first stops a pending countdown from firing a second fetch on top of
                // this one.
                if (updateTimer != null) {
                    updateTimer.cancelAndDismiss();
                }

                translationFragment.makeRequest(translationFragment.composeQuotesRequest("live_line"), new QuotesRequestListener());
            }
        }
    }

    /**
     * Clears the list with an empty QuotesResponse instead of null.
     */
    private void clearQuotesList() {
        if (anchorQuotesView != null) {
            anchorQuotesView.update(new QuotesResponse());
        }
    }

    private void clearFullscreenHud() {
        if (fullscreenHud != null) {
            fullscreenHud.update(new QuotesResponse());
        }
    }

    @Override
    public Bet composeBet(final Quote quote) {
        // Returns null before a fragment is attached; the subcategory stays null until the first
        // response has arrived.
        return translationFragment != null ? new Bet(
                translationFragment.getEvent(),
                quote,
                response != null ? response.getSubcategoryById(quote.getSubcategotyId()) : null,
                "live_line"
        ) : null;
    }

    /**
     * Called at the start of the expand and collapse animations, not when they finish.
     */
    public interface QuotesStateListener {
        void onQuotesExpanded();
        void onQuotesCollapsed();
    }

    /**
     * onFullscreenOn fires before the layout is saved and replaced. onFullscreenOff fires after
     * the keyboard is hidden but before the layout is restored.
     */
    public interface FullscreenModeChangeListener {
        void onFullscreenOn();
        void onFullscreenOff();
    }

    /**
     * A new listener is made for each request. Its constructor reads the fragment's spice
     * managers, and tryToUpdateQuotesList only creates one after checking that the fragment is
     * non-null.
     */
    private class QuotesRequestListener extends BaseJsAgentRequestListener<QuotesResponse> {

        public QuotesRequestListener() {
            super(getContext(), translationFragment.getJsSpiceManager(), translationFragment.getAuthSpiceManager());
        }

        @Override
        public void success(QuotesResponse response) {
            // Stored first so composeBet resolves subcategories from the newest data.
            DraggableVideo.this.response = response;

            if (anchorQuotesView != null && anchorQuotesView.quotesFetchEnabled()) {
                anchorQuotesView.update(response);
            }

            if (fullscreenHud != null && isFullscreen) {
                fullscreenHud.update(response);
            }

            // Each success schedules the next refresh after Constants.UPD_LIVE_DEFAULT
            // milliseconds and replaces the field's previous timer.
            updateTimer = new UpdateCountDownTimer(Constants.UPD_LIVE_DEFAULT);
            updateTimer.start();
        }

        @Override
        public boolean retry() {
            tryToUpdateQuotesList();
            return true;
        }
    }
}

package com.elsaren.ui.activity.tablet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.line.Event;
import com.elsaren.model.news.NewsItem;
import com.elsaren.network.JSAgentLineSpiceService;
import com.elsaren.network.JSAgentSpiceService;
import com.elsaren.network.MeldalorSpiceService;
import com.elsaren.network.TsupisAuthService;
import com.elsaren.ui.activity.helper.DualPaneSlider;
import com.elsaren.ui.activity.helper.NavigationCallback;
import com.elsaren.ui.fragment.AnnouncementFragment;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.ui.fragment.ResultsFragment;
import com.elsaren.ui.fragment.SignInFragment;
import com.elsaren.ui.fragment.SignUpFragment;
import com.elsaren.ui.fragment.TotoFragment;
import com.elsaren.ui.fragment.TotoHeaderFragment;
import com.elsaren.ui.fragment.TranslationFragment;
import com.elsaren.ui.fragment.helper.Collapsable;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.fragment.helper.RadioFragment;
import com.elsaren.ui.fragment.helper.RadioListener;
import com.elsaren.ui.fragment.info.InfoMainFragment;
import com.elsaren.ui.fragment.tablet.BlankFragment;
import com.elsaren.ui.fragment.tablet.LineExtraFragment;
import com.elsaren.ui.fragment.tablet.LineFragment;
import com.elsaren.ui.fragment.tablet.ProfileExtraFragment;
import com.elsaren.ui.fragment.tablet.SlidingFragment;
import com.elsaren.ui.fragment.tablet.TabletDialogFragment;
import com.elsaren.ui.fragment.tablet.cart.MainCartFragment;
import com.elsaren.ui.view.BetProgressDialog;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.ui.view.RadioBar;
import com.elsaren.ui.view.drag_and_drop.DraggableVideo;
import com.elsaren.ui.view.tablet.CollapsedNavigatorView;
import com.elsaren.ui.view.tablet.CrossFadeSlidingPaneLayout;
import com.elsaren.ui.view.tablet.ExpandableQuotesList;
import com.elsaren.ui.view.tablet.ExpandedNavigatorView;
import com.elsaren.ui.view.tablet.FlexibleNumericKeyboard;
import com.elsaren.ui.view.tablet.FullscreenTranslationHud;
import com.elsaren.ui.view.tablet.PaymentOperatorsBottomSheet;
import com.elsaren.ui.view.tablet.SingleBetKeyboard;
import com.elsaren.util.Cart;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.LineManager;
import com.elsaren.util.UiUtil;
import com.elsaren.util.bet_placer.EventBetPlacerUI;
import com.elsaren.util.io.FileUtils;
import com.elsaren.util.news.NewsDelegatorService;
import com.elsaren.util.news.NewsFetcher;
import com.meldalor.sdk.SessionInfo;
import com.octo.android.robospice.SpiceManager;

import de.greenrobot.event.EventBus;

/**
 * The tablet screen: a narrow navigator that slides open into the side menu, the main pane
 * (R.id.container) beside a secondary pane for the picked section, the cart panel over the
 * secondary pane, a sliding bottom panel, one stacked dialog at a time, and a detachable video
 * window for translations.
 */
public class TabletBaseActivity extends AppCompatActivity implements NavigationCallback, RadioListener {

    @Bind(R.id.sliding_pane)
    CrossFadeSlidingPaneLayout slidingPaneLayout;
    @Bind(R.id.collapsed_navigator)
    CollapsedNavigatorView collapsedNavigatorView;
    @Bind(R.id.expanded_navigator)
    ExpandedNavigatorView expandedNavigatorView;
    @Bind(R.id.coordinator)
    CoordinatorLayout coordinator;
    @Bind(R.id.main_root)
    LinearLayout mainRoot;
    @Bind(R.id.main_pane)
    FrameLayout mainPane;
    @Bind(R.id.side_pane)
    View sidePane;
    @Bind(R.id.main_overlay)
    OverlayView mainOverlay;
    @Bind(R.id.draggable_video)
    DraggableVideo draggableVideo;
    @Bind(R.id.anchor_quotes)
    ExpandableQuotesList anchorQuotes;
    @Bind(R.id.fullscreen_hud)
    FullscreenTranslationHud fullscreenHud;

    private SpiceManager meldalorSpiceManager;
    private SpiceManager jsSpiceManager;
    private SpiceManager lineSpiceManager;
    private SpiceManager tsupisSpiceManager;

    private DualPaneSlider slider;
    private MainCartFragment cartFragment;
    private SlidingFragment slidingFragment;
    @Nullable
    private TabletDialogFragment dialog;
    @Nullable
    private SingleBetKeyboard keyboard;
    private EventBetPlacerUI betPlacerUI;
    private ProgressDialog progressDialog;

    /**
     * True while a translation plays in the video window instead of its event pane.
     */
    private boolean videoDetached;

    private final NewsDelegatorService.BroadcastReceiver newsReceiver = new NewsDelegatorService.BroadcastReceiver();
    private NewsFetcher newsFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablet);
        ButterKnife.bind(this);

        meldalorSpiceManager = new SpiceManager(MeldalorSpiceService.class);
        jsSpiceManager = new SpiceManager(JSAgentSpiceService.class);
        lineSpiceManager = new SpiceManager(JSAgentLineSpiceService.class);
        tsupisSpiceManager = new SpiceManager(TsupisAuthService.class);
        newsFetcher = new NewsFetcher(this);

        progressDialog = new BetProgressDialog(this);
        betPlacerUI = new EventBetPlacerUI(this, jsSpiceManager, meldalorSpiceManager, getAuthSpiceManager()) {
            @NonNull
            @Override
            protected ProgressDialog getProgressDialog() {
                return progressDialog;
            }

            @NonNull
            @Override
            protected Cart getCart() {
                return MeldalorApplication.getCart();
            }

            /**
             * The line shown in the main pane: a placed bet of its events goes into the bet
             * history panel beside it.
             */
            @Nullable
            @Override
            protected LineManager getLineManager() {
                Fragment main = getSupportFragmentManager().findFragmentById(R.id.container);
                return main instanceof LineFragment ? ((LineFragment) main).getLineManager() : null;
            }
        };

        expandedNavigatorView.setSlidingPaneLayout(slidingPaneLayout);
        expandedNavigatorView.setCallback(this);
        collapsedNavigatorView.setMenuClickListener(new CollapsedNavigatorView.OnMenuClickListener() {
            @Override
            public void onMenuClick() {
                slidingPaneLayout.openPane();
            }
        });

        slider = new DualPaneSlider(mainRoot, mainPane, sidePane);

        draggableVideo.bindAnchorQuotes(anchorQuotes);
        draggableVideo.bindFullscreenHud(fullscreenHud);
        draggableVideo.setBetPlacerUI(betPlacerUI);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            cartFragment = new MainCartFragment();
            slidingFragment = new SlidingFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.cart_container, cartFragment)
                    .replace(R.id.sliding_fragment_container, slidingFragment)
                    .commitNow();
        } else {
            cartFragment = (MainCartFragment) fragmentManager.findFragmentById(R.id.cart_container);
            slidingFragment = (SlidingFragment) fragmentManager.findFragmentById(R.id.sliding_fragment_container);
            dialog = (TabletDialogFragment) fragmentManager.findFragmentByTag(TabletDialogFragment.class.getSimpleName());
        }

        // The cart panel takes the secondary pane's room while shown.
        cartFragment.setListener(new MainCartFragment.Listener() {
            @Override
            public void onShow() {
                slider.collapse(cartFragment);
            }

            @Override
            public void onDismiss() {
                Fragment secondary = getSecondaryFragment();
                slider.collapse(secondary instanceof Collapsable ? (Collapsable) secondary : null);
            }
        });
        // Main fragments attach their lists to the cart button when they start.
        cartFragment.attachFloatingButtonTo(mainPane);

        if (savedInstanceState == null) {
            openFragmentDependsOnIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openFragmentDependsOnIntent(intent);
    }

    /**
     * A news item is shown; an event opens the live line on it; a sign-up push opens the sign-up
     * form; otherwise a screen without content opens the live line.
     */
    private void openFragmentDependsOnIntent(Intent intent) {
        if ("ShowNewsItem".equals(intent.getAction())) {
            UiUtil.showNewsItem(this, (NewsItem) intent.getSerializableExtra("NewsItem"));
        }

        Event event = (Event) intent.getSerializableExtra("Event");
        if (event != null) {
            String lineType = intent.getStringExtra("LineType") == null ? "live" : intent.getStringExtra("LineType");
            openFragments(R.id.live, LineFragment.instantiate(lineType, event), LineExtraFragment.instantiate(lineType));
        } else if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            onSideMenuItemClick(R.id.live);
        }

        if (SignUpFragment.class.getCanonicalName().equals(intent.getStringExtra("FragmentType"))) {
            showSignUpForm();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        meldalorSpiceManager.start(this);
        jsSpiceManager.start(this);
        lineSpiceManager.start(this);
        tsupisSpiceManager.start(this);
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(newsReceiver, new IntentFilter("ShowNewsItem"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(newsReceiver, new IntentFilter("ShowNewsItem"));
        }
        newsFetcher.start();
        newsFetcher.tryToFetch();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(newsReceiver);
        newsFetcher.stop();
        EventBus.getDefault().unregister(this);
        meldalorSpiceManager.shouldStop();
        jsSpiceManager.shouldStop();
        lineSpiceManager.shouldStop();
        tsupisSpiceManager.shouldStop();
        super.onStop();
    }

    /**
     * The files picked in the picker that FileUtils.openFilePickDialog opened go to the screen on
     * top of the dialog, where the tablet shows a ticket's comment or form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (dialog != null && dialog.isAdded()) {
            FileUtils.deliverPickedFiles(this, dialog.getChildFragmentManager().findFragmentById(R.id.container),
                    requestCode, resultCode, data);
        }
    }

    /**
     * Sign-in state changed: the cart panel follows it.
     */
    public void onEvent(SessionInfo sessionInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cartFragment.onAuthChange();
            }
        });
    }

    /**
     * A bet added to or removed from the cart or the tracker: the cart panel shows it in its tab.
     */
    public void onEvent(CartHelper.BetsChangedEvent event) {
        cartFragment.update(event);
    }

    /**
     * Opens a section of the side menu: its main fragment and the secondary pane that goes with
     * it. The profile needs a sign-in first.
     */
    @Override
    public void onSideMenuItemClick(@IdRes int id) {
        switch (id) {
            case R.id.live:
                openFragments(id, LineFragment.instantiate("live"), LineExtraFragment.instantiate("live"));
                break;

            case R.id.line:
                openFragments(id, LineFragment.instantiate("line"), LineExtraFragment.instantiate("line"));
                break;

            case R.id.live_announcement:
                openFragments(id, new AnnouncementFragment(), BlankFragment.instantiate(true));
                break;

            case R.id.toto:
                openFragments(id, new TotoFragment(), new TotoHeaderFragment());
                break;

            case R.id.results:
                openFragments(id, new ResultsFragment(), BlankFragment.instantiate(true));
                break;

            case R.id.info:
                openFragments(id, new InfoMainFragment(), BlankFragment.instantiate(true));
                break;

            case R.id.header:
                if (MeldalorApplication.getAuthManager().getAuth() == null) {
                    showSignInForm();
                } else {
                    openFragments(id, new ClientOperationsFragment(), new ProfileExtraFragment());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Replaces both panes, drops whatever was stacked on the main pane and sizes the panes for the
     * new secondary fragment.
     */
    private void openFragments(@IdRes int menuItem, Fragment mainFragment, Fragment secondaryFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.container, mainFragment)
                .replace(R.id.extra_container, secondaryFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();

        slider.collapse(secondaryFragment instanceof Collapsable ? (Collapsable) secondaryFragment : null);
        expandedNavigatorView.highlightPickedMenuItem(menuItem);
        mainOverlay.hideAll();
        cartFragment.hide();
        slidingFragment.hide();
    }

    /**
     * The cart follows the quotes of the line that is shown, also after the line is restored.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof LineFragment) {
            ((LineFragment) fragment).setLineManagerListener(new LineFragment.LineManagerListener() {
                @Override
                public void onReady(final LineManager lineManager) {
                    // The cart panel's tabs are made by its pager on the next layout pass.
                    mainRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mainRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            cartFragment.setLineManager(lineManager);
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the event in the secondary pane when it is the line's pane.
     */
    public void showRightPane(Event event) {
        Fragment secondary = getSecondaryFragment();
        if (secondary instanceof LineExtraFragment) {
            ((LineExtraFragment) secondary).showEvent(event);
        }
    }

    public Fragment getSecondaryFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.extra_container);
    }

    public MainCartFragment getCartFragment() {
        return cartFragment;
    }

    public SlidingFragment getSlidingFragment() {
        return slidingFragment;
    }

    public OverlayView getMainOverlay() {
        return mainOverlay;
    }

    public CollapsedNavigatorView getCollapsedNavigatorView() {
        return collapsedNavigatorView;
    }

    public CrossFadeSlidingPaneLayout getSlidingPaneLayout() {
        return slidingPaneLayout;
    }

    public SpiceManager getLineSpiceManager() {
        return lineSpiceManager;
    }

    /**
     * The red flavour signs in through its own service, the blue one through the JS agent.
     */
    public SpiceManager getAuthSpiceManager() {
        return DeviceInfoUtils.appTsupisVersion() ? tsupisSpiceManager : jsSpiceManager;
    }

    //region dialogs

    public void showSignInForm() {
        showDialog(new SignInFragment(), false, true);
    }

    public void showSignUpForm() {
        showDialog(new SignUpFragment(), false, true);
    }

    public void showDialog(Fragment fragment) {
        showDialog(fragment, true);
    }

    public void showDialog(Fragment fragment, boolean headerRequired) {
        showDialog(fragment, headerRequired, false);
    }

    /**
     * Stacks the fragment on the dialog that is shown, or opens a dialog with it when none is
     * shown or a new one is asked for.
     */
    public void showDialog(Fragment fragment, boolean headerRequired, boolean newDialog) {
        if (!newDialog && dialog != null && dialog.isAdded()) {
            dialog.update(fragment, headerRequired);
        } else {
            dismissDialog();
            dialog = TabletDialogFragment.instantiate(fragment, headerRequired);
            dialog.show(getSupportFragmentManager(), TabletDialogFragment.class.getSimpleName());
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }

    @Nullable
    public TabletDialogFragment getDialog() {
        return dialog;
    }

    public void showPaymentOperators() {
        new PaymentOperatorsBottomSheet().show(getSupportFragmentManager(), PaymentOperatorsBottomSheet.class.getSimpleName());
    }

    /**
     * Stake entry for one bet: inside the video window during a fullscreen translation, otherwise
     * in the middle of the screen.
     */
    public void showSingleBetKeyboard(Bet bet) {
        if (hasOngoingFullscreenTranslation()) {
            draggableVideo.showSingleBetKeyboard(bet);
            return;
        }

        hideSingleBetKeyboard();
        final SingleBetKeyboard betKeyboard = new SingleBetKeyboard(this, bet);
        betKeyboard.getKeyboard().setNavigationListener(new FlexibleNumericKeyboard.Listener() {
            @Override
            public void onKeyboardShow() {
            }

            @Override
            public void onKeyboardDismiss() {
                hideSingleBetKeyboard();
            }

            @Override
            public void onKeyboardSubmit() {
                betKeyboard.submit(betPlacerUI);
                hideSingleBetKeyboard();
            }
        });

        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                UiUtil.dpToPx(280, this), CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        coordinator.addView(betKeyboard, params);
        keyboard = betKeyboard;
    }

    private void hideSingleBetKeyboard() {
        if (keyboard != null) {
            coordinator.removeView(keyboard);
            keyboard = null;
        }
    }

    //endregion

    //region translation window

    /**
     * Moves the translation into the video window; with fullscreen it plays only there.
     */
    public void detachTranslation(TranslationFragment fragment, boolean fullscreen) {
        draggableVideo.setVisibility(View.VISIBLE);
        draggableVideo.attachTranslationFragment(getSupportFragmentManager(), fragment, fullscreen);
        videoDetached = true;
    }

    /**
     * The translation goes back to its event pane, which starts it there.
     */
    public void attachTranslation() {
        stopDetachedTranslation();
    }

    /**
     * Closes the video window; the event pane resumes its translation when asked to.
     */
    public void closeTranslation(boolean resumeInEventPane) {
        stopDetachedTranslation();

        Fragment secondary = getSecondaryFragment();
        if (secondary instanceof LineExtraFragment) {
            ((LineExtraFragment) secondary).onDetachedTranslationClose(resumeInEventPane);
        }
    }

    private void stopDetachedTranslation() {
        draggableVideo.stopTranslation(getSupportFragmentManager());
        draggableVideo.setVisibility(View.GONE);
        videoDetached = false;
    }

    public boolean isVideoDetached() {
        return videoDetached;
    }

    public boolean hasOngoingFullscreenTranslation() {
        return videoDetached && draggableVideo.isFullscreen();
    }

    //endregion

    //region RadioListener: the radio bar of the secondary pane plays the broadcast

    @Nullable
    private RadioBar getRadioBar() {
        Fragment secondary = getSecondaryFragment();
        return secondary instanceof RadioFragment ? ((RadioFragment) secondary).getRadioBar() : null;
    }

    @Override
    public void startRadio(Event event, String langExpression) {
        if (getRadioBar() != null) {
            getRadioBar().startRadio(event, langExpression);
        }
    }

    @Override
    public void switchRadioBackgroundState() {
        if (getRadioBar() != null) {
            getRadioBar().switchRadioBackgroundState();
        }
    }

    @Override
    public boolean isRadioInBackground() {
        return getRadioBar() != null && getRadioBar().isRadioInBackground();
    }

    @Override
    public Event getRadioEvent() {
        return getRadioBar() == null ? null : getRadioBar().getRadioEvent();
    }

    @Override
    public void releaseRadio() {
        if (getRadioBar() != null) {
            getRadioBar().releaseRadio();
        }
    }

    @Override
    public void setDelayedUnbind(boolean delayedUnbind) {
        if (getRadioBar() != null) {
            getRadioBar().setDelayedUnbind(delayedUnbind);
        }
    }

    @Override
    public int getAudioSessionId() {
        return getRadioBar() == null ? 0 : getRadioBar().getAudioSessionId();
    }

    //endregion
}

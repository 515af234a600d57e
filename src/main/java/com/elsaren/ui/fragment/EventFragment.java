/*
 * Shows one event's quotes in a list under a collapsing header and polls the server for fresh
 * quotes while the fragment is visible. setUserVisibleHint calls connect or disconnect. connect
 * sends a QuotesRequest, and a good answer goes through ScreenStateManager.showQuotes to updateUI,
 * which refreshes the header fragments, list and toolbar; startUpdating then arms a timer whose
 * finish sends the next request. The connected flag gates this loop, since makeRequest and the
 * listener act only while it is true. Quote taps arrive by EventBus and become cart changes or
 * bets placed through OrdinarBetPlacer, and coupon sales run as an RxJava chain in sellCoupon.
 */
package com.elsaren.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Quote;
import com.elsaren.model.line.Subcategory;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.model.response.TranslationUrlResponse;
import com.elsaren.network.listener.BaseErrorReturningRequestListener;
import com.elsaren.network.listener.BaseJsAgentRequestListener;
import com.elsaren.network.request.GetTranslationUrlRequest;
import com.elsaren.network.request.QuotesRequest;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.TranslationCallback;
import com.elsaren.ui.activity.helper.Named;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.adapter.QuotesAdapter;
import com.elsaren.ui.adapter.helper.BetComposer;
import com.elsaren.ui.fragment.helper.QuotesMenuHelper;
import com.elsaren.ui.fragment.quotes.QuotesEventBackgroundFragment;
import com.elsaren.ui.fragment.quotes.QuotesEventForegroundFragment;
import com.elsaren.ui.fragment.quotes.QuotesHeaderContainer;
import com.elsaren.ui.fragment.quotes.QuotesSubscriptionPlaceholderFragment;
import com.elsaren.ui.view.BetProgressDialog;
import com.elsaren.ui.view.BetSettingsViewHolder;
import com.elsaren.ui.view.CartButtonFlat;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.ui.view.coupon_sell.EventCouponSellListView;
import com.elsaren.ui.view.helper.FabScrollListener;
import com.elsaren.ui.view.recyclerview.ReadyBetView;
import com.elsaren.util.ActionBarManager;
import com.elsaren.util.AutobetService;
import com.elsaren.util.Constants;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.FadeAnimator;
import com.elsaren.util.SubscriptionManager;
import com.elsaren.util.UiUtil;
import com.elsaren.util.bet_placer.BetPlacer;
import com.elsaren.util.listeners.Callback;
import com.elsaren.util.listeners.MatchCenterCallback;
import com.elsaren.util.listeners.coupon_sell.CouponSellCallback;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.meldalor.sdk.CouponSellHandle;
import com.meldalor.sdk.HistoryManager;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.features.coupon_sell.response.CouponSellResponse;
import com.meldalor.sdk.helper.CouponSellMessageConsumer;
import com.meldalor.sdk.helper.ErrorConsumer;
import com.meldalor.sdk.history.model.ExtendedCouponInfo;
import com.github.clans.fab.FloatingActionButton;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The implemented interfaces let the header fragments, the list adapter, the history manager and
 * the coupon sell view call back into this fragment. Most of these callbacks use the animators and
 * helpers built in onCreateView, so they expect the view to exist.
 */
public class EventFragment extends BaseSpiceFragment implements TranslationCallback, MatchCenterCallback, QuotesHeaderContainer, BetComposer, Named, HistoryManager.EventWatcher, CouponSellCallback {

    /**
     * Wait before header parts fade out when setTranslationMode turns translation on for a
     * logged-in user with a provider other than 5.
     */
    private static final int DELAY_PAGE_SELECTED = 100; //ms
    /**
     * How long the header parts stay up after a tap on the video frame before fading again, if
     * translation is still on.
     */
    private static final int DELAY_FRAME_TOUCHED = 4000; //ms

    /**
     * Read from the arguments in onCreateView. The value "live_line" in lineType marks a live
     * line, which picks the live refresh default and the "Live" analytics value.
     */
    private String lineType;
    private Event event;
    private LineAdapter.Type eventType;
    /**
     * Latest quotes answer. It starts empty or restored from saved state and is replaced at the
     * end of updateUI. composeBet looks up subcategories in it, and getName prefers its event.
     */
    private QuotesResponse response;

    /**
     * Each animator looks up its view at call time, returning null while the owning fragment does
     * not exist, so they can be built before the fragments they fade.
     */
    private FadeAnimator highlightsAnimator;
    private FadeAnimator foregroundFadeAnimator;
    private FadeAnimator cartFadeAnimator;

    /**
     * Portrait builds the background and placeholder fragments, landscape builds only the
     * translation fragment, and both build the foreground fragment; see prepareHeader.
     */
    private ScreenStateManager screenStateManager;
    private QuotesSubscriptionPlaceholderFragment placeholderFragment;
    private QuotesEventForegroundFragment foregroundFragment;
    private QuotesEventBackgroundFragment backgroundFragment;
    private TranslationFragment translationFragment;

    /**
     * One of the FROM_ constants, or -1 when the arguments carry no source; used only by logEvent.
     */
    @Source
    private int source;

    public static final int FROM_EVENTS = 0;
    public static final int FROM_ANNOUNCEMENT = 1;
    public static final int FROM_RESULTS = 2;
    public static final int FROM_SUBSCRIPTIONS = 3;
    public static final int FROM_NOTIFICATION = 4;


    /**
     * Shared by every OrdinarBetPlacer made here; the placers show it while a bet is in progress
     * and hide it on each outcome.
     */
    private ProgressDialog progressDialog;
    /**
     * The coupon sale on its way and its dialog; both are dropped when the fragment is destroyed,
     * since the answer would come to a fragment without an activity.
     */
    @Nullable
    private Disposable sale;
    @Nullable
    private ProgressDialog saleDialog;

    private QuotesAdapter adapter;
    private QuotesMenuHelper menuHelper;
    private FabScrollListener fabScrollListener;

    /**
     * True between connect and disconnect. It gates quote requests, quote taps and orientation
     * changes.
     */
    private boolean connected;
    /**
     * Set when the view is created and cleared by the first updateUI, so the first answer always
     * expands the default subcategories.
     */
    private boolean pendingForUpdate;
    /**
     * When true, the next updateUI asks the background fragment to rebuild its pager, then clears
     * it. Match center URLs that arrive before the background fragment exists set it again.
     */
    private boolean shouldUpdatePager;
    /**
     * Both modes blank the toolbar title and keep header parts hidden. translationMode starts from
     * the orientation in prepareHeader and later follows setTranslationMode.
     */
    private boolean matchCenterMode;
    private boolean translationMode;

    /**
     * Sets up the quotes list and expands its subcategories; the flag below is set while
     * subcategories are expanded programmatically, so those expansions are not taken as clicks
     */
    private FilterSwitcherHelper switcherHelper;
    private boolean isCategoriesExpandingRightNow = false;

    /**
     * Timer until the next poll. It is replaced on every successful answer and cancelled on
     * disconnect and when the view is destroyed.
     */
    private CountDownTimer updateTimer;


    /**
     * Match center URLs from their own request, copied into every later answer by updateUI. The
     * retrieved flag stops further requests once a success or a failure has come back.
     */
    private List<String> matchCenterUrls;
    private boolean matchCenterUrlsRetrieved;

    /**
     * Supplied by the host through setFloatingActionButton. A scroll listener for it is attached
     * only when both it and the list exist.
     */
    private FloatingActionButton floatingActionButton;


    /**
     * Reports coupon sell conditions for the watched event to onCouponSellConditionsUpdated.
     * updateNow is called after each poll, each placed bet and each denied sale.
     */
    private final HistoryManager historyManager = new HistoryManager(MeldalorApplication.getProvider());
    private String couponSellVersion;
    private String historyVersion;

    /**
     * Optional bindings: each stays null when the layout lacks that id.
     */
    @Bind(R.id.quotes_list)
    @Nullable
    RecyclerView recyclerView;

    @Bind(R.id.readyBetView)
    @Nullable
    ReadyBetView readyBetView;

    @Bind(R.id.cart_button)
    @Nullable
    CartButtonFlat cartButton;

    @Bind(R.id.error_text)
    @Nullable
    TextView errorText;

    @Bind(R.id.countdown_toolbar)
    @Nullable
    CountdownToolbar countdownToolbar;

    @Bind(R.id.coupon_sell_container)
    @Nullable
    EventCouponSellListView couponSellView;


    /**
     * Packs the arguments under the keys that onCreateView reads back. The keys must match there,
     * or the fields come back null and source falls back to -1.
     */
    public static EventFragment create(String lineType, Event event, LineAdapter.Type type, @Source int source) {
        final Bundle args = new Bundle();
        args.putString("LineType", lineType);
        args.putSerializable("Event", event);
        args.putSerializable("EventType", type);
        args.putInt("Source", source);
        final EventFragment fragment = new EventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns connected, so orientation is managed only while this fragment is the visible one.
     */
    @Override
    public boolean requiresScreenOrientationCheck() {
        return connected;
    }

    /**
     * Portrait is forced unless there is an event, translation mode is on and the event has a
     * video translation. For example, translation mode for an event whose isVideoTranslation is
     * false still locks portrait.
     */
    @Override
    public boolean lockedInPortraitMode() {
        return event == null || !isTranslationMode() || !event.isVideoTranslation();
    }

    @Override
    public boolean requiresCollapsingHeader() {
        return true;
    }

    /**
     * Toolbar colour follows the event's sport kind, with the base colour used before the event is
     * known.
     */
    @Override
    public int getToolbarColor() {
        return event == null ? super.getToolbarColor() : UiUtil.getColorResId(event.getSportKind());
    }

    /**
     * Order matters here. ButterKnife binds the views first. The response is set before
     * FilterSwitcherHelper builds the adapter around it and before prepareHeader may hand it to
     * the translation fragment. The arguments are read before prepareHeader builds child fragments
     * from them. ScreenStateManager comes after prepareHeader because showLoadingScreen uses the
     * animators made there. menuHelper does not exist yet at that point, which is why the state
     * manager checks it for null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_event, null);
        ButterKnife.bind(this, view);

        // A saved answer lets onStart show the last quotes at once instead of the loading screen.
        if (savedInstanceState != null) {
            response = (QuotesResponse) savedInstanceState.getSerializable("QuotesResponse");
        } else {
            response = new QuotesResponse();
        }

        lineType = getArguments().getString("LineType");
        event = (Event) getArguments().getSerializable("Event");
        eventType = (LineAdapter.Type) getArguments().getSerializable("EventType");
        // -1 when no source was passed; logEvent then sends no categorised Flurry event.
        source = getArguments().getInt("Source", -1);


        // The one progress dialog that all bet placers here show and hide.
        progressDialog = new BetProgressDialog(getActivity());

        // init needs the bound list and the response set above, and it leaves adapter null when
        // the list is missing.
        switcherHelper = new FilterSwitcherHelper();
        switcherHelper.init();
        prepareHeader();

        screenStateManager = new ScreenStateManager();
        screenStateManager.showLoadingScreen();

        // Together these make the first answer expand subcategories and rebuild the background
        // pager.
        pendingForUpdate = true;
        shouldUpdatePager = true;

        // Covers connect having run before the view existed. connect sets the flag but skips the
        // toolbar, request and scroll listener without a view, so they are set up here. The posted
        // runnable runs later; if the fragment is no longer connected or has no list, it calls
        // connect instead.
        if (connected) {
            setupToolbar();
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (connected && recyclerView != null) {
                        fabScrollListener = new FabScrollListener(
                                recyclerView.getContext(),
                                floatingActionButton,
                                (LinearLayoutManager) recyclerView.getLayoutManager());
                        recyclerView.addOnScrollListener(fabScrollListener);
                    } else {
                        connect();
                    }
                }
            });
        }

        menuHelper = new QuotesMenuHelper(getActivity(), true, true) {
            @Override
            protected int getFastBetOnColor() {
                return android.R.color.white;
            }
        };
        setHasOptionsMenu(true);

        // Resolves to the SessionInfo overload, so this sets the cart counter right away without
        // going through EventBus.
        onEvent(new SessionLoginResponse());

        if (readyBetView != null) {
            // Tap-and-bet from the ready bet view. The callback is handed to the ready bet helper.
            // When it runs, it composes a bet from the tapped quote, marks it as a ready bet and
            // places it for the chosen amount with a placer built with isReadyBet true.
            readyBetView.setBetObservableCallback((quote, amount) -> {
                FlurryAgent.logEvent("Tap\'n\'Bet Placed");
                MeldalorApplication.getReadyBetHelper().makeDalayedBet(new Callback() {
                    @Override
                    public void onCallback() {
                        Bet bet = composeBet(quote);
                        bet.isReadyBet = true;
                        new OrdinarBetPlacer(getActivity(),
                                true,
                                jsSpiceManager,
                                meldalorSpiceManager,
                                getAuthSpiceManager())
                                .placeBet(new Coupon(amount, bet), "Event", getFlurryBetEvent(), getFlurryBetParams());
                    }
                }, getActivity(), getFragmentManager());
            });
        }

        // Sell attempts from the coupon sell list come back to onSellAttempt.
        if (couponSellView != null) {
            couponSellView.setSellCallback(this);
        }

        // setEvent registers again when the fragment switches to another event id.
        historyManager.registerEventWatcher(event.getId(), this);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Visibility drives polling: visible connects and hidden disconnects. Repeated calls with the
     * same value do nothing, because connect and disconnect check the connected flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            connect();
        } else {
            disconnect();
        }
    }

    /**
     * Uses the latest answer's event once it has a non-zero id, otherwise the argument event. The
     * title is empty in a non-radio translation or in match center mode, the Match string for an
     * event with parent id 0, and otherwise the score and name. For example, score "1:0" and name
     * "Extra time" give "1:0 Extra time".
     */
    @Override
    public String getName() {
        Event event = response.getEvent() != null && response.getEvent().getId() != 0 ? response.getEvent() : this.event;
        return event == null ? "" : isTranslationMode() && !event.getTranslationInfo().isRadio() ?
                "" : matchCenterMode ? "" : event.getParentId() == 0 ? getString(R.string.string_Match) : (TextUtils.isEmpty(event.getScore()) ? "" : event.getScore()) + " " + event.getName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets a recreated view show these quotes before its first request returns.
        outState.putSerializable("QuotesResponse", response);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's quotes menu, even if other items were added
        // before.
        menu.clear();
        inflater.inflate(R.menu.quotes, menu);
        menuHelper.setMenuItem(menu.findItem(R.id.bet_settings));
        menuHelper.update();
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void setFloatingActionButton(final FloatingActionButton floatingActionButton) {
        this.floatingActionButton = floatingActionButton;
    }

    /**
     * Does nothing when already connected. With an activity present it sets the requested
     * orientation from lockedInPortraitMode; because requiresScreenOrientationCheck returns the
     * flag just set, that check passes here. The toolbar, first request and scroll listener need
     * the view, so before onCreateView they are skipped and done there instead. Registering on
     * EventBus last means quote taps and cart updates reach this fragment only while connected.
     */
    public void connect() {
        if (!connected) {
            connected = true;
            if (getActivity() != null && requiresScreenOrientationCheck()) {
                if (lockedInPortraitMode()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
            if (getView() != null) {
                setupToolbar();
                // Uses the current event's id; setEvent replaces the event.
                makeRequest(new QuotesRequest(lineType, event.getId()));
                if (floatingActionButton != null && recyclerView != null) {
                    fabScrollListener = new FabScrollListener(
                            recyclerView.getContext(),
                            floatingActionButton,
                            (LinearLayoutManager) recyclerView.getLayoutManager());
                    recyclerView.addOnScrollListener(fabScrollListener);
                }
            }
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Undoes connect. It unregisters from EventBus, stops translations and the poll timer, returns
     * the background pager to its first page and removes the scroll listener. The loading screen
     * is shown one second later through a post on the view, so the next connect starts from
     * loading.
     */
    public void disconnect() {
        if (connected) {
            connected = false;
            EventBus.getDefault().unregister(this);
            stopTranslation();
            if (updateTimer != null) {
                updateTimer.cancel();
            }
            if (backgroundFragment != null) {
                backgroundFragment.revertToFirstPage();
            }
            if (getView() != null) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (screenStateManager != null) {
                            screenStateManager.showLoadingScreen();
                        }
                    }
                }, TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS));
            }

            if (fabScrollListener != null && recyclerView != null) {
                recyclerView.removeOnScrollListener(fabScrollListener);
            }
        }
    }

    /**
     * Switches to another event. It stops the background translation, pushes the event to both
     * header fragments, resets the answer to an empty one, shows loading and requests quotes.
     * makeRequest drops that request unless connected.
     */
    public void setEvent(Event event) {
        this.event = event;
        if (backgroundFragment != null) {
            backgroundFragment.stopTranslation();
            backgroundFragment.update(event);
        }
        if (foregroundFragment != null) {
            foregroundFragment.update(lineType, event, true);
        }
        response = new QuotesResponse();
        screenStateManager.showLoadingScreen();
        makeRequest(new QuotesRequest(lineType, event.getId()));
        historyManager.registerEventWatcher(event.getId(), this);
    }

    public Event getEvent() {
        return event;
    }

    @Nullable
    public CountdownToolbar getCountdownToolbar() {
        return countdownToolbar;
    }

    /**
     * Touches reach the subscription placeholder only while the background pager is on its first
     * page or the placeholder reports itself decomposed. Both fragments must exist, so this does
     * nothing when the header was built in landscape.
     */
    @SuppressWarnings("unused")
    public void processTouchEvent(MotionEvent event) {
        if (backgroundFragment != null && placeholderFragment != null && (backgroundFragment.getCurrentPage() <= 0 || placeholderFragment.isDecomposed())) {
            placeholderFragment.processTouchEvent(event, backgroundFragment.getView());
        }
    }

    /**
     * Builds the header for this view. The orientation at creation picks the layout. Portrait gets
     * the background and placeholder fragments and clears keep-screen-on and fullscreen. Landscape
     * starts in translation mode, with a keep-awake, fullscreen translation fragment fed the
     * current answer and no shared foreground.
     */
    private void prepareHeader() {
        foregroundFadeAnimator = new FadeAnimator() {
            @Override
            public View getFadingView() {
                return foregroundFragment == null ? null : foregroundFragment.getView();
            }
        };

        cartFadeAnimator = new FadeAnimator() {
            @Override
            public View getFadingView() {
                return cartButton;
            }
        };

        highlightsAnimator = new FadeAnimator() {
            @Override
            public View getFadingView() {
                return backgroundFragment == null ? null : backgroundFragment.getHighlightsView();
            }
        };

        // Built in both orientations and hosted by the collapsing toolbar in the child fragment
        // manager.
        foregroundFragment = QuotesEventForegroundFragment.forEvent(lineType, event);
        final ActionBarManager actionBarManager = new ActionBarManager(getActivity());

        countdownToolbar.getToolbar().setTitleTextColor(Color.WHITE);
        countdownToolbar.setBackgroundResource(android.R.color.transparent);
        countdownToolbar.showIndicators();
        countdownToolbar.setStatusBarFillerShown(true);
        countdownToolbar.setCollapsingFragment(getChildFragmentManager(), foregroundFragment, true);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            translationMode = false;
            backgroundFragment = QuotesEventBackgroundFragment.forEvent(lineType, event, eventType);
            countdownToolbar.setNavigationItem(R.drawable.ic_arrow_back_light);
            countdownToolbar.setSharedBackground(getChildFragmentManager(), backgroundFragment, actionBarManager);
            // Posted so the indicators are added after this setup pass, when the background
            // fragment's views are read.
            countdownToolbar.post(new Runnable() {
                @Override
                public void run() {
                    countdownToolbar.addExtraCompetitionIndicator(backgroundFragment.getProgressTransparencyView());
                    countdownToolbar.addExtraCompetitionIndicator(backgroundFragment.getProgressCompetitionIndicatorView());
                }
            });
            placeholderFragment = QuotesSubscriptionPlaceholderFragment.forEvent(lineType, event, eventType);
            getChildFragmentManager().beginTransaction().replace(R.id.subscription_area, placeholderFragment).commit();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            translationMode = true;
            // Receives the current answer, which may have been restored from saved state.
            translationFragment = TranslationFragment.forEvent(event, response);
            countdownToolbar.setNavigationItem(null);
            countdownToolbar.setSharedBackground(getChildFragmentManager(), translationFragment, actionBarManager);
            countdownToolbar.removeSharedForeground(getChildFragmentManager());
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Makes the countdown toolbar the activity's action bar and titles it. Inside EventsActivity
     * it also links the drawer and the back-arrow state. The cast requires an AppCompatActivity
     * host.
     */
    private void setupToolbar() {
        countdownToolbar.setAsSupportActionBar((AppCompatActivity) getActivity());
        countdownToolbar.setTitle(getName());

        if (getActivity() instanceof EventsActivity) {
            ((EventsActivity) getActivity()).setupDrawer(countdownToolbar);
            ((EventsActivity) getActivity()).setActionBarArrowDependingOnFragmentsBackStack(countdownToolbar);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cached quotes, for example restored from saved state, are shown at once; with none, the
        // loading screen stays.
        if (response.getQuotes().isEmpty()) {
            screenStateManager.showLoadingScreen();
        } else {
            screenStateManager.showQuotes(response);
        }
        menuHelper.update();
        // Dropped by makeRequest while not connected.
        makeRequest(new QuotesRequest(lineType, event.getId()));

        historyManager.updateNow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts the cart, since it can change while this screen is not in front.
        onEvent(new SessionLoginResponse());
        logEvent();
    }

    /**
     * Maps source to a label for the Flurry event. An unknown source such as -1 sends no Flurry
     * event, while the last log always records the raw number, for example "3" for
     * FROM_SUBSCRIPTIONS.
     */
    private void logEvent() {
        Map<String, String> params = new HashMap<>();
        switch (source) {
            case FROM_ANNOUNCEMENT:
                params.put("Source", "Live Announcement");
                break;
            case FROM_EVENTS:
                params.put("Source", "From events");
                break;
            case FROM_RESULTS:
                params.put("Source", "Results");
                break;
            case FROM_SUBSCRIPTIONS:
                params.put("Source", "Subscriptions");
                break;
            case FROM_NOTIFICATION:
                params.put("Source", "Push");
                break;
        }

        if (params.containsKey("Source")) {
            FlurryAgent.logEvent("Event", params);
        }

        DeviceInfoUtils.amplitudeLog("Event", "From", Integer.toString(source));

    }

    @Override
    public void onStop() {
        // Clears the competition indicators and progress set by prepareHeader and updateUI, and
        // stops translations so nothing keeps playing behind other screens.
        countdownToolbar.removeExtraCompetitionIndicators();
        countdownToolbar.resetCompetitionProgress();
        stopTranslation();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The timer's ticks and finish touch the toolbar and send requests, so polling ends with
        // the view.
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The fragment can be destroyed while still connected and registered, so it is
        // unregistered here too.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (sale != null) {
            sale.dispose();
        }
        if (saleDialog != null && saleDialog.isShowing()) {
            saleDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Only a QuotesRequest is sent, and only while connected; any other request is silently
     * dropped. The toolbar shows indeterminate progress until updateUI clears it. Each call makes
     * a new listener holding the request, so retry can resend it.
     */
    public void makeRequest(SpiceRequest request) {
        if (connected && request instanceof QuotesRequest) {
            countdownToolbar.setIndeterminate(true);
            lineSpiceManager.execute(request, null, -1L, new QuotesRequestListener((QuotesRequest) request));
        }
    }

    /**
     * EventBus finds handlers by the onEvent name and parameter type. This one refreshes the menu
     * after bet settings change.
     */
    public void onEvent(BetSettingsViewHolder settings) {
        menuHelper.update();
    }

    /**
     * Sets the cart counter to the sum of both carts, for example 2 ordinary bets and 1 autobet
     * show 3. A login answer carrying session info also refreshes a background header that has a
     * view, with the latest answer's event or else the argument event.
     */
    public void onEvent(SessionInfo response) {
        if (cartButton != null) {
            cartButton.setCounter(MeldalorApplication.getCart().getBets().size() + MeldalorApplication.getAutobetCart().getBets().size() );
        }
        if (backgroundFragment != null && backgroundFragment.getView() != null) {
            if (response instanceof SessionLoginResponse && ((SessionLoginResponse) response).isSessionInfo()) {
                backgroundFragment.update(this.response == null ? event : this.response.getEvent());
            }
        }
    }

    /**
     * Autobet cart changes reuse the session handler only to recount the cart.
     */
    public void onEvent(AutobetService.CartUpdatedEvent event) {
        onEvent(new SessionLoginResponse());
    }

    /**
     * Quote actions from the list, handled only while connected. Id 0 places a bet. With fast bet
     * on, a user without auth goes to LineActivity with the bet and AuthRequest set (request code
     * 23), and a user with auth bets the fast-bet sum at once. With fast bet off, the bet screen
     * opens. Id 1 adds or replaces the bet in the cart, and id 2 deletes it.
     */
    public void onEvent(Quote.Message message) {
        if (connected) {
            Bet bet = composeBet(message.getQuote());
            switch (message.getId()) {
                case 0: {
                    BetChangeSettings settings = MeldalorApplication.getAuthManager().getBetChangeSettings();
                    if (settings.isFastBet()) {
                        if (MeldalorApplication.getAuthManager().getAuth() == null) {
                            Intent intent = new Intent(getActivity(), LineActivity.class);
                            intent.putExtra("Bet", bet);
                            intent.putExtra("AuthRequest", true);
                            FlurryAgent.logEvent("Auth Bet");
                            startActivityForResult(intent, 23);
                        } else {
                            placeFastBet(bet);
                        }
                    } else {
                        // Read before the translation is stopped, then passed to the bet screen as
                        // its orientation lock flag.
                        boolean lockAutoOrientation = isTranslationMode();
                        stopTranslation();
                        BetActivity.startForBet(getActivity(), bet, bet.getQuote(), true, lockAutoOrientation);
                    }
                    break;
                }
                case 1: {
                    // ADDED and REPLACED each show their toast; only ADDED posts a
                    // SessionLoginResponse so registered screens recount their carts, and any
                    // other result shows nothing.
                    switch (MeldalorApplication.getCart().updateBet(bet)) {
                        case ADDED:
                            Toast.makeText(getActivity(), R.string.string_AddedToBasket, Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new SessionLoginResponse());
                            break;
                        case REPLACED:
                            Toast.makeText(getActivity(), R.string.string_UpdatedInBasket, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            //ignore
                    }
                    break;
                }
                case 2: {
                    MeldalorApplication.getCart().deleteBet(bet);
                    Toast.makeText(getActivity(), R.string.string_AddedToBasket, Toast.LENGTH_SHORT).show();
                    // Posting makes every registered screen, this one included, recount its cart.
                    EventBus.getDefault().post(new SessionLoginResponse());
                    break;
                }
            }
        }
    }

    /**
     * Runs the subscription action with this fragment's activity and spice managers.
     */
    public void onEvent(SubscriptionManager.UserActionEvent e) {
        e.execute(getActivity(), meldalorSpiceManager, getAuthSpiceManager());
    }

    /**
     * Bets the fast-bet sum from the user's settings on a single-bet coupon, with isReadyBet false
     * so success is logged as an ordinary bet.
     */
    public void placeFastBet(Bet bet) {
        double sum = MeldalorApplication.getAuthManager().getBetChangeSettings().getFastBetSum();
        new OrdinarBetPlacer(getActivity(), false, jsSpiceManager, meldalorSpiceManager, getAuthSpiceManager())
                .placeBet(new Coupon(sum, bet), "Event", getFlurryBetEvent(), getFlurryBetParams());
    }

    /**
     * Restarts the poll timer with the server's update period in milliseconds; 0 falls back to the
     * live or line default chosen by lineType. Cancelling first keeps a single timer running.
     */
    private void startUpdating(long update) {
        if (updateTimer != null) {
            updateTimer.cancel();
        }

        if (update == 0) {
            if ("live_line".equals(lineType)) {
                update = Constants.UPD_LIVE_DEFAULT;
            } else {
                update = Constants.UPD_LINE_DEFAULT;
            }
        }

        updateTimer = new UpdateCountDownTimer(update);
        updateTimer.start();
    }

    /**
     * Applies an answer to every part of the screen. Stored match center URLs are copied into each
     * new answer because they come from a separate request. this.response still holds the previous
     * answer while the expansion check runs and is replaced only at the end.
     */
    private void updateUI(QuotesResponse response) {
        if (matchCenterUrls != null) {
            response.getTranslationInfo().getMatchCenterInfo().setUrls(matchCenterUrls);
        }
        if (placeholderFragment != null) {
            placeholderFragment.update(response);
        }
        if (foregroundFragment != null) {
            foregroundFragment.update(response);
        }
        if (backgroundFragment != null) {
            // The pager rebuild is requested once, then cleared until match center URLs set it
            // again.
            backgroundFragment.update(response.getEvent(), shouldUpdatePager);
            shouldUpdatePager = false;
        }
        if (translationFragment != null) {
            translationFragment.update(response);
            if (foregroundFragment != null) {
                foregroundFadeAnimator.hide();
            }
        }
        if (adapter != null) {
            adapter.update(response);
            // Expands the default subcategories on the first answer, when there was no earlier
            // answer or it had event id 0, or when the list has at most one group.
            if (pendingForUpdate
                    || this.response == null
                    || this.response.getEventId() == 0
                    || adapter.getGroupCount() <= 1) {
                switcherHelper.expandQuotesSubcategories();
            }
        }
        // Competition progress is shown only for sport kinds 1 and 2 with a positive timer. Kind 1
        // divides by 5400 s and kind 2 by 3600 s, so 2700 s gives 0.5 for kind 1 and 0.75 for kind
        // 2. Highlights appear only outside translation mode. Any other answer resets the progress
        // and hides the highlights.
        if (response.getEventTimerSeconds() != null && response.getEventTimerSeconds() > 0 && (response.getSportKind() == 1 || response.getSportKind() == 2)) {
            float progress;
            if (response.getSportKind() == 1) {
                progress = (response.getEventTimerSeconds()) / (90.0f * 60);
                countdownToolbar.setCompetitionProgress(progress);
            } else if (response.getSportKind() == 2) {
                progress = (response.getEventTimerSeconds()) / (60.0f * 60);
                countdownToolbar.setCompetitionProgress(progress);
            }
            if (!translationMode) {
                highlightsAnimator.show();
            }
        } else {
            countdownToolbar.resetCompetitionProgress();
            highlightsAnimator.hide();
        }
        // Ends the indeterminate state started by makeRequest.
        countdownToolbar.setIndeterminate(false);

        // Cleared only after the expansion check above has used it.
        pendingForUpdate = false;
        this.response = response;

        // Opens the ready bet view on the same subcategories the list expands by default.
        if (readyBetView != null) {
            readyBetView.initByCategories(adapter.getSubcategoryIdsToExpand());
        }
    }

    /**
     * Opens LineActivity on the cart drawer item. The translation is stopped first so it does not
     * keep playing behind the cart.
     */
    @Nullable
    @OnClick(R.id.cart_button)
    public void onCartClick() {
        Intent intent = new Intent(getActivity(), LineActivity.class);
        intent.putExtra("DrawerItemClicked", R.id.cart);
        intent.putExtra("Source", 1);
        stopTranslation();
        startActivity(intent);
    }

    /**
     * With translation on, provider 5 or no auth makes only the foreground fade out; otherwise
     * highlights, foreground and cart fade after 100 ms. With translation off, shouldShow brings
     * the three back (highlights only for a non-zero provider), and otherwise they hide instantly.
     * Rotation and keep-screen-on are allowed only during a translation whose provider is not 5.
     * Orientation is changed only while connected.
     */
    @Override
    public void setTranslationMode(boolean translationMode, int provider, boolean shouldShow) {
        this.translationMode = translationMode;
        if (translationMode) {
            if (provider == 5 || MeldalorApplication.getAuthManager().getAuth() == null) {
                foregroundFadeAnimator.hide();
            }
            else {
                highlightsAnimator.hideWithDelay(DELAY_PAGE_SELECTED);
                foregroundFadeAnimator.hideWithDelay(DELAY_PAGE_SELECTED);
                cartFadeAnimator.hideWithDelay(DELAY_PAGE_SELECTED);
            }
        } else if (shouldShow) {
            if (provider != 0) {
                highlightsAnimator.show();
            }
            foregroundFadeAnimator.show();
            cartFadeAnimator.show();
        } else {
            highlightsAnimator.hideInstantly();
            foregroundFadeAnimator.hideInstantly();
            cartFadeAnimator.hideInstantly();
        }
        if (placeholderFragment != null) {
            placeholderFragment.setTranslationMode(translationMode);
        }

        if(requiresScreenOrientationCheck()) {
            getActivity().setRequestedOrientation(translationMode && provider != 5 ? ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (translationMode && provider != 5) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public boolean isTranslationMode() {
        return translationMode;
    }

    /**
     * A tap on the video brings the header parts back. Each show callback schedules a hide 4000 ms
     * later if translation is still on, so the controls disappear again by themselves.
     */
    @Override
    public void onVideoFrameTouch() {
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
        cartFadeAnimator.show(new Runnable() {
            @Override
            public void run() {
                if (translationMode) {
                    cartFadeAnimator.hideWithDelay(DELAY_FRAME_TOUCHED);
                }
            }
        });
    }

    /**
     * Match center takes over the header: the menu is hidden and the title and back arrow are
     * cleared until onMatchCenterHidden.
     */
    @Override
    public void onMatchCenterShown() {
        matchCenterMode = true;
        menuHelper.hide();
        countdownToolbar.setTitle("");
        countdownToolbar.setNavigationItem(null);
    }

    @Override
    public void onMatchCenterHidden() {
        matchCenterMode = false;
        menuHelper.show();
        // The title returns only outside translation mode, where getName would not be blank.
        if (!isTranslationMode()) {
            countdownToolbar.setTitle(getName());
        }
        countdownToolbar.setNavigationItem(R.drawable.ic_arrow_back_light);
    }

    @Override
    public View getForegroundView() {
        return foregroundFragment.getView();
    }

    @Override
    public View getBackgroundView() {
        return backgroundFragment.getView();
    }

    /**
     * Stops whichever translation exists: the background fragment's in portrait or the translation
     * fragment's in landscape.
     */
    public void stopTranslation() {
        if (backgroundFragment != null) {
            backgroundFragment.stopTranslation();
        }
        if (translationFragment != null) {
            translationFragment.stop();
        }
    }

    public void showForeground() {
        foregroundFadeAnimator.show();
    }

    public void hideForeground() {
        foregroundFadeAnimator.hide();
    }

    /**
     * Joins the quote with the argument event, the subcategory found by id in the latest answer
     * (null when there is none) and the line type.
     */
    @Override
    public Bet composeBet(Quote quote) {
        return new Bet(event, quote, response == null ? null : response.getSubcategoryById(quote.getSubcategotyId()), lineType);
    }

    /**
     * Bets made during a translation get their own analytics label.
     */
    private String getFlurryBetEvent() {
        return isTranslationMode() ? "Livestream Bet" : "Bet";
    }

    /**
     * Records at bet time whether the line is live, whether fast bet is on and how quote and
     * handicap changes are accepted.
     */
    private Map<String, String> getFlurryBetParams() {
        BetChangeSettings settings = MeldalorApplication.getAuthManager().getBetChangeSettings();
        Map<String, String> params = new HashMap<>();
        params.put("Line Type", "live_line".equals(lineType) ? "Live" : "Line");
        params.put("Quick", String.valueOf(settings.isFastBet()));
        params.put("Quotes change applied", settings.getApplyChangesType().getJsonValue());
        params.put("Hand change applied", String.valueOf(settings.isApplyHandTotalChanges()));

        return params;
    }

    /**
     * Only sell conditions change the view; coupon data updates need no action here.
     */
    @Override
    public void onCouponDataUpdated(long l, List<ExtendedCouponInfo> list) {

    }

    /**
     * Fills the sell list for the watched event and hides it when no sellable coupon remains.
     */
    @Override
    public void onCouponSellConditionsUpdated(long eventId, List<ExtendedCouponInfo> coupons) {
        if (couponSellView != null) {
            couponSellView.update(coupons);
            couponSellView.setVisibility(couponSellView.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation in a non-cancelable dialog. Only Yes starts the sale, with the marker,
     * sum and change mode passed through unchanged.
     */
    @Override
    public void onSellAttempt(final String marker, final double sum, final @CouponSellHandle.Change String change) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.general_Attention)
                .content(R.string.string_CouponSellConfirmation)
                .positiveText(R.string.general_Yes)
                .negativeText(R.string.general_No)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        sellCoupon(marker, sum, change);
                    }
                })
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * Shows a blocking progress dialog, also kept in saleDialog for onDestroy, then sells the
     * whole coupon on an io thread and handles every result on the main thread. The marker must be
     * a decimal number, or Long.parseLong throws. A repeated sale from the price-change dialog
     * replaces the stored subscription.
     */
    private void sellCoupon(final String marker, final double sum, final @CouponSellHandle.Change String change) {
        final ProgressDialog progressDialog = saleDialog = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.general_PleaseWait), true);
        progressDialog.show();

        sale = MeldalorApplication.getProvider().features().couponSell().sellCompletely(Long.parseLong(marker), sum, change)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CouponSellMessageConsumer() {
                    @Override
                    protected void onRegistrationIdReceived(long regId) {

                    }

                    @Override
                    protected void onSuccess(CouponSellResponse response) {
                        // Every result first closes the progress dialog through the consumer's own
                        // onComplete.
                        onComplete();
                        if (couponSellView != null) {
                            // Marks the coupon sold with the sum from the server's answer.
                            couponSellView.markAsSold(marker, response.getSum());
                        }
                        new MaterialDialog.Builder(getActivity())
                                .content(getString(R.string.string_CouponSellSoldFor, CurrencyUtils.format(response.getSum(), MeldalorApplication.getAuthManager().getCurrency())))
                                .positiveText(R.string.general_Ok)
                                .cancelable(false)
                                .build()
                                .show();
                    }

                    @Override
                    protected void onDenied(@CouponSellResponse.DenialReason int reason, final CouponSellResponse response) {
                        onComplete();
                        // Refreshes history so the sell list reflects the denial.
                        historyManager.updateNow();

                        switch (reason) {
                            // Each denial reason gets its own non-cancelable notice; any reason
                            // other than 2, 3 or 4 is shown as an unknown result.
                            case 2: {
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.general_Attention)
                                        .content(R.string.string_CouponSellNotSellablePermanently)
                                        .positiveText(R.string.general_Ok)
                                        .cancelable(false)
                                        .build()
                                        .show();
                                break;
                            }
                            case 3: {
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.general_Attention)
                                        .content(R.string.string_CouponSellNotSellableTemporarily)
                                        .positiveText(R.string.general_Ok)
                                        .cancelable(false)
                                        .build()
                                        .show();
                                break;
                            }
                            case 4: {
                                // This reason carries a new sum. Accepting it starts a fresh sale
                                // at that price with the same marker and change mode.
                                final double newPrice = response.getSum();
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.general_Attention)
                                        .content(getString(R.string.string_CouponSellPriceChanged, CurrencyUtils.format(newPrice, MeldalorApplication.getAuthManager().getCurrency())))
                                        .positiveText(R.string.general_Yes)
                                        .negativeText(R.string.general_No)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@android.support.annotation.NonNull MaterialDialog dialog, @android.support.annotation.NonNull DialogAction which) {
                                                sellCoupon(marker, newPrice, change);
                                            }
                                        })
                                        .cancelable(false)
                                        .build()
                                        .show();
                                break;
                            }
                            default: {
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.general_Attention)
                                        .content(R.string.string_CouponSellResultUnknown)
                                        .positiveText(R.string.general_Ok)
                                        .cancelable(false)
                                        .build()
                                        .show();
                            }
                        }
                    }

                    // Delay and registration notices need no handling; the progress dialog stays
                    // up meanwhile.
                    @Override
                    protected void onDelayBegin(int attemptNumber, long delayMs) {

                    }

                    @Override
                    protected void onDelayInProgress(int attemptNumber, long remainingMs) {

                    }

                    @Override
                    protected void onDelayEnd(int attemptNumber) {

                    }

                    @Override
                    protected void onResultUnknown() {
                        onComplete();
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.general_Attention)
                                .content(R.string.string_CouponSellResultUnknown)
                                .positiveText(R.string.general_Ok)
                                .cancelable(false)
                                .build()
                                .show();
                    }

                    // Dismisses only a showing dialog, so results after a dismissal do not fail.
                    private void onComplete() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, new ErrorConsumer() {
                    // Every failure closes progress and shows the same generic error; response
                    // failures are also logged.
                    @Override
                    public void onResponseFailure(final Throwable error) {
                        onCompleteWithError();
                        DeviceInfoUtils.logException(error);
                    }

                    @Override
                    public void onHostUnavailable(boolean isInternetAvailable) {
                        onCompleteWithError();
                    }

                    private void onCompleteWithError() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.general_Error)
                                .content(R.string.error_CouponSellUnknownError)
                                .positiveText(R.string.general_Ok)
                                .cancelable(false)
                                .build()
                                .show();
                    }
                });
    }

    /**
     * Counts down one poll period in 10 ms ticks to fill the toolbar's refresh bar, then requests
     * quotes and refreshes history. The constructor resets the bar and sets its maximum to the
     * period.
     */
    private class UpdateCountDownTimer extends CountDownTimer {

        private static final int COUNT_DOWN_INTERVAL = 10; // ms

        @SuppressWarnings("SameParameterValue")
        public UpdateCountDownTimer(long millisInFuture) {
            super(millisInFuture, COUNT_DOWN_INTERVAL);
            countdownToolbar.setRefreshProgressMax(millisInFuture);
            countdownToolbar.resetRefreshProgress();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Progress is the elapsed time, for example a 5000 ms period with 3000 ms left gives
            // 2000. Ticks are ignored in landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                long progress = countdownToolbar.getRefreshProgressMax() - millisUntilFinished;
                countdownToolbar.setRefreshProgress(progress);
            }
        }

        @Override
        public void onFinish() {
            // Goes through makeRequest, so the polling loop ends once disconnected.
            makeRequest(new QuotesRequest(lineType, event.getId()));
            historyManager.updateNow();
        }

    }

    /**
     * Receives quotes answers. Success acts only while connected, so an answer arriving after
     * disconnect is dropped. The listener holds its request so retry can resend it.
     */
    private class QuotesRequestListener extends com.elsaren.network.listener.BaseJsAgentRequestListener<QuotesResponse> {

        private QuotesRequest request;

        public QuotesRequestListener(QuotesRequest request) {
            super(EventFragment.this.getActivity(), lineSpiceManager, EventFragment.this.getAuthSpiceManager());
            this.request = request;
        }

        @Override
        public void success(QuotesResponse response) {
            if (connected) {
                screenStateManager.showQuotes(response);
                // Each answer sets the next poll period, and the first few may also fetch match
                // center URLs.
                startUpdating(response.getUpdate());
                requestMatchCenterUrl();
            }
        }

        @Override
        public boolean retry() {
            // Resends through makeRequest, so no retry is sent after disconnect.
            makeRequest(request);
            return true;
        }

        /**
         * Error code 5 removes the event from subscriptions; any other code shows the error
         * screen. Either way a non-cancelable dialog shows the server's message, or a generic one
         * when it is empty, and closes the activity when dismissed.
         */
        @Override
        public boolean handleError(QuotesResponse response) {
            switch (response.getErrorCode()) {
                case 5: {
                    MeldalorApplication.getSubscriptionManager().removeEvent(event);
                    break;
                }
                default:
                    screenStateManager.showErrorScreen(response.getErrorMessage());
                    break;
            }
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.general_Attention))
                    .content(TextUtils.isEmpty(response.getErrorMessage()) ? getString(R.string.error_ServerError) : response.getErrorMessage())
                    .positiveText(getString(R.string.general_Ok))
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getActivity().finish();
                        }
                    })
                    .cancelable(false)
                    .show();
            return true;
        }

        @Override
        public void handleNoConnection() {
            screenStateManager.showNoConnectionScreen();
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            // Network failures are reported to Crashlytics and shown as a server error.
            Crashlytics.logException(spiceException);
            screenStateManager.showErrorScreen(getString(R.string.error_ServerError));
        }
    }

    /**
     * Owns the expandable item manager around the list. Its expand and collapse listeners keep the
     * adapter's filter-options state and expanded subcategory set in step with the list.
     */
    public class FilterSwitcherHelper {

        private RecyclerViewExpandableItemManager quotesItemManager;

        /**
         * Wraps QuotesAdapter, which starts from the current response, in the manager's adapter.
         * The wrapped adapter must be on the list and the manager attached before any group can be
         * expanded.
         */
        public void init() {
            if (recyclerView != null) {
                final GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();
                animator.setSupportsChangeAnimations(false);
                quotesItemManager = new RecyclerViewExpandableItemManager(null);
                adapter = new QuotesAdapter(getActivity(),
                        quotesItemManager,
                        MeldalorApplication.getQuotesFilterManager(),
                        EventFragment.this,
                        response);
                RecyclerView.Adapter wrappedAdapter = quotesItemManager.createWrappedAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setNestedScrollingEnabled(true);
                recyclerView.setItemAnimator(animator);
                recyclerView.setHasFixedSize(false);
                recyclerView.setAdapter(wrappedAdapter);
                quotesItemManager.attachRecyclerView(recyclerView);
                quotesItemManager.setOnGroupExpandListener(new RecyclerViewExpandableItemManager.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
                        // Programmatic expansions from expandQuotesSubcategories are not recorded
                        // as the clicked group.
                        if (!isCategoriesExpandingRightNow) {
                            adapter.setClickedGroupPosition(groupPosition);
                        }
                        if (adapter.isFilterOptions(groupPosition)) {
                            adapter.setFilterOptionsExpanded(true);
                        } else if (adapter.isSubcategory(groupPosition)) {
                            adapter.addToExpandedSubcategories(adapter.getSubcategory(groupPosition));
                        }
                    }
                });
                quotesItemManager.setOnGroupCollapseListener(new RecyclerViewExpandableItemManager.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
                        if (!isCategoriesExpandingRightNow) {
                            adapter.setClickedGroupPosition(groupPosition);
                        }
                        if (adapter.isFilterOptions(groupPosition)) {
                            adapter.setFilterOptionsExpanded(false);
                            // Collapsing the filter options is logged as a saved settings change.
                            DeviceInfoUtils.amplitudeLog("Odds List Settings", "Saved Change", "0");
                        } else if (adapter.isSubcategory(groupPosition)) {
                            adapter.removeFromExpandedSubcategories(adapter.getSubcategory(groupPosition));
                        }
                    }
                });
            }
        }

        /**
         * Rebuilds the expanded set from the adapter's defaults, skipping any subcategory with no
         * group (position below 0). The flag is set around the loop so the listener does not
         * record these expansions as clicks.
         */
        public void expandQuotesSubcategories() {
            isCategoriesExpandingRightNow = true;
            adapter.clearExpandedSubcategories();
            for (Subcategory subcategory : adapter.getSubcategoryIdsToExpand()) {
                int groupPosition = adapter.getGroupBySubcategoryId(subcategory.getId());
                if (groupPosition >= 0) {
                    adapter.addToExpandedSubcategories(subcategory);
                    quotesItemManager.expandGroup(groupPosition);
                }
            }
            isCategoriesExpandingRightNow = false;
        }

    }

    /**
     * Switches the screen between quotes, loading, error and no-connection states. The last three
     * hide the header parts, menu, title and list and clear quotesShown, so the next showQuotes
     * reveals the header again.
     */
    private class ScreenStateManager {

        /**
         * specifies did quotes requested before or not. Used to switch views on fragment
         * restore from background
         */
        private boolean quotesShown = false;

        /**
         * In portrait the title is the event name unless match center is on or a non-radio
         * translation runs; in landscape it is always blank.
         */
        public void showQuotes(QuotesResponse response) {
            if (EventFragment.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                if (countdownToolbar != null) {
                    countdownToolbar.setTitle(!matchCenterMode && (!isTranslationMode() || response.getTranslationInfo().isRadio()) ? getName() : "");
                }

            } else {
                if (countdownToolbar != null) {
                    countdownToolbar.setTitle("");
                }
            }
            // The background screen, header and menu are revealed only on the first answer after
            // another state.
            if (!quotesShown) {
                if (backgroundFragment != null) {
                    backgroundFragment.showEventScreen();
                }
                if (!isTranslationMode() && !matchCenterMode) {
                    foregroundFadeAnimator.show();
                    cartFadeAnimator.show();
                }
                if (menuHelper != null) {
                    menuHelper.show();
                }
            }

            // Runs for every answer, before the list is made visible.
            updateUI(response);
            quotesShown = true;

            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }

            if (errorText != null) {
                errorText.setVisibility(View.INVISIBLE);
            }

            // Translation and match center keep the header hidden after the update; the cart stays
            // visible during a radio translation.
            if (isTranslationMode() || matchCenterMode) {
                highlightsAnimator.hideInstantly();
                foregroundFadeAnimator.hideInstantly();
                if (!response.getTranslationInfo().isRadio()) {
                    cartFadeAnimator.hideInstantly();
                }
            }
        }

        public void showLoadingScreen() {
            if (backgroundFragment != null) {
                backgroundFragment.showLoadingScreen();
            }
            foregroundFadeAnimator.hideInstantly();
            cartFadeAnimator.hideInstantly();
            if (menuHelper != null) {
                menuHelper.hide();
            }
            if (countdownToolbar != null) {
                countdownToolbar.setTitle("");
            }
            quotesShown = false;

            if (recyclerView != null) {
                recyclerView.setVisibility(View.INVISIBLE);
            }

            if (errorText != null) {
                errorText.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Hides the header, menu, title and list like the loading screen, and shows the error view
         * with the server error string.
         */
        public void showErrorScreen(String errorText) {
            if (backgroundFragment != null) {
                backgroundFragment.showErrorScreen();
            }
            foregroundFadeAnimator.hideInstantly();
            cartFadeAnimator.hideInstantly();
            if (menuHelper != null) {
                menuHelper.hide();
            }
            if (countdownToolbar != null) {
                countdownToolbar.setTitle("");
            }
            quotesShown = false;
            if (recyclerView != null) {
                recyclerView.setVisibility(View.INVISIBLE);
            }

            if (EventFragment.this.errorText != null) {
                EventFragment.this.errorText.setText(R.string.error_ServerError);
                EventFragment.this.errorText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Same as the error screen but with the no-connection text.
         */
        public void showNoConnectionScreen() {
            if (backgroundFragment != null) {
                backgroundFragment.showErrorScreen();
            }
            foregroundFadeAnimator.hideInstantly();
            cartFadeAnimator.hideInstantly();
            if (menuHelper != null) {
                menuHelper.hide();
            }
            if (countdownToolbar != null) {
                countdownToolbar.setTitle("");
            }
            quotesShown = false;
            if (recyclerView != null) {
                recyclerView.setVisibility(View.INVISIBLE);
            }

            if (errorText != null) {
                errorText.setText(R.string.error_NoInternetConnection);
                errorText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Formats a non-zero id with the error's message, or with the generic server message when
         * it has none. Id 0 gives the plain server message.
         */
        public void showErrorScreen(com.elsaren.model.core.Error error) {
            if (error.getId() != 0 && !TextUtils.isEmpty(error.getMessage())) {
                showErrorScreen(String.format(getString(R.string.error_ErrorFmt), error.getId(), error.getMessage()));
            } else if (error.getId() != 0) {
                showErrorScreen(String.format(getString(R.string.error_ErrorFmt), error.getId(), getString(R.string.error_ServerError)));
            } else {
                showErrorScreen(getString(R.string.error_ServerError));
            }
        }

    }

    /**
     * Places one coupon through BetPlacer and turns its callbacks into the shared progress dialog
     * and alert dialogs. The analytics event and parameters are kept from placeBet so a resend
     * after a timeout logs the same way. The last alert built is kept in dialog so cancel can
     * close it.
     */
    public class OrdinarBetPlacer extends BetPlacer {

        /**
         * Delays below 3000 ms leave the progress message as it is.
         */
        private int NON_NEGLIGIBLE_DELAY = 3000; //ms

        private final boolean isReadyBet;

        private String flurryEvent;
        private Map<String, String> flurryParams;

        private MaterialDialog dialog;


        @SuppressWarnings("SameParameterValue")
        public OrdinarBetPlacer(Context context, boolean isReadyBet, SpiceManager betSpiceManger, SpiceManager trackingSpiceManager, SpiceManager authSpiceManager) {
            super(context, betSpiceManger, trackingSpiceManager, authSpiceManager, 300L, 3);
            this.isReadyBet = isReadyBet;
        }

        @Override
        public void placeBet(Coupon coupon, @BetPlacer.BetSource String betSource, String flurryEvent, Map<String, String> flurryParams) {
            this.flurryEvent = flurryEvent;
            this.flurryParams = flurryParams;
            progressDialog.show();
            super.placeBet(coupon, betSource, flurryEvent, flurryParams);
        }

        @Override
        public void cancel() {
            super.cancel();
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        }

        /**
         * Ready bets log their stake and other bets a plain success. It then hides progress,
         * refreshes history and shows the placed-bet screen for the argument event.
         */
        @Override
        public void onSuccess(final Coupon coupon) {
            if (isReadyBet) {
                FlurryAgent.logEvent("Tap\'n\'Bet Accepted", new HashMap<String, String>() {{
                    put("Amount", Double.toString(coupon.getAmount()));
                }});
            } else {
                FlurryAgent.logEvent("Bet Succeed");
            }

            progressDialog.hide();
            historyManager.updateNow();
            UiUtil.showBetPlaced(coupon, event, getActivity(), false);
        }

        /**
         * Result 2 lists the changes between the coupon sent and the one returned and, on Yes,
         * places the returned coupon with this same placer. Results 1 and 100 show the coupon's
         * error text. Any other result only hides progress.
         */
        @Override
        public void onFail(int result, final Coupon coupon) {

            if (isReadyBet) {
                FlurryAgent.logEvent("Tap\'n\'Bet Rejected");
            }
            logFlurryFailEvent(result);


            progressDialog.hide();
            switch (result) {
                case 1: {
                    dialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.general_Attention)
                            .content(coupon.getErrorMessage())
                            .positiveText(R.string.general_Ok)
                            .cancelable(false)
                            .build();
                    dialog.show();
                    break;
                }
                case 2: {
                    // getCoupon is the coupon this placer sent; coupon is the version the server
                    // returned.
                    String message = UiUtil.showChangesMessageBetScreen(getActivity(), coupon.getErrorMessage(), getCoupon(), coupon);
                    StringBuilder content = new StringBuilder();
                    content.append(message)
                            .append("\n\n")
                            .append(getString(R.string.string_ChangesConfirmation));
                    dialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.general_Attention)
                            .content(content.toString())
                            .positiveText(R.string.general_Yes)
                            .negativeText(R.string.general_No)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    progressDialog.show();
                                    placeBet(coupon, "Event", getFlurryBetEvent(), getFlurryBetParams());
                                }
                            })
                            .cancelable(false)
                            .build();
                    dialog.show();
                    break;
                }
                case 100: {
                    dialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.general_Attention)
                            .content(coupon.getErrorMessage())
                            .positiveText(R.string.general_Ok)
                            .cancelable(false)
                            .build();
                    dialog.show();
                    break;
                }
            }
        }

        /**
         * Labels the failure for analytics. 2 is a quote change, 100 is insufficient funds when a
         * balance is known and below the stake (for example 50 against 100), and anything else is
         * other.
         */
        private void logFlurryFailEvent(int result) {
            final String result_text;
            if (result == 2) {
                result_text = "Quote changed";
            } else if (result == 100 && MeldalorApplication.getAuthManager().getBalance() != null && MeldalorApplication.getAuthManager().getBalance() < getCoupon().getAmount()) {
                result_text = "Insufficient funds";
            } else {
                result_text = "Other";
            }

            final String reasonText = result_text;
            FlurryAgent.logEvent("Bet Fail", new HashMap<String, String>() {{
                put("Reason", reasonText);
                put("Result code", Integer.toString(result));
            }});
        }

        /**
         * Under 4000 ms, a new placer resends the same coupon after the given timeout, unless the
         * activity is gone by then. At 4000 ms or more, the user is told how long to wait, in
         * human-readable form.
         */
        @Override
        public void onTimeoutViolation(long timeout) {
            if (timeout < 4000) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        new OrdinarBetPlacer(getActivity(),
                                isReadyBet,
                                jsSpiceManager,
                                meldalorSpiceManager,
                                getAuthSpiceManager())
                                .placeBet(getCoupon(), "Event", flurryEvent, flurryParams);
                    }
                }, timeout);
            } else {
                dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.general_Attention)
                        .content(String.format(
                                getString(R.string.error_ToManyBetAttemptsFmt),
                                UiUtil.convertTimestampToHumanReadable(EventFragment.this.getContext(), timeout, true)))
                        .positiveText(R.string.general_Ok)
                        .cancelable(false)
                        .build();

                // Progress is hidden only here; in the resend branch it stays up for the new
                // placer.
                progressDialog.hide();
                dialog.show();
            }
        }

        /**
         * For delays of 3000 ms or more the message shows delay / 1000 + 1 seconds, for example
         * 4500 ms gives 4 + 1 = 5.
         */
        @Override
        public void onBetDelayed(long delay) {
            if (delay >= NON_NEGLIGIBLE_DELAY) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(String
                            .format(
                                    getString(R.string.string_betRegisteredIn),
                                    delay / 1000 + 1));
                }

            }
        }

        /**
         * leftTime equal to delay counts as the last tick and shows a plain wait message.
         * Otherwise seconds is (delay - leftTime) / 1000 + 1, for example delay 5000 and leftTime
         * 1200 give 3 + 1 = 4. From the second attempt on, the message also shows the attempt and
         * the maximum.
         */
        @Override
        public void onTick(int attempts, long leftTime, long delay) {
            if (delay >= NON_NEGLIGIBLE_DELAY) {
                if (progressDialog != null && progressDialog.isShowing()) {

                    boolean isLastTick = (leftTime == delay);
                    if (isLastTick) {
                        progressDialog.setMessage(getString(R.string.general_PleaseWait));
                    } else {
                        long seconds = (delay - leftTime) / 1000 + 1;

                        if (attempts <= 1) {

                            progressDialog
                                    .setMessage(getString(R.string.string_betRegisteredIn, seconds));

                        } else {

                            progressDialog.setMessage(getString(
                                    R.string.string_betRegisteredInWithAttempt, attempts,
                                    getMaxAttempts(), seconds));

                        }
                    }
                }
            }
        }

        /**
         * betPlaced chooses between result unknown and bet failed under a server error line.
         * onNetworkException builds the same text, and onNoConnection uses the no-internet line
         * instead.
         */
        @Override
        public void onError(int i, String s, boolean betPlaced) {
            final String dialogText = betPlaced ?
                    getString(R.string.error_ServerError) + "\n" + getString(R.string.error_BetResultUnknown) :
                    getString(R.string.error_ServerError) + "\n" + getString(R.string.error_BetFailed);

            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(dialogText)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .build();

            progressDialog.hide();
            dialog.show();
        }

        @Override
        public void onNetworkException(boolean betPlaced) {
            final String dialogText = betPlaced ?
                    getString(R.string.error_ServerError) + "\n" + getString(R.string.error_BetResultUnknown) :
                    getString(R.string.error_ServerError) + "\n" + getString(R.string.error_BetFailed);

            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(dialogText)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .build();

            progressDialog.hide();
            dialog.show();
        }

        @Override
        public void onNoConnection(boolean betPlaced) {
            final String dialogText = betPlaced ?
                    getString(R.string.error_NoInternetConnection) + "\n" + getString(R.string.error_BetResultUnknown) :
                    getString(R.string.error_NoInternetConnection) + "\n" + getString(R.string.error_BetFailed);

            dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.general_Attention)
                    .content(dialogText)
                    .positiveText(R.string.general_Ok)
                    .cancelable(false)
                    .build();

            progressDialog.hide();
            dialog.show();
        }

    }

    /**
     * Fetches match center URLs only for a user with auth, only until a result has been recorded
     * and only for events that offer a match center. It runs after every quotes answer, so these
     * guards stop further fetches once a result has come back.
     */
    private void requestMatchCenterUrl() {
        if (MeldalorApplication.getAuthManager().getAuth() != null
                && !matchCenterUrlsRetrieved
                && event.getTranslationInfo().isMatchCenter()) {
            meldalorSpiceManager.execute(new GetTranslationUrlRequest(event.getId(), 6), null, -1L, new OnTranslationUrlRequestListener());
        }
    }

    /**
     * Both success and failure set matchCenterUrlsRetrieved, so no further fetch follows either.
     */
    private class OnTranslationUrlRequestListener extends com.elsaren.network.listener.BaseErrorReturningRequestListener<TranslationUrlResponse> {

        public OnTranslationUrlRequestListener() {
            super(EventFragment.this.getActivity());
        }

        @Override
        public void success(TranslationUrlResponse response) {
            // The URLs are stored for later answers and applied to the current one. An existing
            // background fragment is refreshed at once; otherwise the pager is flagged for a
            // rebuild on the next updateUI, but only on the first result.
            matchCenterUrls = response.getMatchCenterUrls();
            if (EventFragment.this.response != null) {
                EventFragment.this.response.getTranslationInfo().getMatchCenterInfo().setUrls(matchCenterUrls);
                if (backgroundFragment != null) {
                    backgroundFragment.update(EventFragment.this.response.getEvent());
                } else if (!matchCenterUrlsRetrieved) {
                    shouldUpdatePager = true;
                }
            } else if (!matchCenterUrlsRetrieved) {
                shouldUpdatePager = true;
            }

            // Set last so the checks above can tell the first result from later ones.
            matchCenterUrlsRetrieved = true;
        }

        @Override
        public void fail(com.elsaren.model.core.Error error) {
            showError();
        }

        @Override
        public boolean retry() {
            requestMatchCenterUrl();
            return true;
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            showError();
        }

        /**
         * Marks the match center as failed in the current answer and refreshes the background
         * fragment with it.
         */
        private void showError() {
            if (response != null) {
                response.getTranslationInfo().getMatchCenterInfo().setError(true);
                if (backgroundFragment != null) {
                    backgroundFragment.update(response.getEvent());
                }
            }
            matchCenterUrlsRetrieved = true;
        }
    }

    /**
     * Restricts source ints to the five FROM_ constants for lint checks.
     */
    @IntDef({FROM_EVENTS, FROM_ANNOUNCEMENT, FROM_RESULTS, FROM_SUBSCRIPTIONS, FROM_NOTIFICATION})
    public @interface Source {}

}

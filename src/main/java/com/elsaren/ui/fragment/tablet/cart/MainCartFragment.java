/*
 * Runs a tablet cart panel that slides vertically in and out over the screen, with a pager of
 * three tab pages, an animated numeric keyboard, an options view and the user's balance. Bet
 * changes arrive through the CartCallback methods and update(event); each is forwarded to the tab
 * that owns that cart and then drives setState, which stores the state in the user state, redraws
 * the floating button icon and moves the pager. A floating button attached to a host FrameLayout
 * toggles the panel and follows the scrolling of an attached RecyclerView, and the
 * animationInProgress flag keeps it still during a slide. Tapping the balance can start a
 * payment-systems request, and the inner listeners turn its outcome into EventBus events. The
 * fragment listens on EventBus between onStart and onStop to refresh the balance and options.
 */
package com.elsaren.ui.fragment.tablet.cart;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.core.UserState;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.request.PaymentRequest;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.CartCallback;
import com.elsaren.ui.fragment.helper.Collapsable;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.ui.fragment.helper.commons.TotoAutobetsHelper;
import com.elsaren.ui.view.BetSettingsViewHolder;
import com.elsaren.ui.view.helper.FabScrollListener;
import com.elsaren.ui.view.tablet.FlexibleNumericKeyboard;
import com.elsaren.ui.view.tablet.OptionsView;
import com.elsaren.util.AuthManager;
import com.elsaren.util.AuthSessionUpdater;
import com.elsaren.util.Cart;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.LineManager;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.UiUtil;
import com.meldalor.sdk.SessionInfo;
import com.github.clans.fab.FloatingActionButton;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class MainCartFragment extends BaseSpiceFragment implements Collapsable, CartCallback,
                                                                   FlexibleNumericKeyboard.Listener, RequestMaker {
    /**
     * Durations in milliseconds for the panel slide and the keyboard height animation; when smooth
     * is false, 0 is used instead and the change applies at once.
     */
    private static final long CART_SLIDE_DURATION = 500;
    private static final long KEYBOARD_SLIDE_DURATION = 250;


    /**
     * Each state selects the floating button icon in adjustButtonIcon; for cart and tracker it
     * also selects the pager page through pagesByState.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_CART = 1;
    public static final int STATE_TRACKER = 2;
    public static final int STATE_TOTO_AUTOBET = 3;

    @IntDef(value = {
            STATE_DEFAULT, STATE_CART, STATE_TRACKER, STATE_TOTO_AUTOBET
    })
    public @interface State {}

    /**
     * Boxed so that null can mean not loaded yet; getState fills it from the persisted user state
     * on first use.
     */
    @State
    private Integer state;

    @Nullable
    private Listener listener;

    /**
     * Maps a state to its pager position and must match the page order in CartPagerAdapter (cart
     * 0, tracker 1, toto autobet 2); STATE_DEFAULT has no entry.
     */
    private Map<Integer, Integer> pagesByState = new HashMap<>();

    @Bind(R.id.pager) ViewPager pager;
    @Bind(R.id.tab_pane) TabLayout tabLayout;
    @Bind(R.id.keyboard) FlexibleNumericKeyboard keyboard;
    @Bind(R.id.options) OptionsView optionsView;
    @Bind(R.id.balance) TextView balanceView;
    @Bind(R.id.balance_container) View balanceContainer;

    private CartTabFragment cartTabFragment;
    private TrackerTabFragment trackerTabFragment;
    private TotoAutobetTabFragment totoAutobetTabFragment;
    private CartPagerAdapter pagerAdapter;

    /**
     * keyboardHeight is measured once after the first layout and is the target height of
     * showKeyboard; shouldShowKeyboard records that the user opened the keyboard, so switching
     * tabs can bring it back.
     */
    private int keyboardHeight;
    private boolean shouldShowKeyboard;

    private TabletBaseActivity activity;
    private FloatingActionButton externalButton;
    private RecyclerView.OnScrollListener onScrollListener;

    /**
     * True while the panel slide runs; the scroll listener reads it so that the floating button is
     * neither shown nor hidden mid-slide.
     */
    private boolean animationInProgress;

    /**
     * The map is filled here so that it is ready before any setState call.
     */
    public MainCartFragment() {
        super();

        pagesByState.put(STATE_CART, 0);
        pagesByState.put(STATE_TRACKER, 1);
        pagesByState.put(STATE_TOTO_AUTOBET, 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checked first so that the cast to TabletBaseActivity below cannot fail; refill calls
        // showPaymentOperators on that activity.
        if (!(getActivity() instanceof TabletBaseActivity)) {
            throw new IllegalStateException("Parent activity must be " + TabletBaseActivity.class.getSimpleName());
        }

        final View view = inflater.inflate(R.layout.fragment_cart_main_tablet, null);

        ButterKnife.bind(this, view);

        activity = (TabletBaseActivity) getActivity();

        cartTabFragment = new CartTabFragment();
        trackerTabFragment = new TrackerTabFragment();
        totoAutobetTabFragment = new TotoAutobetTabFragment();
        // After restoration the child fragment manager already holds the tab fragments that the
        // pager shows, so those are used instead.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof CartTabFragment) {
                cartTabFragment = (CartTabFragment) fragment;
            } else if (fragment instanceof TrackerTabFragment) {
                trackerTabFragment = (TrackerTabFragment) fragment;
            } else if (fragment instanceof TotoAutobetTabFragment) {
                totoAutobetTabFragment = (TotoAutobetTabFragment) fragment;
            }
        }
        // Created only after the three tab fields hold their final values, because the adapter's
        // pages array copies them when it is constructed.
        pagerAdapter = new CartPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // With three pages the limit is 2, so every tab page stays alive while another one is on
        // screen.
        pager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        // setupWithViewPager creates one tab per adapter page, so getTabAt(i) in the loop below
        // returns a tab for each index below getCount.
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(new CartTabListener());

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // Copied into a final local so that each click listener keeps its own index; the
            // changing loop variable cannot be captured.
            final int currentPosition = i;
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(pagerAdapter.getIconResId(currentPosition));
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.accent));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setCurrentItem(currentPosition);
                }
            });

            // The tinted page icon is shown in place of a text title.
            tabLayout.getTabAt(i).setCustomView(imageView);
        }

        optionsView.addQuotesSettings(getActivity());
        keyboard.setNavigationListener(this);

        AuthManager authManager = MeldalorApplication.getAuthManager();

        // The balance is written only when a user is logged in; otherwise the view keeps the text
        // from the layout.
        if (authManager.getAuth() != null) {
            balanceView.setText(CurrencyUtils.format(authManager.getBalance().doubleValue(), authManager.getCurrency()));
        }

        // Deferred until after the first layout pass, when keyboard.getMeasuredHeight returns the
        // real height; read directly in onCreateView it would still be 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                keyboardHeight = keyboard.getMeasuredHeight();
                // Both steps run without animation, so the panel starts collapsed and off-screen
                // instead of visibly sliding away.
                dismissKeyboard(false);

                // hide acts only when isShown holds, meaning the view is visible and at y 0 after
                // its first layout; it then moves the view down by its own height and sets it
                // GONE.
                hide(false);

                // The tab listener was added after setupWithViewPager had already selected tab 0,
                // so the first page's selected flag is set here.
                pagerAdapter.getItem(0).setSelected(true);

                // Returning true consumes every touch that reaches the panel root, so taps on its
                // empty areas do not fall through to the views beneath it.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so the onEvent methods run only while the fragment
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Refreshes the cart tab and the balance after a login change; on logout the floating button
     * is hidden, matching hide(), which brings the button back only for a logged-in user.
     */
    public void onAuthChange() {
        cartTabFragment.onAuthChange();

        AuthManager authManager = MeldalorApplication.getAuthManager();

        if (authManager.getAuth() != null) {
            balanceView.setText(CurrencyUtils.format(authManager.getBalance().doubleValue(), authManager.getCurrency()));
        } else if (externalButton != null) {
            externalButton.hide(true);
        }
    }

    @Override
    public float getCollapsedWeight() {
        return 0.3f;
    }

    @Override
    public boolean shouldAnimateCollapsing() {
        return true;
    }

    @State
    public int getState() {
        // Loaded from the stored user state on the first call; later calls return the cached
        // field.
        if (state == null) {
            state = MeldalorApplication.getAuthManager().getUserState().getCartState();
        }

        return state;
    }

    public void setState(@State int state) {
        // The new state is persisted only when it differs, and the cached field follows it so
        // getState returns the latest value.
        if (this.state == null || this.state != state) {
            this.state = state;
            UserState userState = MeldalorApplication.getAuthManager().getUserState();
            userState.setCartState(state);
            MeldalorApplication.getAuthManager().setUserState(userState);
        }

        // The icon is redrawn on every call, even when the state is unchanged, because the bet
        // counts in the icon may have changed; externalButton must already be attached by
        // attachFloatingButtonTo.
        adjustButtonIcon(state);

        // Only cart and tracker move the pager, so pagesByState.get never returns null on this
        // path; STATE_DEFAULT has no page.
        if (state == STATE_CART || state == STATE_TRACKER) {
            pager.setCurrentItem(pagesByState.get(state));
        }
    }

    /**
     * Resets to STATE_DEFAULT when both carts are empty; otherwise it reapplies the current state
     * to refresh the icon. Example: cart with 2 bets, empty tracker, stored state TRACKER gives
     * TRACKER again.
     */
    public void updateState() {
        int state;

        if (MeldalorApplication.getCart().getBets().isEmpty()
            && MeldalorApplication.getTrackerCart().getBets().isEmpty()) {
            state = STATE_DEFAULT;
        } else {
            state = getState();
        }

        setState(state);
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void setLineManager(@Nullable LineManager lineManager) {
        cartTabFragment.setLineManager(lineManager);
        trackerTabFragment.setLineManager(lineManager);
    }

    public TotoAutobetsHelper getTotoAutobetsHelper() {
        return totoAutobetTabFragment.getHelper();
    }

    /**
     * While a slide runs, y lies between 0 and the height, so the panel counts as not shown and
     * show may start again.
     */
    public boolean isShown() {
        return getView() != null
               && getView().getVisibility() == View.VISIBLE
               && getView().getY() == 0;
    }

    public void show() {
        show(true);
    }

    /**
     * Slides the view to y 0 over CART_SLIDE_DURATION, or at once when smooth is false; the
     * listener's onShow fires when the animation starts, and the floating button hides at the same
     * time.
     */
    public void show(boolean smooth) {
        if (getView() != null && !isShown()) {
            ViewCompat.animate(getView())
                    .y(0)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            animationInProgress = true;

                            // hide left the view GONE, so it has to be made visible before it
                            // moves into place.
                            getView().setVisibility(View.VISIBLE);

                            if (listener != null) {
                                listener.onShow();
                            }
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            animationInProgress = false;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            animationInProgress = false;
                        }
                    })
                    .setDuration(smooth ? CART_SLIDE_DURATION : 0)
                    .start();

            if (externalButton != null) {
                externalButton.hide(smooth);
            }
        }
    }

    /**
     * Acts only for a logged-in user: it opens the payment operators and, if no payment facilities
     * are loaded yet, asks ProfileHelper to request them, passing this fragment.
     */
    @OnClick(R.id.balance_container)
    public void refill() {
        if (MeldalorApplication.getAuthManager().getAuth() != null) {
            activity.showPaymentOperators();

            if (MeldalorApplication.getPaymentManager().getPaymentFacilities().isEmpty()) {
                ProfileHelper.request(getActivity(), this, MeldalorApplication.getPaymentManager());
            }
        }
    }

    @OnClick(R.id.close_btn)
    public void hide() {
        hide(true);
    }

    /**
     * Moves the view down by its own height so that it leaves the screen, then sets it GONE on end
     * or cancel so that it takes neither space nor touches; onDismiss fires at the start.
     */
    public void hide(boolean smooth) {
        if (getView() != null && isShown()) {
            ViewCompat.animate(getView())
                    .y(getView().getHeight())
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            animationInProgress = true;

                            if (listener != null) {
                                listener.onDismiss();
                            }
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            view.setVisibility(View.GONE);
                            animationInProgress = false;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            view.setVisibility(View.GONE);
                            animationInProgress = false;
                        }
                    })
                    .setDuration(smooth ? CART_SLIDE_DURATION : 0)
                    .start();

            // The floating button comes back only for a logged-in user, just as
            // attachFloatingButtonTo hides it for a logged-out one.
            if (externalButton != null && MeldalorApplication.getAuthManager().getAuth() != null) {
                externalButton.show(smooth);
            }
        }
    }

    /**
     * The changed cart is matched by identity against the two application carts. Any result other
     * than ADDED is handled as a removal, and the state is then recomputed from both carts.
     */
    public void update(CartHelper.BetsChangedEvent event) {
        if (event.getCart() == MeldalorApplication.getCart() && cartTabFragment != null) {
            cartTabFragment.update(event);
        } else if (event.getCart() == MeldalorApplication.getTrackerCart() && trackerTabFragment != null) {
            trackerTabFragment.update(event);
        }

        if (event.getResult() == Cart.UpdateResult.ADDED) {
            onCartBetAdded(event.getCart());
        } else {
            onCartBetRemoved();
        }
    }

    /**
     * Switches to the state of the cart that gained the bet; a cart matching neither one leaves
     * the state unchanged.
     */
    private void onCartBetAdded(Cart cart) {
        if (cart == MeldalorApplication.getCart()) {
            setState(STATE_CART);
        } else if (cart == MeldalorApplication.getTrackerCart()) {
            setState(STATE_TRACKER);
        }
    }

    /**
     * The tracker wins whenever it has bets. Example: cart 1 bet and tracker empty gives
     * STATE_CART; cart 0 and tracker 2 gives STATE_TRACKER; both non-empty also gives
     * STATE_TRACKER.
     */
    private void onCartBetRemoved() {
        boolean cartEmpty = MeldalorApplication.getCart().getBets().isEmpty();
        boolean trackerEmpty = MeldalorApplication.getTrackerCart().getBets().isEmpty();

        if (cartEmpty && trackerEmpty) {
            setState(STATE_DEFAULT);
        } else if (trackerEmpty) {
            setState(STATE_CART);
        } else {
            setState(STATE_TRACKER);
        }
    }

    /**
     * Any posted BetSettingsViewHolder causes a refresh of the options view.
     */
    public void onEvent(BetSettingsViewHolder holder) {
        optionsView.update();
    }

    /**
     * Refreshes the balance on any session info. The floating button is shown only for a login
     * response that reports a newly created session and only when the button is attached.
     */
    public void onEvent(SessionInfo response) {
        AuthManager authManager = MeldalorApplication.getAuthManager();

        if (authManager != null) {
            balanceView.setText(CurrencyUtils.format(authManager.getBalance().doubleValue(), authManager.getCurrency()));
        }

        if (response instanceof SessionLoginResponse && ((SessionLoginResponse) response).isSessionCreated()
            && externalButton != null) {
            externalButton.show(true);
        }

        optionsView.update();
    }

    /**
     * Forwards the new bet to the tab that owns the cart, then switches to that cart's state.
     */
    @Override
    public void cartBetAdded(Cart cart, Bet bet) {
        if (cart == MeldalorApplication.getCart() && cartTabFragment != null) {
            cartTabFragment.cartBetAdded(cart, bet);
        } else if (cart == MeldalorApplication.getTrackerCart() && trackerTabFragment != null) {
            trackerTabFragment.cartBetAdded(cart, bet);
        }

        onCartBetAdded(cart);
    }

    @Override
    public void cartBetRemoved(Cart cart, Bet bet) {
        if (cart == MeldalorApplication.getCart() && cartTabFragment != null) {
            cartTabFragment.cartBetRemoved(cart, bet);
        } else if (cart == MeldalorApplication.getTrackerCart() && trackerTabFragment != null) {
            trackerTabFragment.cartBetRemoved(cart, bet);
        }

        onCartBetRemoved();
    }

    /**
     * A replacement keeps the number of bets, so only the tab is told and the state is left as it
     * is.
     */
    @Override
    public void cartBetReplaced(Cart cart, Bet oldBet, Bet newBet) {
        if (cart == MeldalorApplication.getCart() && cartTabFragment != null) {
            cartTabFragment.cartBetReplaced(cart, oldBet, newBet);
        } else if (cart == MeldalorApplication.getTrackerCart() && trackerTabFragment != null) {
            trackerTabFragment.cartBetReplaced(cart, oldBet, newBet);
        }
    }

    public FlexibleNumericKeyboard getKeyboard() {
        return keyboard;
    }

    @Override
    public void onKeyboardShow() {
        // shouldShowKeyboard is stored after the animation starts and is read by CartTabListener
        // when the tab changes.
        showKeyboard(true);
        shouldShowKeyboard = true;
    }

    @Override
    public void onKeyboardDismiss() {
        dismissKeyboard(true);
        // Closing the keyboard also clears the bet selection in the cart tab.
        cartTabFragment.deselectBets();
        shouldShowKeyboard = false;
    }

    @Override
    public void onKeyboardSubmit() {
        // Submit goes to the page that is current in the pager, whichever tab that is.
        pagerAdapter.getItem(pager.getCurrentItem()).submit();
    }

    public boolean shouldShowKeyboard() {
        return keyboard != null && shouldShowKeyboard;
    }

    /**
     * Runs only when the keyboard is collapsed to height 0. It animates the layout height from 0
     * to keyboardHeight and requests a layout on each frame; for example, with keyboardHeight 300
     * the height grows from 0 to 300 over 250 ms.
     */
    private void showKeyboard(boolean smooth) {
        if (keyboard.getLayoutParams().height == 0) {
            ValueAnimator slideIn = ValueAnimator.ofInt(0, keyboardHeight);
            slideIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    keyboard.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                    keyboard.requestLayout();
                }
            });

            slideIn.setDuration(smooth ? KEYBOARD_SLIDE_DURATION : 0).start();
        }
    }

    private void dismissKeyboard(boolean smooth) {
        // WRAP_CONTENT is a negative constant, so it needs its own check next to height > 0; this
        // lets the first call after layout collapse a keyboard still sized by its content.
        if (keyboard.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
            || keyboard.getLayoutParams().height > 0) {
            ValueAnimator slideOut = ValueAnimator.ofInt(keyboardHeight, 0);
            slideOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    keyboard.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                    keyboard.requestLayout();
                }
            });

            slideOut.setDuration(smooth ? KEYBOARD_SLIDE_DURATION : 0).start();
        }
    }

    /**
     * Only the payment-systems and operator-icon types of PaymentRequest are run, on
     * paymentSpiceManager with a null cache key; each one gets a listener that keeps the request
     * so that retry can run it again. Other requests are ignored.
     */
    @Override
    public void makeRequest(SpiceRequest request) {
        if (request instanceof PaymentRequest) {
            PaymentRequest paymentRequest = (PaymentRequest) request;

            if (paymentRequest.getType() == PaymentRequest.Type.RETRIEVE_PAYMENT_SYSTEMS) {
                paymentSpiceManager.execute(request, null, -1L, new PaymentRequestListener(paymentRequest));
            } else if (paymentRequest.getType() == PaymentRequest.Type.RETRIEVE_OPERATOR_ICON) {
                paymentSpiceManager.execute(request, null, -1L, new IconRequestListener(paymentRequest));
            }
        }
    }

    /**
     * Creates the one floating button, placed at the bottom end with 16 dp margins, and makes a
     * click toggle the panel. A second call throws, and this method must run before setState or
     * updateState, which redraw this button.
     */
    public FloatingActionButton attachFloatingButtonTo(FrameLayout root) {
        if (externalButton != null) {
            throw new IllegalStateException("Only one instance of a button can be attached");
        }

        externalButton = (FloatingActionButton) LayoutInflater.from(getContext()).inflate(R.layout.button_cart_tablet, null);
        // Starts INVISIBLE; adjustButtonIcon below then shows or hides it with animation,
        // depending on whether the panel is shown.
        externalButton.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                                   FrameLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        int margin = UiUtil.dpToPx(16, getContext());
        buttonLayoutParams.rightMargin = margin;
        buttonLayoutParams.bottomMargin = margin;

        externalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShown()) {
                    hide();
                } else {
                    show();
                }
            }
        });
        adjustButtonIcon(getState());

        // Without a logged-in user the button is hidden at once, with no animation.
        if (MeldalorApplication.getAuthManager().getAuth() == null) {
            externalButton.hide(false);
        }

        root.addView(externalButton, buttonLayoutParams);

        return externalButton;
    }

    /**
     * Needs attachFloatingButtonTo first and allows one RecyclerView at a time; detach clears the
     * listener so that another can be attached. The layout manager must be a LinearLayoutManager
     * because of the cast.
     */
    public void attachFloatingButtonToRecyclerView(@NonNull RecyclerView recyclerView) {
        if (externalButton == null) {
            throw new IllegalStateException("Button not added to layout");
        }

        if (onScrollListener != null) {
            throw new IllegalStateException("Already attached to recycler view");
        }

        onScrollListener = new FabScrollListener(recyclerView.getContext(),
                                                 externalButton,
                                                 (LinearLayoutManager) recyclerView.getLayoutManager()) {
            // Adds panel conditions to the scroll-based decision: the button never appears while
            // the panel is shown, during a slide, or without a login.
            @Override
            public boolean shouldShow() {
                return MeldalorApplication.getAuthManager().getAuth() != null && !isShown()
                       && !animationInProgress && super.shouldShow();
            }

            @Override
            public boolean shouldHide() {
                return !animationInProgress && super.shouldHide();
            }
        };

        recyclerView.addOnScrollListener(onScrollListener);
    }

    public void detachFloatingButtonFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (onScrollListener != null) {
            recyclerView.removeOnScrollListener(onScrollListener);
            onScrollListener = null;
        }
    }

    /**
     * Keeps the button visible exactly when the panel is hidden. Cart and tracker draw the bet
     * count next to their icon; for example, 3 tracker bets give tab_tracker followed by "3".
     * STATE_TOTO_AUTOBET matches no case, so the previous image stays.
     */
    private void adjustButtonIcon(@State int state) {
        assert externalButton != null;

        if (isShown()) {
            externalButton.hide(true);
        } else {
            externalButton.show(true);
        }

        switch (state) {
            case STATE_CART:
                externalButton.setImageDrawable(composeDrawable(R.drawable.tab_basket,
                                                                Integer.toString(MeldalorApplication.getCart().getBets().size())));
                break;
            case STATE_TRACKER:
                externalButton.setImageDrawable(composeDrawable(R.drawable.tab_tracker,
                                                                Integer.toString(MeldalorApplication.getTrackerCart().getBets().size())));
                break;
            case STATE_DEFAULT:
                externalButton.setImageResource(R.drawable.tab_cart_default);
                break;
        }
    }

    /**
     * Draws an icon and its counter side by side into a bitmap. An off-screen horizontal
     * LinearLayout is measured with unspecified specs so it takes its natural size, laid out at
     * the origin, and its drawing cache is copied into a BitmapDrawable. The 0.75 by 0.5 scales
     * shrink the children only when drawn, not in measurement.
     */
    private Drawable composeDrawable(@DrawableRes int iconResId, String text) {
        final int foregroundColor = Color.parseColor("#646464");

        LinearLayout result = new LinearLayout(getContext());
        result.setOrientation(LinearLayout.HORIZONTAL);

        ImageView icon = new ImageView(getContext());
        icon.setImageResource(iconResId);
        icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.supplimentary));
        icon.setScaleX(0.75f);
        icon.setScaleY(0.5f);

        TextView counter = new TextView(getContext());
        counter.setText(text);
        counter.setTextColor(foregroundColor);
        counter.setTextSize(16);
        counter.setScaleX(0.75f);
        counter.setScaleY(0.5f);

        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                   LinearLayout.LayoutParams.WRAP_CONTENT);
        viewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        viewLayoutParams.rightMargin = 2;
        viewLayoutParams.leftMargin = 2;

        result.addView(icon, viewLayoutParams);
        result.addView(counter, viewLayoutParams);

        result.setDrawingCacheEnabled(true);
        result.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                       View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        result.layout(0, 0, result.getMeasuredWidth(), result.getMeasuredHeight());

        result.buildDrawingCache(true);
        // Copied because disabling the drawing cache on the next line releases the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(result.getDrawingCache());
        result.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getContext().getResources(), bitmap);
    }

    /**
     * Turns the result of the payment-systems request into EventBus events. On success,
     * handleResponse decides between the retrieved and not-retrieved events, and the network and
     * connection failures post not-retrieved events with a matching message. Most handlers act
     * only when DeviceInfoUtils reports a tablet.
     */
    public class PaymentRequestListener extends BaseJsAgentRequestListener<PaymentRequest.PaymentSystemsRetrievedResponse> {
        private PaymentRequest request;

        public PaymentRequestListener(PaymentRequest request) {
            this.request = request;
        }

        @Override
        public void success(PaymentRequest.PaymentSystemsRetrievedResponse response) {
            if (DeviceInfoUtils.isTablet(getActivity())) {
                if (ProfileHelper.handleResponse(getActivity(), MainCartFragment.this, MeldalorApplication.getPaymentManager(), response)) {
                    EventBus.getDefault().post(new ProfileHelper.PaymentSystemsRetrievedEvent());
                } else {
                    EventBus.getDefault().post(new ProfileHelper.PaymentSystemsNotRetrievedEvent(R.string.error_ServerError, 0));
                }
            }
        }

        @Override
        public boolean retry() {
            // Runs the same request again through makeRequest with a new listener; returning true
            // reports that a retry was started.
            makeRequest(request);

            return true;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            super.onRequestFailure(spiceException);

            if (DeviceInfoUtils.isTablet(getActivity())) {
                // After a failure, listeners are told that it failed.
                EventBus.getDefault().post(new ProfileHelper.PaymentSystemsNotRetrievedEvent(R.string.error_ServerError, 0));
            }
        }

        @Override
        public void handleNoConnection() {
            EventBus.getDefault().post(new ProfileHelper.PaymentSystemsNotRetrievedEvent(R.string.error_NoInternetConnection, 0));
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            // Unlike the other failure paths, a network exception also shows a toast.
            Toast.makeText(getActivity(), getActivity().getString(R.string.error_ServerError), Toast.LENGTH_LONG).show();
            EventBus.getDefault().post(new ProfileHelper.PaymentSystemsNotRetrievedEvent(R.string.error_ServerError, 0));
        }

        @Override
        public boolean handleAuthError() {
            // Refreshes the session first: on success the payment systems are requested again
            // through ProfileHelper, and on failure a server-error event is posted. The method
            // returns true once the update has started.
            new AuthSessionUpdater() {
                @Override
                public void onSuccess() {
                    if (DeviceInfoUtils.isTablet(getActivity())) {
                        ProfileHelper.request(getActivity(), MainCartFragment.this, MeldalorApplication.getPaymentManager());
                    }
                }

                @Override
                public void onFail() {
                    if (DeviceInfoUtils.isTablet(getActivity())) {
                        EventBus.getDefault().post(new ProfileHelper.PaymentSystemsNotRetrievedEvent(R.string.error_ServerError, 0));
                    }
                }
            }.update(getActivity(), getAuthSpiceManager());

            return true;
        }
    }

    /**
     * Stores a downloaded operator icon. When there is no connection or a network error, a default
     * icon is stored instead for the PaymentFacility.Item carried in the request's extra, if one
     * is there.
     */
    private class IconRequestListener extends BaseJsAgentRequestListener<PaymentRequest.IconRetrievedResponse> {
        private PaymentRequest request;

        public IconRequestListener(PaymentRequest request) {
            this.request = request;
        }

        @Override
        public void success(PaymentRequest.IconRetrievedResponse response) {
            if (response.getIcon() != null) {
                ProfileHelper.storeOperatorIcon(getActivity(), response.getItem(), response.getIcon());
            }
        }

        @Override
        public boolean retry() {
            makeRequest(request);
            return true;
        }

        @Override
        public void handleNoConnection() {
            generateDefaultIcon();
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            generateDefaultIcon();
        }

        private void generateDefaultIcon() {
            if (request.getExtra() != null && request.getExtra() instanceof PaymentFacility.Item) {
                ProfileHelper.storeOperatorIcon(getActivity(), (PaymentFacility.Item) request.getExtra());
            }
        }
    }

    /**
     * Holds the three tab pages in a fixed order that must match pagesByState; getItem throws for
     * a position outside 0..2.
     */
    private class CartPagerAdapter extends FragmentPagerAdapter {
        /**
         * Filled from the outer fields when the adapter is created, so later changes to those
         * fields do not reach the pager.
         */
        private final AbstractTabFragment[] pages = new AbstractTabFragment[]{cartTabFragment,
                                                                              trackerTabFragment,
                                                                              totoAutobetTabFragment};
        CartPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public AbstractTabFragment getItem(int position) {
            if (position < 0 || position >= pages.length) {
                throw new IllegalArgumentException("Out of bounds");
            }

            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @DrawableRes
        public int getIconResId(int position) {
            return getItem(position).getIconResId();
        }
    }

    /**
     * Keeps each tab page's selected flag in step with the tabs. On a new tab the keyboard is
     * shown only if that page needs it and the user had left it open; otherwise it is collapsed.
     */
    private class CartTabListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            AbstractTabFragment selectedFragment = pagerAdapter.getItem(tab.getPosition());

            if (selectedFragment.requiresKeyboard() && shouldShowKeyboard) {
                showKeyboard(true);
            }else {
                dismissKeyboard(true);
            }

            selectedFragment.setSelected(true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            pagerAdapter.getItem(tab.getPosition()).setSelected(false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {}
    }

    /**
     * Both callbacks fire when the slide animation starts, not when it ends.
     */
    public interface Listener {
        void onShow();
        void onDismiss();
    }
}

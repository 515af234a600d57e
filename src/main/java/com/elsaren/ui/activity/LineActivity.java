/*
 * Hosts the main content screen, showing one fragment at a time in the container and reconfiguring
 * the toolbar, tabs, app bar scrolling and soft-input mode for it through reset. The fragment is
 * chosen from intent extras on first creation and on each new intent. A back-stack listener keeps
 * the toolbar's navigation icon in step, switching between the drawer hamburger and a back arrow.
 * While resumed, the activity holds NFC foreground dispatch, so a scanned tag arrives in
 * onNewIntent and its id is posted on the EventBus as hex. It also builds the payment and bet
 * tracker floating menus around the bound views.
 */
package com.elsaren.ui.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import butterknife.Bind;

import com.elsaren.R;
import com.elsaren.model.response.ClientOperationsResponse;
import com.elsaren.network.request.tickets.TicketRequestType;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.ClientOperationDetailsFragment;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.ui.fragment.LineFragment;
import com.elsaren.ui.fragment.SignUpFragment;
import com.elsaren.ui.fragment.helper.HiddenNavigationFragment;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.ui.fragment.tickets.TicketDetailsFragment;
import com.elsaren.ui.view.ExtendedTabLayout;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.BetTrackerFloatingMenu;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.NfcUtils;
import com.elsaren.util.PaymentFloatingMenu;
import com.github.clans.fab.FloatingActionMenu;

import de.greenrobot.event.EventBus;

public class LineActivity extends NavigationDrawerActivity {
    @Bind(R.id.appbar)
    AppBarLayout appBarLayout;
    @Bind(R.id.tab_pane)
    ExtendedTabLayout tabLayout;
    @Bind(R.id.tab_pane_container)
    View tabLayoutContainer;
    @Bind(R.id.fab_payment_menu)
    FloatingActionMenu floatingPaymentMenu;
    @Bind(R.id.fab_tracker_menu)
    FloatingActionMenu floatingBetTrackerMenu;
    @Bind(R.id.payment_loading_progress_bar)
    View paymentProgress;
    @Bind(R.id.extras)
    OverlayView overlayView;

    /**
     * Null when the device has no NFC hardware, which is why onResume and onPause check it before
     * use.
     */
    NfcAdapter mAdapter;
    /**
     * Targets this same class with FLAG_ACTIVITY_SINGLE_TOP, so a discovered tag is delivered to
     * the running instance through onNewIntent instead of starting a new one.
     */
    PendingIntent mPendingIntent;

    private PaymentFloatingMenu paymentMenu;
    private BetTrackerFloatingMenu betTrackerMenu;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_line;
    }

    @Override
    public PaymentFloatingMenu getPaymentMenu() {
        return paymentMenu;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // On recreation the fragment manager restores the previous container content, so a
        // fragment is picked from the intent only on a fresh start.
        if (savedInstanceState == null) {
            openFragmentDependsOnIntent(getIntent());
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setActionBarArrowDependingOnFragmentsBackStack();
            }
        });

        // getPaymentMenu returns null until this assignment has run.
        paymentMenu = new PaymentFloatingMenu(this, floatingPaymentMenu, paymentProgress);
        paymentMenu.setFlurryEvent("Deposit Profile");

        betTrackerMenu = new BetTrackerFloatingMenu(this, floatingBetTrackerMenu);

        // On every scroll offset change, the app bar's elevation is reset to its target elevation.
        countdownToolbar.setOnOffsetChangeListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                ViewCompat.setElevation(appBarLayout, appBarLayout.getTargetElevation());
            }
        });

        // The listener fires only on later back-stack changes, so the navigation icon is set once
        // here for the initial state.
        setActionBarArrowDependingOnFragmentsBackStack();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFragmentDependsOnIntent(intent);

        // A tag intent carries an action, so the call above changes fragments only if the
        // container is still empty; the tag itself is then read here.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
            getTagInfo(intent);
        }

    }

    /**
     * Acts only when the intent has no action or the container is empty, so an action-bearing
     * intent such as an NFC scan does not replace the current screen. A nonzero DrawerItemClicked
     * opens that drawer item with the intent's extras. Otherwise FragmentType is tried by name,
     * and if it is empty or unrecognised, the live item opens. For example, DrawerItemClicked 0
     * with no FragmentType leads to onSideMenuItemClick(R.id.live).
     */
    public void openFragmentDependsOnIntent(Intent intent) {

        if (intent.getAction() == null || getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            int drawerItemClickedResId = intent.getIntExtra("DrawerItemClicked", 0);

            if (drawerItemClickedResId == 0) {
                String fragmentName = intent.getStringExtra("FragmentType");

                if (TextUtils.isEmpty(fragmentName) || !openFragmentByName(fragmentName, intent)) {
                    onSideMenuItemClick(R.id.live);
                }
            } else {
                onSideMenuItemClick(drawerItemClickedResId, intent.getExtras());
            }
        }
    }

    /**
     * Matches the name against the canonical class names of the four supported fragments and
     * returns false for any other name, leaving the caller to fall back.
     */
    public boolean openFragmentByName(String fragmentName, Intent intent) {
        BaseSpiceFragment fragment = null;
        if (TicketDetailsFragment.class.getCanonicalName().equals(fragmentName)) {
            long ticketId = intent.getLongExtra("TicketId", -1);
            TicketRequestType ticketRequestType = (TicketRequestType) intent.getSerializableExtra("TicketRequestTyoe");
            // -1 is the default when TicketId is absent; then no fragment is built and the method
            // returns false.
            if (ticketId != -1) {
                if (ticketRequestType == null) ticketRequestType = TicketRequestType.GENERAL;
                fragment = TicketDetailsFragment.forTicket(ticketId, ticketRequestType);
            }
        } else if (ClientOperationsFragment.class.getCanonicalName().equals(fragmentName)) {
            fragment = new ClientOperationsFragment();
        } else if (ClientOperationDetailsFragment.class.getCanonicalName().equals(fragmentName)) {
            String marker = intent.getStringExtra("Marker");
            String operationId = intent.getStringExtra("OperationId");
            fragment = ClientOperationDetailsFragment.instantiate(
                    new ProfileHelper.ItemInfo(ClientOperationsResponse.Operation.Type.getTypeByOperationId(operationId), marker, 0));
        } else if (SignUpFragment.class.getCanonicalName().equals(fragmentName)) {
            fragment = new SignUpFragment();
        }

        if (fragment == null) {
            return false;
        } else {
            // The first fragment placed in an empty container is not added to the back stack, so
            // pressing back cannot leave the container blank.
            boolean hadFragment = getSupportFragmentManager().findFragmentById(R.id.container) != null;
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (hadFragment) {
                transaction.addToBackStack(null);
            }
            transaction.commit();

            // commit runs asynchronously, but reset reads settings from the fragment object
            // directly, so it need not wait for the transaction.
            reset(fragment);
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the radio bar state is anything other than 1, the bet tracker menu is moved back to
        // zero vertical translation.
        if (getRadioBar().getState() != 1) {
            floatingBetTrackerMenu.setTranslationY(0);
        }
        if (mAdapter != null) {
            // With null filters and tech lists, every tag is dispatched as ACTION_TAG_DISCOVERED,
            // which is the action onNewIntent checks for. Dispatch has to be turned off again in
            // onPause.
            mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * The tag's raw id bytes are converted to a hex string with NfcUtils.bin2hex and posted as an
     * OnCardIdScanWasSuccess event to whatever subscribers are registered.
     */
    private void getTagInfo(Intent intent) {
        if (intent != null) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            EventBus.getDefault().post(new NfcUtils.OnCardIdScanWasSuccess(NfcUtils.bin2hex(tag.getId())));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restoration so the drawer indicator matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSideMenuItemClick(@IdRes int resId, Bundle args) {
        // Tab 0 is selected before switching sections, so each newly opened section starts on its
        // first tab.
        tabLayout.selectTabAt(0);
        super.onSideMenuItemClick(resId, args);
    }

    public ExtendedTabLayout getTabLayout() {
        return tabLayout;
    }

    public View getTabLayoutContainer() {
        return tabLayoutContainer;
    }

    public void expandToolbar(boolean animate) {
        appBarLayout.setExpanded(true, animate);
    }

    public void collapseToolbar(boolean animate) {
        appBarLayout.setExpanded(false, animate);
    }

    /**
     * The hamburger opening the drawer is shown only when the back stack is empty and the activity
     * is the task root or the device runs KitKat or lower. Otherwise a back arrow appears, or no
     * icon at all for a HiddenNavigationFragment, although its click listener is still set. For
     * example, with an empty stack on Lollipop while another activity sits below in the task, the
     * back arrow appears and returns to that activity.
     */
    void setActionBarArrowDependingOnFragmentsBackStack() {
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount == 0 && (isTaskRoot() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)) {
            countdownToolbar.setNavigationIcon(R.drawable.ic_hamburger);
            countdownToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                    DeviceInfoUtils.amplitudeLog("Menu Burger");
                }
            });
        } else {
            // The click handler keeps this reference, so it acts on the fragment that was current
            // when the icon was set.
            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof HiddenNavigationFragment) {
                countdownToolbar.setNavigationIcon(null);
            } else {
                countdownToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            }
            countdownToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();

                    // After going back, a LineFragment that was current is returned to OVERVIEW
                    // mode.
                    if (fragment instanceof LineFragment) {
                        ((LineFragment) fragment).setMode(LineAdapter.Mode.OVERVIEW);
                    }
                }
            });
        }
    }

    @Override
    public void reset(BaseSpiceFragment fragment) {
        super.reset(fragment);
        // The app bar is expanded without animation so each new fragment starts with the full
        // header visible.
        appBarLayout.setExpanded(true, false);
        tabLayoutContainer.setVisibility(fragment.requiresTabs() ? View.VISIBLE : View.GONE);
        if (fragment.requiresTabs()) {
            tabLayout.enableTabs(true);
        }
        if (fragment.requiresCollapsingHeader()) {
            countdownToolbar.showCollapsingFragment(true);
        } else {
            countdownToolbar.showCollapsingFragment(false);
        }

        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) countdownToolbar.getLayoutParams();
        if (fragment.requiresTabs()) {
            // With tabs, the toolbar scrolls off with content until collapsed and reappears on any
            // upward scroll. Without tabs, flags 0 keep it fixed.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        } else {
            params.setScrollFlags(0);
        }

        // Each fragment sets its own soft keyboard behaviour for the window.
        getWindow().setSoftInputMode(fragment.softInputMode());
    }
}

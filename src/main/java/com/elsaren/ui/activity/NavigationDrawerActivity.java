/*
 * A base activity that hosts a side-menu drawer and swaps screen fragments into R.id.container.
 * When the optional toolbar exists, onCreate builds an ActionBarDrawerToggle, and the lifecycle
 * and option-menu overrides keep that toggle in sync. Menu clicks arrive through the
 * NavigationCallback methods, which map each item id to a fragment, highlight the row, close the
 * drawer and replace the container. Event-bus events for session, cart and subscription changes
 * are moved onto the UI thread before they refresh the menu's auth state and counters.
 */
package com.elsaren.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.ui.activity.helper.NavigationCallback;
import com.elsaren.ui.activity.helper.OnProfileRefreshCallback;
import com.elsaren.ui.fragment.AnnouncementFragment;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.CartFragment;
import com.elsaren.ui.fragment.ClientOperationsFragment;
import com.elsaren.ui.fragment.LineFragment;
import com.elsaren.ui.fragment.ResultsFragment;
import com.elsaren.ui.fragment.SignInFragment;
import com.elsaren.ui.fragment.SignUpFragment;
import com.elsaren.ui.fragment.SubscriptionFragment;
import com.elsaren.ui.fragment.TotoFragment;
import com.elsaren.ui.fragment.info.InfoMainFragment;
import com.elsaren.ui.fragment.stats.StatsSportKindsFragment;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.ui.view.CustomDrawerItemLayout;
import com.elsaren.ui.view.MainMenu;
import com.elsaren.util.AutobetService;
import com.elsaren.util.FlavorHelper;
import com.elsaren.util.SubscriptionManager;
import com.elsaren.util.TimeFilterState;
import com.elsaren.util.UiUtil;
import com.flurry.android.FlurryAgent;
import com.meldalor.sdk.SessionInfo;

import de.greenrobot.event.EventBus;

/**
 * Abstract, so each concrete subclass supplies the layout, which must contain drawer_layout and
 * main_menu and may omit countdown_toolbar.
 */
public abstract class NavigationDrawerActivity extends MeldalorBaseActivity implements NavigationCallback, OnProfileRefreshCallback {
    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    /**
     * Null when the layout has no toolbar; in that case drawerToggle is never created.
     */
    @Nullable
    @Bind(R.id.countdown_toolbar)
    CountdownToolbar countdownToolbar;

    @Bind(R.id.main_menu)
    MainMenu mainMenu;
    /**
     * Stays null unless setupDrawer ran, so each lifecycle override below checks it before use.
     */
    protected ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound fields are read right after this call, so they must be set by the time
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        if (countdownToolbar != null) {
            setupDrawer(countdownToolbar);
        }

        // The activity is the menu's click and refresh target, which routes menu clicks into
        // onSideMenuItemClick and refresh requests into onRefreshRequested.
        mainMenu.setNavigationCallback(this);
        mainMenu.setRefreshCallback(this);
    }

    public void setupDrawer(CountdownToolbar toolbar) {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar.getToolbar(),
                R.string.general_Open, R.string.general_Closed);

        // Opening the drawer hides the soft keyboard, so an input field's keyboard does not stay
        // over the menu.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            @Override
            public void onDrawerOpened(View drawerView) {
                UiUtil.hideKeyboard(NavigationDrawerActivity.this);
            }

            @Override
            public void onDrawerClosed(View drawerView) {}

            @Override
            public void onDrawerStateChanged(int newState) {}
        });

        // The indicator must be set before syncState so the toggle draws the custom icon in its
        // current open or closed state.
        showDrawerIndicator();
        drawerToggle.syncState();

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}

            @Override
            public void onDrawerOpened(View drawerView) {
                UiUtil.hideKeyboard(NavigationDrawerActivity.this);
            }

            @Override
            public void onDrawerClosed(View drawerView) {}

            @Override
            public void onDrawerStateChanged(int newState) {}
        });
    }

    /**
     * This needs drawerToggle to be non-null, so it may only run after setupDrawer has created it.
     * It turns off the toggle's own animated indicator and shows the hamburger drawable as the
     * home-as-up icon instead.
     */
    protected void showDrawerIndicator() {
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_hamburger);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The menu reloads the auth state and both counters each time the activity returns to the
        // foreground.
        mainMenu.onAuthChange();
        mainMenu.refreshCartCounter();
        mainMenu.refreshSubscriptionsCounter();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Because && binds tighter than ||, the toggle gets the first chance to consume the item
        // and super handles it only when the toggle is absent or declines.
        return drawerToggle != null && drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public CountdownToolbar getCountdownToolbar() {
        return countdownToolbar;
    }


    @Override
    public void onEvent(final SessionInfo response) {
        super.onEvent(response);
        // The event may arrive off the main thread, so the menu update is posted to the UI thread.
        NavigationDrawerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainMenu.onAuthChange();
            }
        });
    }

    public void onEvent(SubscriptionManager.OnUpdateEvent event) {
        NavigationDrawerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainMenu.refreshSubscriptionsCounter();
            }
        });
    }


    public void onEvent(final AutobetService.CartUpdatedEvent event) {
        NavigationDrawerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainMenu.refreshCartCounter();
            }
        });
    }


    /**
     * Builds the fragment for the clicked menu id, then highlights the row and closes the drawer.
     * It opens the fragment only if one was chosen, and posts TimeFilterState.CLOSE for every id
     * except line. The casino id returns early and skips all of that. An id with no case, or
     * registration while signed in, leaves fragment null, so the drawer still closes but the
     * container is unchanged.
     */
    public void onSideMenuItemClick(@IdRes int item, Bundle arguments) {
        BaseSpiceFragment fragment = null;
        switch (item) {
            // Line and live both open LineFragment and differ only in the LineType string. Both
            // start on tab 0, and any caller-supplied arguments are kept and extended.
            case R.id.line:
                fragment = new LineFragment();

                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putString("LineType", "full_line");
                arguments.putInt("Tab", 0);
                break;

            case R.id.live:
                fragment = new LineFragment();

                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putString("LineType", "live_line");
                arguments.putInt("Tab", 0);
                break;

            case R.id.live_announcement:
                fragment = new AnnouncementFragment();
                break;

            case R.id.toto:
                fragment = new TotoFragment();
                break;

            case R.id.results:
                fragment = new ResultsFragment();
                break;

            case R.id.stats:
                fragment = new StatsSportKindsFragment();
                break;

            case R.id.addresses:
                fragment = FlavorHelper.getAddressesFragment();
                break;

            case R.id.casino:
                // Opens the casino address from the host catalog in an external viewer instead of
                // a fragment, so the highlight and drawer state stay as they were.
                Intent casinoIntent = new Intent(Intent.ACTION_VIEW);
                casinoIntent.setData(Uri.parse(MeldalorApplication.getHostCatalog().getCasinoUrl()));
                startActivity(casinoIntent);
                return;

            case R.id.cart:
                fragment = new CartFragment();
                // Source 0 is added only when the caller passed no bundle; a caller's bundle is
                // used as it is, without Source.
                if (arguments == null) {
                    arguments = new Bundle();
                    arguments.putInt("Source", 0);
                }
                break;

            case R.id.subscriptions:
                fragment = new SubscriptionFragment();
                break;

            case R.id.header:
                // A null auth means the user is signed out. In that case the sign-in screen opens
                // with ClientOperationsFragment recorded as its target, and the visit is logged to
                // Flurry.
                if (MeldalorApplication.getAuthManager().getAuth() == null) {
                    fragment = new SignInFragment();
                    fragment.setTargetFragmentClass(ClientOperationsFragment.class.getCanonicalName());
                    FlurryAgent.logEvent("Auth Profile");
                } else {
                    fragment = new ClientOperationsFragment();
                }
                break;

            case R.id.info:
                fragment = new InfoMainFragment();
                break;

            case R.id.registration:
                if (MeldalorApplication.getAuthManager().getAuth() == null) {
                    fragment = new SignUpFragment();
                }
                break;
        }

        highlightPickedMenuItem(item);

        drawerLayout.closeDrawers();

        if (fragment != null) {
            fragment.setArguments(arguments);
            openFragment(fragment, item);
        }

        // For example, a click on live posts CLOSE, while a click on line does not.
        if (item != R.id.line) {
            EventBus.getDefault().post(TimeFilterState.CLOSE);
        }
    }

    /**
     * The menu id is ignored here; subclasses can override this overload to use it.
     */
    protected void openFragment(BaseSpiceFragment fragment, @IdRes int menuItem) {
        openFragment(fragment);
    }

    protected void openFragment(BaseSpiceFragment fragment) {
        // The back stack is cleared first so the new fragment becomes the root screen. The commit
        // itself runs asynchronously after this method returns.
        clearFragmentBackStack();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
        reset(fragment);
    }

    @Override
    public void onSideMenuItemClick(@IdRes int item) {
        onSideMenuItemClick(item, null);
    }

    public DrawerLayout getDrawer() {
        return drawerLayout;
    }

    /**
     * The drawer row currently shown as picked, or null if none is.
     */
    protected CustomDrawerItemLayout pickedItem;
    private void highlightPickedMenuItem(@IdRes int item) {
        // If the id does not resolve to a CustomDrawerItemLayout, the new pick is null. The old
        // row is still cleared, so afterwards no row is highlighted.
        View maybePickedItem = ButterKnife.findById(this, item);
        CustomDrawerItemLayout newPickedItem = maybePickedItem instanceof CustomDrawerItemLayout ? (CustomDrawerItemLayout) maybePickedItem : null;
        if (pickedItem != null) {
            pickedItem.setBackgroundResource(android.R.color.transparent);
        }

        pickedItem = newPickedItem;

        if (pickedItem != null) {
            pickedItem.setBackgroundResource(R.color.side_menu_picked);
        }
    }

    @Override
    public void onRefreshRequested() {
        // A BaseSpiceFragment in the container refreshes the profile itself. Any other fragment,
        // or an empty container, gets an empty SessionLoginResponse dispatched through onEvent as
        // if a login had arrived.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof BaseSpiceFragment) {
            ((BaseSpiceFragment) fragment).refreshProfile();
        } else {
            NavigationDrawerActivity.this.onEvent(new SessionLoginResponse());
        }
    }
}

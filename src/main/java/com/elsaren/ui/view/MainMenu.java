/*
 * Builds the side navigation drawer: a vertical LinearLayout with a header created in code on top
 * and the inflated item list below. Clicks on items and on the header funnel into
 * onSideMenuClick(int), which notifies the NavigationCallback and then moves the highlight to the
 * clicked item. onAuthChange switches the header between a logged-out state (login and
 * registration) and a logged-in state (name, balance, sync) using the application's AuthManager,
 * then refreshes the cart counter. The inner Header reaches the outer refreshCallback and
 * onSideMenuClick because it is a non-static inner class.
 */
package com.elsaren.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.ui.activity.helper.NavigationCallback;
import com.elsaren.ui.activity.helper.OnProfileRefreshCallback;
import com.elsaren.ui.view.feedback.FeedbackDialogHelper;
import com.elsaren.util.AuthManager;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.UiUtil;
import com.elsaren.util.updater.UpdateManager;

public class MainMenu extends LinearLayout {
    @Bind(R.id.items_container)
    View itemsContainer;

    @Bind(R.id.subscriptions)
    CustomDrawerItemLayout subscriptionsItem;

    @Bind(R.id.cart)
    CustomDrawerItemLayout cartItem;

    private Header headerView;
    private NavigationCallback navigationCallback;
    private OnProfileRefreshCallback refreshCallback;

    /**
     * The currently highlighted drawer item, or null when the last highlighted id was not a
     * CustomDrawerItemLayout. highlightItem resets this item's background before replacing it.
     */
    private CustomDrawerItemLayout pickedItem = null;

    private int pickedItemColor;

    public MainMenu(Context context) {
        super(context);
        initialize(context);
    }

    public MainMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MainMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * The header is added before view_main_menu is inflated with attachToRoot true, so the
     * inflated items sit below the header in this vertical layout.
     */
    private void initialize(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.drawer_background);

        headerView = new Header(context);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Header view is given no id here, so the header reports R.id.header
                // explicitly to the shared click path.
                onSideMenuClick(R.id.header);
            }
        });
        // Keeps the header at least 56dp tall. Its actual height comes from the
        // main_menu_header_height dimension.
        headerView.setMinimumHeight(UiUtil.dpToPx(56, context));
        addView(headerView, new LinearLayoutCompat.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int)getContext().getResources().getDimension(R.dimen.main_menu_header_height)));

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this MainMenu itself, so rootView and this are
        // the same view.
        View rootView = inflater.inflate(R.layout.view_main_menu, this, true);
        // Binding must follow inflation so the @Bind fields and @OnClick handlers resolve against
        // the inflated items.
        ButterKnife.bind(this, rootView);

        pickedItemColor = ContextCompat.getColor(getContext(), R.color.highlighted_menu_item);

        // Posting defers the first header and cart-counter update until after the constructor
        // returns.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                onAuthChange();
            }
        });

        // On tablets four entries are hidden. They stay bound, so counters can still be set on
        // them.
        if (DeviceInfoUtils.isTablet(getContext())) {
            ButterKnife.findById(rootView, R.id.results).setVisibility(GONE);
            ButterKnife.findById(rootView, R.id.subscriptions).setVisibility(GONE);
            ButterKnife.findById(rootView, R.id.stats).setVisibility(GONE);
            ButterKnife.findById(rootView, R.id.cart).setVisibility(GONE);
        }
    }

    /**
     * Every listed id is wired to this method by MainMenu$$ViewBinder. The view's id is then
     * handed to the int overload.
     */
    @OnClick({R.id.live, R.id.line, R.id.live_announcement, R.id.toto,
            R.id.subscriptions, R.id.results, R.id.stats, R.id.cart,
            R.id.casino, R.id.info, R.id.addresses
    })
    public void onSideMenuClick(View view) {
        onSideMenuClick(view.getId());
    }

    /**
     * The callback runs before the highlight changes. With no callback set, the click still moves
     * the highlight.
     */
    public void onSideMenuClick(int id) {
        if (navigationCallback != null) {
            navigationCallback.onSideMenuItemClick(id);
        }

        highlightItem(id);
    }

    /**
     * Looks the id up anywhere inside this menu, header included. For example, register passes
     * R.id.registration, which finds a TextView rather than a CustomDrawerItemLayout. The old
     * highlight is then cleared and pickedItem becomes null. Casino returns before anything
     * changes, so the previous item stays highlighted.
     */
    private void highlightItem(@IdRes int id) {
        if (id == R.id.casino) {
            // casino is never highlighted
            return;
        }

        View view = ButterKnife.findById(this, id);

        CustomDrawerItemLayout newPickedItem;
        if (view instanceof CustomDrawerItemLayout) {
            newPickedItem = (CustomDrawerItemLayout) view;
        } else {
            newPickedItem = null;
        }

        if (pickedItem != null) {
            pickedItem.setBackgroundResource(R.color.drawer_background);
        }
        if (newPickedItem != null) {
            newPickedItem.setBackgroundResource(R.color.side_menu_picked);
        }

        pickedItem = newPickedItem;
    }

    public void setNavigationCallback(NavigationCallback navigationCallback) {
        this.navigationCallback = navigationCallback;
    }

    public void setRefreshCallback(OnProfileRefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * A null getAuth is treated as logged out. The logged-in branch also restores the sync icon
     * and hides the progress view, which ends the spinner started by Header.onBalanceSync. This
     * method touches views, so it must run on the UI thread.
     */
    public void onAuthChange() {
        AuthManager authManager = MeldalorApplication.getAuthManager();

        if (authManager.getAuth() == null) {
            headerView.authArea.setVisibility(View.VISIBLE);
            headerView.registrationArea.setVisibility(View.VISIBLE);

            headerView.balance.setVisibility(View.GONE);
            headerView.balanceSyncContainer.setVisibility(View.GONE);

            headerView.clientDataContainer.setVisibility(View.GONE);
        } else {
            headerView.authArea.setVisibility(View.GONE);
            headerView.registrationArea.setVisibility(View.GONE);

            headerView.balance.setVisibility(View.VISIBLE);
            headerView.balanceSyncContainer.setVisibility(View.VISIBLE);
            headerView.balanceSyncIcon.setVisibility(View.VISIBLE);
            headerView.balanceSyncProgress.setVisibility(View.GONE);

            headerView.clientDataContainer.setVisibility(View.VISIBLE);
            headerView.nameView.setText(authManager.getName());
            // The balance is converted to a double and formatted together with the account
            // currency.
            headerView.balance.setText(CurrencyUtils.format(authManager.getBalance().doubleValue(), authManager.getCurrency()));
        }

        refreshCartCounter();
    }

    /**
     * The badge shows the number of bets currently in the application cart.
     */
    public void refreshCartCounter() {
        cartItem.setCounter(MeldalorApplication.getCart().getBets().size());
    }

    /**
     * onAuthChange does not call this, so callers must refresh the subscriptions badge themselves.
     */
    public void refreshSubscriptionsCounter() {
        subscriptionsItem.setCounter(MeldalorApplication.getSubscriptionManager().getItems().size());
    }

    /**
     * Created only by MainMenu.initialize. The click handlers use the enclosing menu's state.
     */
    public class Header extends FrameLayout {
        @Bind(R.id.header_root)
        View header;
        @Bind(R.id.auth_button)
        TextView authArea;
        @Bind(R.id.registration)
        TextView registrationArea;
        @Bind(R.id.balance)
        TextView balance;
        @Bind(R.id.client_data_container)
        View clientDataContainer;
        @Bind(R.id.name)
        TextView nameView;
        @Bind(R.id.balance_container)
        View balanceSyncContainer;
        @Bind(R.id.balance_sync)
        View balanceSyncIcon;
        @Bind(R.id.balance_progress_bar)
        View balanceSyncProgress;
        @Bind(R.id.version)
        TextView version;

        public Header(Context context) {
            super(context);
            initialize(context);
        }

        public Header(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        public Header(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initialize(context);
        }

        private void initialize(Context context) {
            setBackgroundResource(R.drawable.drawer_header);
            // Adds 16dp of left padding and 24dp of top padding; right and bottom stay 0.
            setPadding(
                    UiUtil.dpToPx(16, context),
                    UiUtil.dpToPx(24, context),
                    0,
                    0
            );

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.view_main_menu_header, this, true);
            ButterKnife.bind(this, view);

            // On phones running API 19 or higher, header_root gets a top margin of half the status
            // bar height. The cast requires header_root's layout params to be MarginLayoutParams.
            if (!DeviceInfoUtils.isTablet(getContext())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin = DeviceInfoUtils.getStatusBarHeight(getContext()) / 2;
                }
            }

            resetVersionData();
        }

        /**
         * Acts only when a refresh callback is set; otherwise the click does nothing. It swaps the
         * icon for the progress view, and the next onAuthChange swaps them back.
         */
        @OnClick(R.id.balance_sync)
        public void onBalanceSync() {
            if (refreshCallback != null) {
                balanceSyncIcon.setVisibility(INVISIBLE);
                balanceSyncProgress.setVisibility(VISIBLE);
                refreshCallback.onRefreshRequested();
            }
        }

        /**
         * Feedback opens only when the header's context is an Activity; in any other context the
         * click is ignored.
         */
        @OnClick(R.id.review)
        public void sendFeedback() {
            if (getContext() instanceof Activity) {
                FeedbackDialogHelper.show((Activity)getContext());
            }
        }

        /**
         * Passes the registration id into the menu's click path. The navigation callback decides
         * what happens, and the highlight is cleared as described in highlightItem.
         */
        @OnClick(R.id.registration)
        public void register() {
            onSideMenuClick(R.id.registration);
        }

        /**
         * Sets the version text only when the name is non-empty and the code is below
         * Integer.MAX_VALUE; otherwise the layout's text stays. For example, name "2.3" and code
         * 45 format string_InfoAppVersion with "2.3" and "45".
         */
        public void resetVersionData() {
            UpdateManager updateManager = new UpdateManager(getContext());
            String versionName = updateManager.getCurrentVersionName();
            int versionCode = updateManager.getCurrentVersionCode();
            if (!TextUtils.isEmpty(versionName) && versionCode < Integer.MAX_VALUE) {
                version.setText(getContext().getString(R.string.string_InfoAppVersion, versionName, Integer.toString(versionCode)));
            }
        }
    }
}

/*
 * Drives a floating action menu of payment shortcuts built from the payment facilities cached by
 * PaymentManager. request() rebuilds the buttons as a "show all" entry followed by up to three
 * (portrait) or two (landscape) facility items, and each button starts PaymentActivity with extras
 * describing the chosen item and the fragment currently in the activity's container. Visibility is
 * coordinated with a progress bar: setLoading shows the spinner only while no buttons exist, and
 * an attached RecyclerView scroll listener toggles the menu only while that spinner is hidden.
 * handleResponse passes new payment-system data to ProfileHelper and rebuilds when it reports a
 * change; most entry points do nothing without an authenticated user.
 */
package com.elsaren.util;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.network.request.PaymentRequest;
import com.elsaren.ui.activity.MeldalorBaseActivity;
import com.elsaren.ui.activity.PaymentActivity;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.ui.view.helper.FabScrollListener;
import com.flurry.android.FlurryAgent;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentFloatingMenu {

    public @interface Source {}
    public static final String SOURCE_BET = "Bet";
    public static final String SOURCE_PROFILE = "Profile";

    /**
     * Facility items allowed in landscape; the "show all" button comes on top of this count.
     */
    private static final int PAYMENT_ITEMS_LANDSCAPE_MAX = 2;
    /**
     * Facility items allowed in portrait; with "show all" the menu holds at most four buttons.
     */
    private static final int PAYMENT_ITEMS_PORTRAIT_MAX = 3;

    private final MeldalorBaseActivity activity;
    private final FloatingActionMenu floatingMenu;
    private final View progressBar;
    /**
     * Insertion-ordered so addButtons attaches buttons in the order request() built them; the null
     * key holds the "show all" button, the other keys let setIcon find a facility's button.
     */
    private final Map<PaymentFacility.Item, FloatingActionButton> buttons;
    /**
     * Non-null only while attached to a RecyclerView; detachFromRecyclerView resets it.
     */
    private FabScrollListener fabScrollListener;

    /**
     * May be null when the three-argument constructor is used; setVisible then skips rebuilding,
     * and it is also handed to ProfileHelper for icon and list requests.
     */
    private RequestMaker requestMaker;
    /**
     * When null, the click handlers log nothing to Flurry.
     */
    private String flurryEvent;

    public PaymentFloatingMenu(
            MeldalorBaseActivity activity,
            FloatingActionMenu menu,
            View progressBar) {
        // No request maker yet; callers can supply one later through setRequestMaker.
        this(activity, null, menu, progressBar);
    }

    public PaymentFloatingMenu(
            final MeldalorBaseActivity activity,
            RequestMaker requestMaker,
            FloatingActionMenu menu,
            View progressBar) {
        this.activity = activity;
        this.requestMaker = requestMaker;
        this.floatingMenu = menu;
        this.progressBar = progressBar;
        buttons = new LinkedHashMap<>();
        this.floatingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean b) {
                // Hides the soft keyboard when the menu opens (b is true) so the expanded buttons
                // are not covered.
                if (b) UiUtil.hideKeyboard(activity);
            }
        });
    }

    public void setFlurryEvent(String flurryEvent) {
        this.flurryEvent = flurryEvent;
    }

    public void setRequestMaker(RequestMaker requestMaker) {
        this.requestMaker = requestMaker;
    }

    public void attachToRecyclerView(@NonNull RecyclerView recyclerView) {
        if (fabScrollListener != null) {
            // A second attach is only logged; the new listener replaces the field, so a later
            // detach removes just the newest one.
            DeviceInfoUtils.logException(new IllegalStateException("Already attached to recycler view"));
        }
        fabScrollListener = new FabScrollListener(
                recyclerView.getContext(),
                floatingMenu,
                (LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public boolean shouldShow() {
                // While the spinner is visible, scrolling never brings the menu back over it.
                return progressBar.getVisibility() != View.VISIBLE && super.shouldShow();
            }

            @Override
            public boolean shouldHide() {
                return progressBar.getVisibility() != View.VISIBLE && super.shouldHide();
            }
        };
        recyclerView.addOnScrollListener(fabScrollListener);
    }

    public void detachFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Safe to call when not attached; the RecyclerView passed must be the one given to
        // attachToRecyclerView for removal to take effect.
        if (fabScrollListener != null) {
            recyclerView.removeOnScrollListener(fabScrollListener);
            fabScrollListener = null;
        }
    }

    public boolean isOpened() {
        return floatingMenu.isOpened();
    }

    public void setLoading(boolean loading) {
        // Without an authenticated user neither the menu nor the spinner changes.
        if (MeldalorApplication.getAuthManager().getAuth() == null) {
            return;
        }
        if (loading) {
            // While loading with buttons already built, the menu stays visible and the spinner
            // hidden; with zero buttons the spinner takes its place.
            floatingMenu.setVisibility(buttons.size() == 0 ? View.GONE : View.VISIBLE);
            progressBar.setVisibility(buttons.size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            // Finishing a load with nothing to show hides the menu rather than displaying an empty
            // one.
            if (buttons.isEmpty()) {
                Log.e(PaymentFloatingMenu.class.getSimpleName(), "Attempting to show empty payment menu");
                floatingMenu.setVisibility(View.GONE);
            } else {
                floatingMenu.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setGone() {
        floatingMenu.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Clearing the buttons makes isEmpty true until the next request() rebuilds them.
        removeButtons();
    }

    public void setVisible() {
        if (requestMaker != null) {
            // Rebuilds from cached data only; no network refresh is triggered here.
            request(false);
        }
        // With no buttons the current visibility is left unchanged.
        if (!buttons.isEmpty()) {
            floatingMenu.setVisibility(View.VISIBLE);
        }
    }

    public boolean isEmpty() {
        return buttons.isEmpty();
    }

    /**
     * Rebuilds the menu buttons from the stored payment facilities.
     *
     * @param refresh whether to also request payment systems through {@link ProfileHelper}
     */
    public void request(boolean refresh) {
        // Returning here also skips the refresh request.
        if (MeldalorApplication.getAuthManager().getAuth() == null) {
            return;
        }
        PaymentManager paymentManager = MeldalorApplication.getPaymentManager();
        // Buttons are rebuilt only once a payment-systems version has been stored; otherwise the
        // existing buttons stay and only the refresh below can run.
        if (!TextUtils.isEmpty(paymentManager.getStoredVersion())) {
            // Empties both the menu view and the map first, so repeated calls do not stack
            // duplicate buttons.
            removeButtons();

            // Button that opens the full list of payment facilities
            FloatingActionButton showAll = new FloatingActionButton(activity);
            showAll.setImageResource(R.drawable.operator_other);
            showAll.setLabelText(activity.getString(R.string.title_ShowAllFacilities));
            showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickPaymentForm();
                }
            });
            // "Show all" is counted in buttons.size(), which is why the limit checks below use
            // maxAdded + 1.
            buttons.put(null, showAll);

            // Labelled so the break below leaves both the facility loop and the item loop once the
            // menu is full.
            facilities:
            for (final PaymentFacility facility : paymentManager.getPaymentFacilities()) {
                for (final PaymentFacility.Item item : facility.getItems()) {
                    final PaymentFacility.Item currentItem = item;
                    int maxAdded = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                            ? PAYMENT_ITEMS_PORTRAIT_MAX : PAYMENT_ITEMS_LANDSCAPE_MAX;
                    FloatingActionButton addFacilityButton = new FloatingActionButton(activity);
                    addFacilityButton.setColorNormal(Color.WHITE);
                    addFacilityButton.setColorPressed(Color.WHITE);

                    // Worked example in portrait: maxAdded is 3 and size starts at 1, so items are
                    // added while size is below 4; after the third item size reaches 4 and the
                    // check below ends both loops.
                    if (buttons.size() < maxAdded + 1) {
                        Drawable iconDrawable = ProfileHelper.getOperatorIcon(activity, currentItem, false);
                        // When no cached icon exists a fallback drawable is shown and the real
                        // icon is requested; the button is stored under its item so setIcon can
                        // replace the drawable later.
                        if (iconDrawable == null) {
                            iconDrawable = ProfileHelper.getOperatorIcon(activity, currentItem, true);
                            ProfileHelper.requestOperatorIcon(item, requestMaker, activity);
                        }
                        addFacilityButton.setImageDrawable(iconDrawable);
                        int nameResId = ProfileHelper.getOperatorName(currentItem);
                        // A resource id of 0 means no bundled name exists, so the item's own name
                        // is used as the label.
                        if (nameResId == 0) {
                            addFacilityButton.setLabelText(currentItem.getName(true));
                        } else {
                            addFacilityButton.setLabelText(addFacilityButton.getContext().getString(nameResId));
                        }

                        addFacilityButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openPaymentForm(currentItem);
                            }
                        });
                        buttons.put(currentItem, addFacilityButton);
                    }
                    if (buttons.size() >= maxAdded + 1) {
                        break facilities;
                    }
                }
            }
            // Attaches buttons in map order, so "show all" always comes first.
            addButtons();
        }
        // Refresh runs independently of whether buttons were rebuilt, which lets a first call with
        // no cached version fetch the list.
        if (refresh) {
            ProfileHelper.request(activity, requestMaker, paymentManager);
        }
    }

    public void pickPaymentForm() {
        if (flurryEvent != null) {
            // Anonymous HashMap subclass filled in its initializer to pass a single parameter to
            // the event.
            FlurryAgent.logEvent(flurryEvent, new HashMap<String, String>() {{
                put("Action", "Pick payment operator");
            }});
        }
        Intent intent = new Intent(activity, PaymentActivity.class);
        // May be null if no fragment sits in the container.
        intent.putExtra("PaymentSource", getSourceFragmentClass());
        activity.startActivity(intent);
    }

    public void openPaymentForm(final PaymentFacility.Item item) {
        if (flurryEvent != null) {
            FlurryAgent.logEvent(flurryEvent, new HashMap<String, String>() {{
                put("Action", "Open form");
            }});
        }
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("PaymentOperatorName", item.getName(true));
        intent.putExtra("PaymentOperatorId", item.getId());
        intent.putExtra("PaymentForm", item.getForm());
        intent.putExtra("LimitsKey", item.getLimits());
        intent.putExtra("PaymentSource", getSourceFragmentClass());
        activity.startActivity(intent);
    }

    public void handleResponse(PaymentRequest.PaymentSystemsRetrievedResponse payment) {
        // Passes false so the rebuild after a response does not fire another refresh request.
        if (ProfileHelper.handleResponse(activity, requestMaker, MeldalorApplication.getPaymentManager(), payment)) {
            request(false);
        }
    }

    public void setIcon(PaymentFacility.Item facility, Drawable icon) {
        // Only items that currently have a button are updated; icons for items beyond the cap are
        // ignored.
        if (buttons.containsKey(facility)) {
            buttons.get(facility).setImageDrawable(icon);
        }
    }

    private void removeButtons() {
        // Both the view and the map are cleared together so they stay in step.
        floatingMenu.removeAllMenuButtons();
        buttons.clear();
    }

    private void addButtons() {
        for (FloatingActionButton button : buttons.values()) {
            floatingMenu.addMenuButton(button);
        }
    }

    /**
     * @return Canonical class name of the fragment shown in the activity's container, or null.
     */
    @Nullable
    private String getSourceFragmentClass() {
        if (activity != null) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                return fragment.getClass().getCanonicalName();
            }
        }
        return null;
    }
}

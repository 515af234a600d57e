/*
 * Tab listing the user's toto autobets. onCreateView builds the list and a TotoAutobetsHelper
 * subclass; that helper runs the network requests and reports each new adapter, and the fragment
 * then switches between the empty notice, the progress bar and the list. As the helper's callback,
 * the fragment turns settings changes and coupon actions into delete or place requests and shows
 * coupon details in the activity's sliding panel. The shared keyboard always types into the
 * adapter's active input field, and submit sends that field's value to the toto fragment as a
 * placed bet.
 */
package com.elsaren.ui.fragment.tablet.cart;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.UserSettings;
import com.elsaren.model.response.toto_autobet.TotoAutobetResponse;
import com.elsaren.network.request.toto_autobet.TotoAutobetCouponDeleteRequest;
import com.elsaren.network.request.toto_autobet.TotoAutobetDeleteRequest;
import com.elsaren.network.request.toto_autobet.TotoAutobetInfoRequest;
import com.elsaren.network.request.toto_autobet.TotoAutobetPlaceRequest;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.adapter.TotoAutobetsAdapter;
import com.elsaren.ui.fragment.TotoFragment;
import com.elsaren.ui.fragment.TotoHeaderFragment;
import com.elsaren.ui.fragment.helper.commons.TotoAutobetsHelper;
import com.elsaren.ui.fragment.helper.commons.TotoHelper;
import com.elsaren.ui.fragment.tablet.SlidingFragment;
import com.elsaren.ui.view.SimpleDividerItemDecoration;
import com.elsaren.ui.view.tablet.EmbeddedCurrencyInputLayout;
import com.elsaren.util.RequestMaker;
import com.elsaren.util.listeners.TotoAutobetCallback;
import com.octo.android.robospice.request.SpiceRequest;

public class TotoAutobetTabFragment extends AbstractTabFragment
        implements TotoAutobetCallback, RequestMaker {
    @Bind(R.id.no_items_notif) TextView noItemsNotif;
    @Bind(R.id.progress_bar)   View progressBar;
    @Bind(R.id.list)           RecyclerView recyclerView;

    /**
     * Input field the keyboard types into. rebindKeyboard replaces it and submit reads it; it is
     * null while no adapter exists.
     */
    private EmbeddedCurrencyInputLayout inputSource;
    private TotoAutobetsHelper helper;
    private TabletBaseActivity activity;
    private SlidingFragment slidingFragment;
    private TotoFragment totoFragment;
    private TotoHeaderFragment totoHeaderFragment;

    @Override
    int getIconResId() {
        return R.drawable.tab_toto;
    }

    @Override
    boolean requiresKeyboard() {
        // The keyboard is wanted whenever the empty notice is hidden, which covers both loading
        // and a visible list.
        return noItemsNotif.getVisibility() != View.VISIBLE;
    }

    @Override
    void onSelected() {
        // Points the shared keyboard at the adapter's active field and sets both
        // button-availability flags to true.
        rebindKeyboard(false);
        keyboard.setButtonsAvailability(true, true);
    }

    @Override
    void onUnselected() {
        // Leaving the tab hides the activity's sliding panel, which this tab opens for coupon
        // details.
        activity.getSlidingFragment().hide();
    }

    @Override
    void submit() {
        // Does nothing until onCreateView has created the toto fragment and an active input
        // exists; the event carries the field's current value.
        if ( inputSource != null && totoFragment != null )
            totoFragment.onEvent(new TotoHelper.BetPlacedEvent(inputSource.getValue()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checked before the cast below, so a wrong host fails with a clear IllegalStateException
        // instead of a ClassCastException.
        if ( !(getActivity() instanceof TabletBaseActivity) )
            throw new IllegalStateException("Parent activity must be " + TabletBaseActivity.class.getSimpleName());
        activity = (TabletBaseActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_auto_toto_tablet, null);
        ButterKnife.bind(this, view);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A zero change duration makes item updates redraw at once, without the default change
        // animation.
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public long getChangeDuration() {
                return 0;
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), R.drawable.divider_cart));

        // Uses the parent's two spice managers, which onAttach has already cached in
        // mainCartFragment. The subclass owns one non-cancelable progress dialog and drives the
        // three views from each adapter it reports.
        helper = new TotoAutobetsHelper(getActivity(), mainCartFragment.getMeldalorSpiceManager(), mainCartFragment.getAuthSpiceManager()) {
            final ProgressDialog progressDialog = new ProgressDialog(TotoAutobetTabFragment.this.getContext());
            {
                // The instance initializer runs after the dialog field is set, so the message and
                // the cancel flag apply to that dialog before the helper can request it.
                progressDialog.setMessage(TotoAutobetTabFragment.this.getString(R.string.general_PleaseWait));
                progressDialog.setCancelable(false);
            }

            @Override
            public void onAutobetsAdapterUpdate(TotoAutobetsAdapter adapter) {
                // A null or empty adapter shows the notice, hides the progress bar and the list,
                // and closes the sliding panel.
                if ( adapter == null || adapter.getItemCount() == 0 ) {
                    noItemsNotif.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    TotoAutobetTabFragment.this.activity.getSlidingFragment().hide();
                } else {
                    recyclerView.setAdapter(adapter);
                    // When the active input changes, the parent shows its keyboard only if an
                    // input was switched on; in both cases the keyboard is rebound to the new
                    // active field.
                    adapter.setInputChangeListener(new TotoAutobetsAdapter.Listener() {
                        @Override
                        public void onActiveInputChanged(boolean isOn, int position) {
                            if ( isOn )
                                mainCartFragment.onKeyboardShow();
                            rebindKeyboard(true);
                        }
                    });
                    noItemsNotif.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Nullable
            @Override
            public ProgressDialog getProgressDialog() {
                return progressDialog;
            }
        };

        // The toto fragment and its header are created once for each view creation and linked
        // here. Later, onDetalizeTotoAutobetCoupon nests the toto fragment in the sliding panel.
        slidingFragment = activity.getSlidingFragment();
        totoFragment = TotoFragment.asSlidingFragment();
        totoHeaderFragment = TotoHeaderFragment.asSlidingFragment();
        totoFragment.setHeaderFragment(totoHeaderFragment);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added on each start and removed in onStop, so this fragment receives helper callbacks
        // between start and stop.
        helper.addCallback(this);
        // Info is requested only when the helper has no adapter yet and a user is authenticated.
        // For example, returning to the tab after a successful load reuses the existing adapter
        // without a new request.
        if ( helper.getAutobetsAdapter() == null && MeldalorApplication.getAuthManager().getAuth() != null )
            makeRequest(new TotoAutobetInfoRequest());
    }

    @Override
    public void onStop() {
        helper.removeCallback(this);
        super.onStop();
    }

    public TotoAutobetsHelper getHelper() {
        return helper;
    }

    public TotoFragment getTotoFragment() {
        return totoFragment;
    }

    public TotoHeaderFragment getTotoHeaderFragment() {
        return totoHeaderFragment;
    }

    @Override
    public void makeRequest(SpiceRequest request) {
        // Only the info request switches the view to the progress bar; delete, place and
        // coupon-delete requests leave the views as they are.
        if ( request instanceof TotoAutobetInfoRequest ) {
            noItemsNotif.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        helper.makeRequest(request);
    }

    @Override
    public void onTotoAutobetSettingsChanged(UserSettings.TotoAutobetInfo oldSettings, UserSettings.TotoAutobetInfo newSettings) {
        // Going from on to off deletes the autobet. Any new setting that is on places it, whether
        // it was on before or not. Going from off to off sends nothing.
        if ( oldSettings.isOn() && !newSettings.isOn() ) {
            makeRequest(new TotoAutobetDeleteRequest());
        } else if ( newSettings.isOn() ) {
            makeRequest(new TotoAutobetPlaceRequest(newSettings));
        }
    }

    @Override
    public void onRemoveTotoAutobetCoupon(TotoAutobetResponse.Coupon coupon) {
        // The panel closes only if it is showing this same coupon instance, compared by reference.
        // The keyboard is then rebound to whichever field the adapter now reports as active.
        makeRequest(new TotoAutobetCouponDeleteRequest(coupon.getId()));
        if ( totoFragment.getCoupon() == coupon )
            activity.getSlidingFragment().hide();
        rebindKeyboard(true);
    }

    @Override
    public void onDetalizeTotoAutobetCoupon(@Nullable TotoAutobetResponse.Coupon coupon) {
        // The toto fragment is swapped into the panel only when another fragment is nested.
        // Passing a null coupon hides the panel; any other coupon shows it.
        if ( slidingFragment.getNestedFragment() != totoFragment )
            slidingFragment.setNestedFragment(totoFragment);
        totoFragment.onDetalizeTotoAutobetCoupon(coupon);
        if ( coupon == null )
            activity.getSlidingFragment().hide();
        else
            activity.getSlidingFragment().show();
        rebindKeyboard(true);
    }

    @Override
    public void onEditAutobetCoupon(TotoAutobetResponse.Coupon coupon) {}

    private void rebindKeyboard(boolean dismissable) {
        // Reads the active field from the helper's current adapter each time; with no adapter, the
        // keyboard's input listener is set to null.
        TotoAutobetsAdapter adapter = helper.getAutobetsAdapter();
        if ( adapter != null )
            inputSource = adapter.getActiveInputField();
        else
            inputSource = null;
        keyboard.setInputListener(inputSource);
    }
}

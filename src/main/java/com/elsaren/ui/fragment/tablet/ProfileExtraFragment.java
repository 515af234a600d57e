/*
 * Tablet profile panel that shows the signed-in user's name, client code and balance, plus a
 * two-tab pager for funding the account and for withdrawal tickets. onCreateView requires a
 * TabletBaseActivity host and binds the views. It fills the header and pager only when an auth is
 * present, and it always creates the RadioBar. Between onStart and onStop the fragment is
 * registered on the default EventBus: SessionInfo events refresh the balance, and ItemInfo events
 * swap a details fragment into R.id.details. The popup menu and the ticket button open dialogs on
 * the host activity or post a logout event.
 */
package com.elsaren.ui.fragment.tablet;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.network.request.tickets.TicketRequestType;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.AbstractPaymentOperatorsFragment;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.ClientOperationDetailsFragment;
import com.elsaren.ui.fragment.ScrollableOperatorsFragment;
import com.elsaren.ui.fragment.helper.Collapsable;
import com.elsaren.ui.fragment.helper.RadioFragment;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.ui.fragment.tickets.TicketListFragment;
import com.elsaren.ui.fragment.tickets.TicketsFragment;
import com.elsaren.ui.view.ExtendedTabLayout;
import com.elsaren.ui.view.RadioBar;
import com.elsaren.util.AuthManager;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.FlavorHelper;
import com.meldalor.sdk.SessionInfo;

import de.greenrobot.event.EventBus;

public class ProfileExtraFragment extends BaseSpiceFragment implements Collapsable, RadioFragment {
    @Bind(R.id.radio_bar_container) CoordinatorLayout radioBarContainer;

    @Bind(R.id.name) TextView nameView;
    @Bind(R.id.account) TextView accountView;
    @Bind(R.id.balance) TextView balanceView;

    @Bind(R.id.menu_btn) View menuBtn;
    @Bind(R.id.menu_anchor) View menuAnchor;

    @Bind(R.id.tab_pane) ExtendedTabLayout tabPane;
    @Bind(R.id.pager) ViewPager pager;

    private RadioBar radioBar;
    /**
     * Host activity cached in onCreateView; the menu and ticket actions call showDialog and
     * releaseRadio on it.
     */
    private TabletBaseActivity activity;

    /**
     * Both tab pages are created once per onCreateView and handed back by
     * PaymentOperationsAdapter.getItem for positions 0 and 1.
     */
    private AbstractPaymentOperatorsFragment paymentOperatorsFragment;
    private TicketListFragment payoutFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state /*unused*/) {
        // Fails fast when hosted by any other activity, since the showDialog and releaseRadio
        // calls need this type.
        if (!(getActivity() instanceof TabletBaseActivity)) {
            throw new IllegalStateException("Parent activity must be " + TabletBaseActivity.class.getSimpleName());
        }

        activity = (TabletBaseActivity) getActivity();

        // Inflated with a null parent, so the layout params declared on the XML root are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_profile_extra, null);
        ButterKnife.bind(this, view);

        AuthManager authManager = MeldalorApplication.getAuthManager();
        // Without an auth, the text views keep their layout text and the pager gets no adapter, so
        // tabPane is never linked to it.
        if (authManager.getAuth() != null) {
            nameView.setText(authManager.getName());
            // %d requires an integral client code; any other type would throw an
            // IllegalFormatConversionException.
            accountView.setText(String.format("%d", authManager.getAuth().getClientCode()));
            balanceView.setText(CurrencyUtils.format(authManager.getBalance().doubleValue(), authManager.getCurrency()));

            paymentOperatorsFragment = new ScrollableOperatorsFragment();
            payoutFragment = TicketListFragment.forThemes(TicketRequestType.WITHDRAW, null);
            // The adapter is set before setupWithViewPager so the tab layout can read both page
            // titles when it links to the pager.
            pager.setAdapter(new PaymentOperationsAdapter());
            tabPane.setupWithViewPager(pager);
        }

        // Runs regardless of auth state; getRadioBar returns whatever this produces.
        radioBar = RadioBar.make(radioBarContainer);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop confines the onEvent handlers to the time
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnClick(R.id.menu_btn)
    public void onMenuClick() {
        // The popup anchors to menuAnchor rather than to the button, and END gravity aligns it to
        // the anchor's end edge.
        PopupMenu popupMenu = new PopupMenu(getActivity(), menuAnchor, Gravity.END);
        popupMenu.getMenu().add(R.string.title_PasswordChange);
        popupMenu.getMenu().add(R.string.string_Exit);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items were added by string resource without ids, so a click is matched by
                // comparing its title text with the same resources.
                String sysType = item.getTitle().toString();
                if (getString(R.string.title_PasswordChange).equals(sysType)) {
                    activity.showDialog(FlavorHelper.getPasswordChangeFragment());
                } else if (getString(R.string.string_Exit).equals(sysType)) {
                    // Logout is broadcast as an event, and the host's radio is released right
                    // after posting.
                    EventBus.getDefault().post(new ProfileHelper.LogoutEvent());
                    activity.releaseRadio();
                }
                // Returning true marks every click as handled, including titles that match neither
                // branch.
                return true;
            }
        });
        popupMenu.show();
    }

    @OnClick(R.id.ticket_btn)
    public void showTickets() {
        activity.showDialog(TicketsFragment.forTickets(TicketRequestType.GENERAL, null));
    }

    /**
     * Called by EventBus for a posted ItemInfo. Replaces whatever is in R.id.details with a
     * details fragment built from it, using slide-from-bottom animations for enter, exit and pop.
     */
    public void onEvent(ProfileHelper.ItemInfo info) {
        if (cartFragment != null) {
            cartFragment.hide();
        }
        getChildFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom, R.anim
                .abc_slide_in_bottom, R.anim.abc_slide_out_bottom)
            .replace(R.id.details, ClientOperationDetailsFragment.instantiate(info))
            .commit();
    }

    /**
     * EventBus delivers on the posting thread by default, so the balance update is moved to the UI
     * thread before balanceView is touched.
     */
    public void onEvent(SessionInfo response) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The balance is re-read from AuthManager rather than taken from the event, so the
                // event only triggers a refresh.
                AuthManager authManager = MeldalorApplication.getAuthManager();
                if (authManager != null) {
                    balanceView.setText(CurrencyUtils.format(authManager.getBalance().doubleValue(), authManager.getCurrency()));
                }
            }
        });
    }

    @Override
    public float getCollapsedWeight() {
        return 0.4f;
    }

    @Override
    public boolean shouldAnimateCollapsing() {
        return true;
    }

    @Override
    public RadioBar getRadioBar() {
        return radioBar;
    }

    /**
     * Serves the two tabs: position 0 is the operators page and position 1 is the withdrawal
     * ticket list. Because getCount is 2, the default branches throw only if a caller passes an
     * index outside 0..1.
     */
    private class PaymentOperationsAdapter extends FragmentStatePagerAdapter {
        public PaymentOperationsAdapter() {
            // Using the child fragment manager makes the pages children of this fragment, so they
            // follow its lifecycle.
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    // Returns the instance created in onCreateView rather than a new one, so the
                    // same object comes back whenever the adapter asks for the page again.
                    fragment = paymentOperatorsFragment;
                    break;
                case 1:
                    fragment = payoutFragment;
                    break;
                default:
                    throw new IllegalStateException("No tab defined for position == " + position);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles must follow the getItem order: 0 is fund account, 1 is withdraw.
            String title;

            switch (position) {
                case 0:
                    title = getString(R.string.tab_fundAccount);
                    break;
                case 1:
                    title = getString(R.string.tab_Withdraw);
                    break;
                default:
                    throw new IllegalStateException("No tab defined for position == " + position);
            }

            return title;
        }
    }
}

/*
 * Shows the signed-in client's account code and formatted balance, read from the application's
 * AuthManager. Tapping the balance swaps it for a progress bar and asks the injected RequestMaker
 * for a session-info request. When a SessionInfo event arrives on the event bus, the header
 * reloads from AuthManager and shows the balance again. Tapping the withdraw icon replaces the
 * activity container with the withdrawal ticket list and adds that change to the back stack.
 */
package com.elsaren.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.Auth;
import com.elsaren.network.request.SessionInfoRequest;
import com.elsaren.network.request.tickets.TicketRequestType;
import com.elsaren.ui.fragment.tickets.TicketListFragment;
import com.elsaren.util.AuthManager;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.RequestMaker;
import com.meldalor.sdk.SessionInfo;

import de.greenrobot.event.EventBus;

public class ClientOperationsHeaderFragment extends Fragment {
    @Bind(R.id.account)
    TextView account;
    @Bind(R.id.balance)
    TextView balance;
    @Bind(R.id.balance_progress_bar)
    View balanceProgressBar;

    /**
     * Set by the owner through setRequestMaker; while it is null, balance taps do nothing.
     */
    private RequestMaker requestMaker;

    public ClientOperationsHeaderFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the layout's root to be a LinearLayout.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_profile_header, null);
        ButterKnife.bind(this, layout);
        resetUserData();
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between start and stop, so SessionInfo events posted while stopped never
        // reach this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The UI work is posted to the main thread because the event may be delivered on another
     * thread. The event's contents are not read; the values come from AuthManager.
     */
    public void onEvent(SessionInfo response) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetUserData();
                balance.setVisibility(View.VISIBLE);
                balanceProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void setRequestMaker(RequestMaker requestMaker) {
        this.requestMaker = requestMaker;
    }

    private void resetUserData() {
        AuthManager manager = MeldalorApplication.getAuthManager();
        Auth auth = manager.getAuth();
        // With no auth the texts keep whatever they already show.
        if (auth != null) {
            balance.setText(CurrencyUtils.format(manager.getBalance().doubleValue(), manager.getCurrency()));
            account.setText(String.format(getString(R.string.string_InfoAccount), auth.getClientCode()));
        }
    }

    @OnClick(R.id.balance)
    public void onBalanceClick() {
        if (requestMaker != null) {
            Auth auth = MeldalorApplication.getAuthManager().getAuth();
            if (auth != null) {
                // The progress bar stays visible until a SessionInfo event arrives.
                balance.setVisibility(View.INVISIBLE);
                balanceProgressBar.setVisibility(View.VISIBLE);
                requestMaker.makeRequest(new SessionInfoRequest(auth));
            }
        }
    }

    @OnClick(R.id.withdraw_icon)
    public void onWithdrawClick() {
        Fragment fragment = TicketListFragment.forThemes(TicketRequestType.WITHDRAW, null);
        // Adding to the back stack lets the back button return to the profile.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("BackstackTickets")
                .commit();
        DeviceInfoUtils.amplitudeLog("Profile_Claim winnings", "From", "Profile");
    }
}

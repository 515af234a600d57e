/*
 * Hosts a bet history child fragment in the history container of a two-layer tablet layout and
 * gives it the line type from this fragment's arguments. Placed-bet events reach that history
 * through updateHistory.
 */
package com.elsaren.ui.fragment.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.helper.CartCallback;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.util.Cart;
import com.meldalor.sdk.SessionInfo;

public class DoubleLayerFragment extends Fragment implements CartCallback {
    private BetHistoryFragment betHistoryFragment;
    private String lineType;

    public static DoubleLayerFragment instantiate(String lineType) {
        Bundle args = new Bundle();
        args.putString("LineType", lineType);

        DoubleLayerFragment fragment = new DoubleLayerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The child history fragment runs the same TabletBaseActivity check; this one only fails
        // earlier.
        if(!(getActivity() instanceof TabletBaseActivity))
            throw new IllegalStateException("Parent activity must be " + TabletBaseActivity.class.getSimpleName());

        View view = inflater.inflate(R.layout.fragment_double_layer, null);
        ButterKnife.bind(this, view);

        lineType = getArguments().getString("LineType");
        // Each view creation replaces the container's content with a new history fragment.
        // updateHistory dereferences this field, so it must not be called before onCreateView.
        betHistoryFragment = BetHistoryFragment.instantiate(lineType);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.history_container, betHistoryFragment)
                .commit();

        if (!MeldalorApplication.getCart().getBets().isEmpty())
            showCart();

        return view;
    }

    public boolean cartShown() {
        return false;
    }

    public void showCart() {
    }

    public void hideCart() {

    }

    /**
     * The history fragment also reapplies its dim state after the adapter has taken the bet.
     */
    public void updateHistory(CartHelper.BetPlacedEvent event) {
        betHistoryFragment.update(event);
    }

    public void updateCart(CartHelper.BetsChangedEvent event) {

    }

    @Override
    public void cartBetAdded(Cart cart, Bet bet) {

    }

    @Override
    public void cartBetRemoved(Cart cart, Bet bet) {

    }

    @Override
    public void cartBetReplaced(Cart cart, Bet betRemoved, Bet betAdded) {

    }

    public void onAuthUpdate(SessionInfo response) {

    }
}

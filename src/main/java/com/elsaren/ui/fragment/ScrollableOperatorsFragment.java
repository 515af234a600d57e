/*
 * Shows the items of all payment facilities as pages of three in a child fragment. On tablets
 * onCreateView shows the overlay's progress while no facilities are loaded. It also posts one call
 * to the retrieved-event handler, so facilities that are already loaded appear without waiting for
 * an event. The handler does nothing while the list is empty. Otherwise it flattens every
 * facility's items into one list and replaces the container with an OperatorPage.
 */
package com.elsaren.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.DeviceInfoUtils;

import java.util.ArrayList;

public class ScrollableOperatorsFragment extends AbstractPaymentOperatorsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_operators_scrollable, null);
        ButterKnife.bind(this, view);

        if (DeviceInfoUtils.isTablet(this.getActivity())) {
            overlay = ((OverlayView)view.findViewById(R.id.overlay));

            if (paymentManager.getPaymentFacilities().isEmpty())
                overlay.showProgress();
            else
                overlay.hideProgress();
        }

        // Deferred until the view is attached, so the child transaction runs after onCreateView
        // has returned the view.
        view.post(new Runnable() {
            @Override public void run() { onEvent(new ProfileHelper.PaymentSystemsRetrievedEvent());}
        });

        return view;
    }

    @Override
    public void onEvent(ProfileHelper.PaymentSystemsRetrievedEvent event) {
        if (!paymentManager.getPaymentFacilities().isEmpty()) {
            // The overlay is only bound on tablets, so it is null on phones.
            if (null != overlay)
                overlay.hideAll();

            ArrayList<PaymentFacility.Item> facilityItems = new ArrayList<>();
            for (PaymentFacility paymentFacility : MeldalorApplication.getPaymentManager().getPaymentFacilities()) {
                for (PaymentFacility.Item item : paymentFacility.getItems())
                    facilityItems.add(item);
            }

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // number of pages of 3 items needed to hold all items (rounded up)
            int n = facilityItems.size() / 3 + ((facilityItems.size() % 3 == 0) ? 0 : 1);
            // Example: 7 items give 7/3 = 2, plus 1 for the remainder, so 3 pages; 6 items give
            // exactly 2. The call passes 0, that count, 3 and the flat list.
            fragmentTransaction.replace(R.id.container, OperatorPage.instantiate(0, n, 3, facilityItems)).commit();
        }
    }

}

/*
 * Shows every payment operator item from all payment facilities in a paged grid of three columns,
 * with as many rows as fit the pager's height. onCreateView posts a first call to onEvent. The
 * same method also runs when a payment-systems-retrieved event arrives, so the grid is built once
 * facilities exist. On tablets, an overlay shows progress while no facilities are loaded.
 */
package com.elsaren.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.ui.view.CirclePageIndicator;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.DeviceInfoUtils;

import java.util.ArrayList;

public class PageableOperatorsFragment extends AbstractPaymentOperatorsFragment {

    @Bind(R.id.view_pager)
    ViewPager pager;

    @Bind(R.id.pager_indicator)
    CirclePageIndicator pagerIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_payment_operators, null);
        ButterKnife.bind(this, v);

        // The overlay is only looked up on tablets. onEvent therefore checks it for null before
        // using it.
        if (DeviceInfoUtils.isTablet(getActivity())) {
            overlay = (OverlayView) v.findViewById(R.id.overlay);
            if (paymentManager.getPaymentFacilities().isEmpty()) {
                overlay.showProgress();
            } else {
                overlay.hideProgress();
            }
        }

        // Posting delays the first build until after layout, so that pager.getHeight() has a real
        // value.
        v.post(new Runnable() {

            @Override
            public void run() {
                onEvent(new ProfileHelper.PaymentSystemsRetrievedEvent());
            }
        });

        return v;
    }

    @Override
    public void onEvent(ProfileHelper.PaymentSystemsRetrievedEvent event) {
        // With no facilities yet, nothing is built, and a later event triggers the build.
        if (!paymentManager.getPaymentFacilities().isEmpty()) {
            if (overlay != null) {
                overlay.hideAll();
            }

            ArrayList<PaymentFacility.Item> items = new ArrayList<>();
            for (PaymentFacility facility : MeldalorApplication.getPaymentManager().getPaymentFacilities()) {
                for (PaymentFacility.Item item : facility.getItems()) {
                    items.add(item);
                }
            }

            // A throwaway item view is measured to get its natural height.
            View temp = LayoutInflater.from(getActivity()).inflate(R.layout.operator_layout, null);
            temp.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // With a measured height of 60 and an ITEM_MARGIN of 5, itemHeight is 80. A pager 500
            // high then gets 500 / 80 = 6 rows, since integer division drops the remainder.
            int itemHeight = temp.getMeasuredHeight() + 4 * OperatorPage.ITEM_MARGIN;

            int columnCount = 3;
            int rowCount = pager.getHeight() / itemHeight;

            OperatorsFilter filter = new OperatorsFilter(items);

            OperatorsPagerAdapter adapter = new OperatorsPagerAdapter(getChildFragmentManager(), rowCount, columnCount,
                    pagerIndicator, filter.getFilteredItems());
            pager.setAdapter(adapter);
            pagerIndicator.setViewPager(pager);
        }
    }
}

/*
 * Shows the payment layout with a countdown toolbar whose back arrow acts like the back button.
 * The toolbar is configured only after super.onCreate returns. Both the first intent and any later
 * one delivered to onNewIntent go through openFragmentDependsOnIntent, which reads the Ticket and
 * TicketsTypes extras.
 */
package com.elsaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;

import com.elsaren.R;
import com.elsaren.model.profile.tickets.TicketType;
import com.elsaren.network.request.tickets.TicketRequestType;
import com.elsaren.ui.fragment.helper.RadioListener;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.util.PaymentFloatingMenu;

public class TicketActivity extends MeldalorBaseActivity implements RadioListener {

    @Bind(R.id.countdown_toolbar) CountdownToolbar countdownToolbar;

    @Override public int getLayoutResId() {
        return R.layout.activity_payment;
    }

    @Override public CountdownToolbar getCountdownToolbar() {
        return countdownToolbar;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countdownToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        countdownToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        openFragmentDependsOnIntent(getIntent());
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFragmentDependsOnIntent(intent);
    }

    public void openFragmentDependsOnIntent(Intent intent) {
        // getSerializableExtra yields null for an absent key, and a present value of another type
        // fails the cast.
        TicketType ticketType = (TicketType) intent.getSerializableExtra("Ticket");
        TicketRequestType ticketTypes = (TicketRequestType) intent.getSerializableExtra("TicketsTypes");
    }

    @Override public PaymentFloatingMenu getPaymentMenu() {
        return null;
    }
}

/*
 * A payment screen under a back-arrow toolbar that places either one operator's payment form or a
 * pageable list of operators in R.id.container. The choice comes from the launching intent's
 * extras, on a fresh start and on each new intent, and each choice sends an analytics event naming
 * where the user came from.
 */
package com.elsaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;

import com.elsaren.R;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.model.profile.general.Form;
import com.elsaren.ui.fragment.PageableOperatorsFragment;
import com.elsaren.ui.fragment.PaymentFormFragment;
import com.elsaren.ui.fragment.QuotesBetFragment;
import com.elsaren.ui.fragment.helper.RadioListener;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.PaymentFloatingMenu;

public class PaymentActivity extends MeldalorBaseActivity implements RadioListener {
    @Bind(R.id.countdown_toolbar)
    CountdownToolbar countdownToolbar;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_payment;
    }

    @Override
    public CountdownToolbar getCountdownToolbar() {
        return countdownToolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countdownToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        countdownToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentActivity.this.onBackPressed();
            }
        });
        // After recreation the fragment manager restores the container's fragment, so the intent
        // is routed only on a fresh start.
        if (savedInstanceState == null) {
            openFragmentDependsOnIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives new extras here and swaps the container to match them.
        openFragmentDependsOnIntent(intent);
    }

    public void openFragmentDependsOnIntent(Intent intent) {
        String sourceClass = intent.getStringExtra("PaymentSource");
        String baseBreadCrumb;
        // For example, a missing source gives "(Unknown)", the canonical name of QuotesBetFragment
        // gives "Bet", and any other class name gives "Profile".
        if (TextUtils.isEmpty(sourceClass)) {
            baseBreadCrumb = "(Unknown)";
        } else if (QuotesBetFragment.class.getCanonicalName().equals(sourceClass)) {
            baseBreadCrumb = "Bet";
        } else {
            baseBreadCrumb = "Profile";
        }

        String operator = intent.getStringExtra("PaymentOperatorId");
        String operatorName = intent.getStringExtra("PaymentOperatorName");
        Form form = (Form) intent.getSerializableExtra("PaymentForm");
        PaymentFacility.Limits limits = (PaymentFacility.Limits) intent.getSerializableExtra("LimitsKey");
        // Only the operator name picks the form branch; the operator id is used just for logging.
        // Form and limits may be null if the extras are absent.
        if (!TextUtils.isEmpty(operatorName)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, PaymentFormFragment.instantiate(operatorName, form, limits))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();

            DeviceInfoUtils.amplitudeLog("Profile_Deposit", new Pair<String, String>("From", baseBreadCrumb), new Pair<String, String>("ID", operator));
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new PageableOperatorsFragment())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();

            DeviceInfoUtils.amplitudeLog("Profile_Deposit_List", "From", baseBreadCrumb);
        }
    }

    @Override
    public PaymentFloatingMenu getPaymentMenu() {
        // This activity provides no payment floating menu.
        return null;
    }
}

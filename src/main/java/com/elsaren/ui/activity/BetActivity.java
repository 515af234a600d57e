/*
 * Hosts one quotes fragment for a bet inside the navigation drawer shell, built from the extras
 * that startForBet writes. A quotes menu helper is kept in step with the fragment at the top of
 * the container. Its indicators are set on create and on each back-stack change, and it is
 * refreshed when the options menu is built or bet settings change. A spice manager runs between
 * onStart and onStop, and drawer taps hand off to LineActivity and close this screen.
 */
package com.elsaren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.line.Quote;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.MeldalorSpiceService;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.QuotesBetFragment;
import com.elsaren.ui.fragment.TranslationFragment;
import com.elsaren.ui.fragment.helper.QuotesMenuAdjustable;
import com.elsaren.ui.fragment.helper.QuotesMenuHelper;
import com.elsaren.ui.view.BetSettingsViewHolder;
import com.elsaren.util.ActionBarManager;
import com.elsaren.util.PaymentFloatingMenu;
import com.elsaren.util.UiUtil;
import com.github.clans.fab.FloatingActionMenu;
import com.octo.android.robospice.SpiceManager;

public class BetActivity extends NavigationDrawerActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Started in onStart and asked to stop in onStop, so it is live only while the activity is
     * visible.
     */
    private SpiceManager meldalorSpiceManager;

    private QuotesBetFragment quotesBetFragment;

    @Bind(R.id.fab_payment_menu)
    FloatingActionMenu floatingPaymentMenu;
    @Bind(R.id.payment_loading_progress_bar)
    View paymentProgress;
    private PaymentFloatingMenu paymentMenu;

    private QuotesMenuHelper menuHelper;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_quotes;
    }

    /**
     * Opens the screen outside the translation flow by passing false for the translation flag.
     */
    public static void startForBet(Context context, Bet bet, Quote quote, boolean showCart) {
        startForBet(context, bet, quote, showCart, false);
    }

    /**
     * The extra keys written here must match the ones read back in onCreate; Bet and Quote travel
     * as Serializable extras.
     */
    public static void startForBet(Context context, Bet bet, Quote quote, boolean showCart, boolean translationScreen) {
        Intent intent = new Intent(context, BetActivity.class);
        intent.putExtra("Bet", bet);
        intent.putExtra("Quote", quote);
        intent.putExtra("ShowCart", showCart);
        intent.putExtra("TranslationScreen", translationScreen);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // The drawer indicator is off because the toolbar gets a back arrow below instead.
        drawerToggle.setDrawerIndicatorEnabled(false);

        meldalorSpiceManager = new SpiceManager(MeldalorSpiceService.class);

        // The anonymous subclass only changes the color used when fast bet is on, making it white.
        menuHelper = new QuotesMenuHelper(this, true, true) {
            @Override
            protected int getFastBetOnColor() {
                return android.R.color.white;
            }
        };

        paymentMenu = new PaymentFloatingMenu(this, floatingPaymentMenu, paymentProgress);
        paymentMenu.setFlurryEvent("Deposit Bet");

        // The same call is repeated in onResume, so the inherited session handler runs on every
        // return to the screen, not only at creation.
        onEvent(new SessionLoginResponse());

        Bet bet = (Bet) getIntent().getSerializableExtra("Bet");
        Quote quote = (Quote) getIntent().getSerializableExtra("Quote");
        // Missing extras default to showing the cart and to not coming from the translation
        // screen.
        boolean showCart = getIntent().getBooleanExtra("ShowCart", true);

        boolean openFromTranslations = getIntent()
                .getBooleanExtra("TranslationScreen", false);

        quotesBetFragment = QuotesBetFragment.forBet(bet, quote, showCart, openFromTranslations);

        if (countdownToolbar != null) {
            countdownToolbar.setNavigationIcon(R.drawable.ic_arrow_back_light);
            countdownToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // The status bar filler takes the sport color of the bet's event. This step is skipped
        // when no bet was passed, although the fragment is still created with a null bet.
        if (statusBarFiller != null && bet != null) {
            statusBarFiller.setBackgroundResource(UiUtil.getColorResId(bet.getEvent().getSportKind()));
        }

        // The replace is not added to the back stack, so onBackStackChanged does not fire for this
        // first fragment. That is why the indicators are set directly right after.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, quotesBetFragment).commit();

        menuHelper.setIndicators(quotesBetFragment.hasFastBetIndicator(), quotesBetFragment.hasOptionsIndicator());
        menuHelper.update();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.quotes, menu);

        // The menu item only exists after inflation, so the helper gets it here and updates again
        // in addition to the update in onCreate.
        menuHelper.setMenuItem(menu.findItem(R.id.bet_settings));
        menuHelper.update();
        return true;
    }

    public QuotesMenuHelper getMenuHelper() {
        return menuHelper;
    }

    public void onEvent(BetSettingsViewHolder betSettings) {
        menuHelper.update();
    }

    @Override
    protected void onStart() {
        super.onStart();

        meldalorSpiceManager.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        onEvent(new SessionLoginResponse());
    }

    @Override
    protected void onStop() {
        super.onStop();

        meldalorSpiceManager.shouldStop();
    }

    /**
     * The chosen drawer item is passed to LineActivity as an extra, and this screen finishes
     * instead of opening it itself.
     */
    @Override
    public void onSideMenuItemClick(int menuItemId) {
        Intent action = new Intent(this, LineActivity.class);
        action.putExtra("DrawerItemClicked", menuItemId);
        drawerLayout.closeDrawers();
        startActivity(action);
        finish();
    }

    @Override
    public PaymentFloatingMenu getPaymentMenu() {
        return paymentMenu;
    }

    @Override
    public void onBackStackChanged() {
        // After a push or pop, the fragment now in the container decides the indicators. A
        // fragment that is not QuotesMenuAdjustable turns both off.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

        boolean hasFastBet = false, hasOptions = false;

        if (fragment instanceof QuotesMenuAdjustable) {
            hasFastBet = ((QuotesMenuAdjustable) fragment).hasFastBetIndicator();
            hasOptions = ((QuotesMenuAdjustable) fragment).hasOptionsIndicator();
        }

        menuHelper.setIndicators(hasFastBet, hasOptions);
        menuHelper.update();
    }

    @Override
    public void reset(BaseSpiceFragment fragment){
        super.reset(fragment);

        ActionBarManager actionBarManager = fragment.getActionBarManager();

        // A translation fragment in landscape hides the action bar; any other fragment, or
        // portrait orientation, shows it. Fragments without an action bar manager are left as they
        // are.
        if(actionBarManager != null) {
            if (fragment instanceof TranslationFragment
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                fragment.getActionBarManager().hide();
            } else {

                fragment.getActionBarManager().unhide();
            }
        }
    }

}

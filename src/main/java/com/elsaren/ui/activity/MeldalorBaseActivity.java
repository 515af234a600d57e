package com.elsaren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.model.news.NewsItem;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.RadioListener;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.ui.view.RadioBar;
import com.elsaren.util.PaymentFloatingMenu;
import com.elsaren.util.PermissionUtils;
import com.elsaren.util.UiUtil;
import com.elsaren.util.io.FileUtils;
import com.elsaren.util.news.NewsDelegatorService;
import com.elsaren.util.news.NewsFetcher;
import com.meldalor.sdk.SessionInfo;

import de.greenrobot.event.EventBus;

/**
 * Base of the phone screens: inflates the subclass layout and binds it, makes the subclass toolbar
 * the action bar, hosts the radio bar in R.id.radio_bar_container, and adapts the toolbar and the
 * floating menus to the fragment given to reset(). While started it fetches the news (NewsFetcher
 * posts each new item as a notification) and shows the items that NewsDelegatorService relays.
 */
public abstract class MeldalorBaseActivity extends AppCompatActivity implements RadioListener {

    /**
     * Optional binding: layouts without a status bar filler leave it null.
     */
    @Nullable
    @Bind(R.id.status_bar_filler)
    View statusBarFiller;

    @Bind(R.id.radio_bar_container)
    CoordinatorLayout radioBarContainer;

    private RadioBar radioBar;

    private final NewsDelegatorService.BroadcastReceiver newsReceiver = new NewsDelegatorService.BroadcastReceiver();

    private NewsFetcher newsFetcher;

    @LayoutRes
    public abstract int getLayoutResId();

    /**
     * The toolbar of this screen, or null when the screen has none of its own.
     */
    public abstract CountdownToolbar getCountdownToolbar();

    /**
     * The deposit menu of this screen, or null when the screen has none.
     */
    public abstract PaymentFloatingMenu getPaymentMenu();

    /**
     * Subclass fields are bound here, so they can be used right after super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        ButterKnife.bind(this);

        if (getCountdownToolbar() != null) {
            getCountdownToolbar().setAsSupportActionBar(this);
        }

        radioBar = RadioBar.make(radioBarContainer);
        newsFetcher = new NewsFetcher(this);

        // Going back shows another fragment, so the screen adapts to it as it did on opening.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment instanceof BaseSpiceFragment) {
                    reset((BaseSpiceFragment) fragment);
                }
            }
        });

        if (savedInstanceState == null) {
            showNewsItem(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showNewsItem(intent);
    }

    /**
     * A news notification tapped while no screen was running starts this one with the item.
     */
    private void showNewsItem(Intent intent) {
        if (intent != null && "ShowNewsItem".equals(intent.getAction())) {
            UiUtil.showNewsItem(this, (NewsItem) intent.getSerializableExtra("NewsItem"));
        }
    }

    /**
     * EventBus delivers the subclasses' onEvent methods only while the screen is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(newsReceiver, new IntentFilter("ShowNewsItem"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(newsReceiver, new IntentFilter("ShowNewsItem"));
        }
        radioBar.onActivityStarted(this);
        // At most every two hours, or at once after a process start (MeldalorApplication forces it).
        newsFetcher.start();
        newsFetcher.tryToFetch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        radioBar.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        radioBar.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        radioBar.onActivityStopped(this);
        newsFetcher.stop();
        unregisterReceiver(newsReceiver);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The files picked in the picker that FileUtils.openFilePickDialog opened go to the screen in
     * R.id.container, which opened it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileUtils.deliverPickedFiles(this, getSupportFragmentManager().findFragmentById(R.id.container),
                requestCode, resultCode, data);
    }

    /**
     * A permission asked for through PermissionUtils and granted is told to whoever waits for it,
     * by its request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new PermissionUtils.PermissionGranted(requestCode));
        }
    }

    /**
     * Sign-in state changed: the options menu is built again, since its items depend on it.
     */
    public void onEvent(SessionInfo sessionInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                supportInvalidateOptionsMenu();
            }
        });
    }

    /**
     * Adapts the screen to the fragment just put into R.id.container: toolbar indicators and
     * spinner, the deposit menu and the radio bar follow what the fragment requires.
     */
    public void reset(BaseSpiceFragment fragment) {
        CountdownToolbar toolbar = getCountdownToolbar();
        if (toolbar != null) {
            if (fragment.requiresToolbarIndicators()) {
                toolbar.showIndicators();
            } else {
                toolbar.hideIndicators();
            }
            if (fragment.requiresToolbarSpinner() && getSupportActionBar() != null) {
                toolbar.showSpinner(getSupportActionBar());
            } else {
                toolbar.hideSpinner();
            }
        }

        PaymentFloatingMenu paymentMenu = getPaymentMenu();
        if (paymentMenu != null) {
            if (fragment.requiresPaymentMenu()) {
                paymentMenu.setVisible();
            } else {
                paymentMenu.setGone();
            }
        }

        if (radioBar != null && !fragment.requiresRadioBar()) {
            radioBar.dismiss(true);
        }
    }

    /**
     * Pops every back stack entry, so the next fragment starts a fresh top-level screen.
     */
    public void clearFragmentBackStack() {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public RadioBar getRadioBar() {
        return radioBar;
    }

    @Nullable
    public View getStatusBarFiller() {
        return statusBarFiller;
    }

    //region RadioListener: the screen's radio bar plays the broadcast

    @Override
    public void startRadio(Event event, String langExpression) {
        radioBar.startRadio(event, langExpression);
    }

    @Override
    public void switchRadioBackgroundState() {
        radioBar.switchRadioBackgroundState();
    }

    @Override
    public boolean isRadioInBackground() {
        return radioBar.isRadioInBackground();
    }

    @Override
    public Event getRadioEvent() {
        return radioBar.getRadioEvent();
    }

    @Override
    public void releaseRadio() {
        radioBar.releaseRadio();
    }

    @Override
    public void setDelayedUnbind(boolean delayedUnbind) {
        radioBar.setDelayedUnbind(delayedUnbind);
    }

    @Override
    public int getAudioSessionId() {
        return radioBar.getAudioSessionId();
    }

    //endregion
}

/*
 * Shows the splash screen while a bound config service prepares host configuration, then opens the
 * main screen. onStart either finishes at once, when the running version is listed as unsupported,
 * or it starts the logo animator and binds the service. Once connected, the activity registers its
 * reply messenger. ConfigHandler then receives progress updates, which drive the texts, and
 * finishing messages, which store any delivered config and launch the next activity. onStop
 * unbinds and pauses the animator, and onDestroy ends it.
 */
package com.elsaren.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;
import com.badoo.mobile.util.WeakHandler;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.host_fetch.ConfigService;
import com.elsaren.util.updater.RemoteVersionInfo;
import com.elsaren.util.updater.UpdateManager;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.meldalor.sdk.config.Config;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SplashActivity extends Activity {

    /**
     * Fade-in length in milliseconds for the percent and welcome texts.
     */
    private static final int FADE_DURATION = 2000;

    @Bind(R.id.version) TextView version;
    @Bind(R.id.text) TextView welcomeText;
    @Bind(R.id.progress) ImageView progressView;
    @Bind(R.id.progress_bar) View progressBar;
    @Bind(R.id.progress_info) TextView progressPercentView;
    private LoaderAnimator loaderAnimator;
    private WeakHandler handler;
    /**
     * Set only in onServiceConnected and cleared on disconnect or in onStop, so unbindService runs
     * only while a connection exists.
     */
    private boolean configServiceBound;

    /**
     * Sends to the config service; it is assigned from the binder on connection and cleared when
     * the service disconnects.
     */
    private Messenger messengerOut;
    /**
     * Receives the service's replies on ConfigHandler; it travels in both the bind intent and the
     * registration message.
     */
    private Messenger messengerIn;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are locked to landscape and other devices to portrait; launchApp makes the same
        // tablet check to pick the next screen.
        setRequestedOrientation(DeviceInfoUtils.isTablet(this)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        Amplitude.getInstance().initialize(this, getString(R.string.key_amplitude)).enableForegroundTracking(getApplication());
        // The analytics and crash user id is the auth's client code as a string, set only when an
        // auth already exists.
        if (MeldalorApplication.getAuthManager().getAuth() != null) {
            long clientCodeValue = MeldalorApplication.getAuthManager().getAuth().getClientCode();
            Crashlytics.setUserIdentifier(String.valueOf(clientCodeValue));
            Amplitude.getInstance().setUserId(String.valueOf(clientCodeValue));
        }
        version.setText(DeviceInfoUtils.appVersion(this));
        progressView.setColorFilter(ContextCompat.getColor(this, R.color.supplimentary));
        MeldalorApplication.enableAppsflyer(this, getString(R.string.key_appsflyer));

        messengerIn = new Messenger(new ConfigHandler(this));
        loaderAnimator = new LoaderAnimator();
        handler = new WeakHandler();
    }

    @Override protected void onStart() {
        super.onStart();
        // When the current version is blocked the service is never bound, so configServiceBound
        // stays false and onStop skips unbinding.
        if (shouldTerminateLaunch()) {
            MeldalorApplication.createUnsupportedVersionAlert();
            finish();
        } else {
            loaderAnimator.start();

            Intent intent = new Intent(this, ConfigService.class);
            intent.putExtra("Messenger", messengerIn);

            bindService(intent, configConnection, BIND_AUTO_CREATE);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override protected void onStop() {
        if (configServiceBound) {
            unbindService(configConnection);
            configServiceBound = false;
        }
        loaderAnimator.stop();
        super.onStop();
    }

    @Override protected void onDestroy() {
        // Marks the animator destroyed first, so no animation end can post another logo load, then
        // releases Glide's request on the image view.
        loaderAnimator.destroy();
        Glide.clear(progressView);
        super.onDestroy();
    }

    /**
     * True only when all four hold: version info is present, its unsupported list is present, that
     * list contains the current version code, and an update URL is set. A listed version with an
     * empty URL still launches normally.
     */
    private boolean shouldTerminateLaunch() {
        final UpdateManager updateManager = MeldalorApplication.getUpdateManager();
        final RemoteVersionInfo remoteVersionInfo = updateManager.getRemoteVersionInfo();

        return remoteVersionInfo != null
                && remoteVersionInfo.getUnsupportedVersions() != null
                && remoteVersionInfo.getUnsupportedVersions().contains(updateManager.getCurrentVersionCode())
                && !TextUtils.isEmpty(remoteVersionInfo.getUrl());
    }

    private void launchApp() {
        Class<?> clazz;
        final boolean tablet = DeviceInfoUtils.isTablet(this);
        // TabletBaseActivity on tablets, LineActivity otherwise; finishing afterwards keeps the
        // splash out of the back stack.
        clazz = tablet ? TabletBaseActivity.class : LineActivity.class;
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        finish();
    }

    /**
     * Holds the activity weakly so queued replies do not keep it alive; each branch rechecks get()
     * before touching it, and exceptions are logged rather than thrown.
     */
    private static class ConfigHandler extends Handler {

        private final WeakReference<SplashActivity> activity;

        public ConfigHandler(SplashActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override public void handleMessage(Message msg) {
            try {
                // what 1 carries a Config under data and a timestamp under ntp_timestamp; both are
                // stored and saved in the host catalog before launching, even if the activity is
                // already gone.
                if (msg.what == 1) {
                    // The bundle must use Config's class loader, or the parcelable cannot be
                    // unmarshalled.
                    msg.getData().setClassLoader(Config.class.getClassLoader());
                    Config config = msg.getData().getParcelable("data");
                    long ntpTimestamp = msg.getData().getLong("ntp_timestamp");

                    MeldalorApplication.getHostCatalog().setConfig(config, ntpTimestamp);
                    MeldalorApplication.getHostCatalog().save();

                    if (activity.get() != null) {
                        activity.get().launchApp();
                    }
                } else if (msg.what == 2) {
                    if (activity.get() != null) {
                        activity.get().launchApp();
                    }
                } else if (msg.what == 3) {
                    if (activity.get() != null) {
                        int progress = msg.arg1;
                        String info;
                        if (progress == 0) {
                            info = "";
                            activity.get().progressPercentView.setText(info);
                            activity.get().welcomeText.setText(R.string.title_LoadingScreen);
                        } else if (progress == 100) {
                            info = "";
                            activity.get().progressPercentView.setText(info);
                            activity.get().welcomeText.setText(R.string.string_PreparingToLaunch);
                        } else {
                            // The percent text fades in only while fully transparent, so repeated
                            // updates do not restart the fade.
                            if (activity.get().progressPercentView.getAlpha() == 0F) {
                                final ObjectAnimator animation =
                                        ObjectAnimator.ofFloat(activity.get().progressPercentView, View.ALPHA.getName(), activity.get().progressPercentView.getAlpha(), 1F);
                                animation.setDuration(FADE_DURATION).start();
                            }
                            // Locale.US keeps the digits ASCII; arg1 42 becomes "42%", because the
                            // doubled percent sign is a literal.
                            activity.get().progressPercentView.setText(String.format(Locale.US, "%d%%", progress));
                            activity.get().welcomeText.setText(R.string.title_LoadingScreen);
                        }
                        // Every progress message fades the welcome text from its current alpha
                        // toward full opacity, unless it is already opaque.
                        if (activity.get().welcomeText.getAlpha() < 1F) {
                            final ObjectAnimator animation =
                                    ObjectAnimator.ofFloat(activity.get().welcomeText, View.ALPHA.getName(), activity.get().welcomeText.getAlpha(), 1F);
                            animation.setDuration(FADE_DURATION).start();
                        }
                    }
                }
            } catch (Exception e) {
                DeviceInfoUtils.logException(e);
            }
        }
    }

    /**
     * On connection this wraps the binder in messengerOut, marks the service bound and registers
     * messengerIn with message code 4.
     */
    private final ServiceConnection configConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName className, IBinder service) {
            messengerOut = new Messenger(service);
            configServiceBound = true;

            // Register this activity's messenger with the service
            Message msg = Message.obtain(null, 4, 0, 0);
            msg.getData().putParcelable("Messenger", messengerIn);

            try {
                messengerOut.send(msg);
            } catch (RemoteException e) {
                DeviceInfoUtils.logException(e);
            }
        }

        @Override public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            messengerOut = null;
            configServiceBound = false;
        }
    };

    /**
     * Cycles the logo through imageList. Each start loads the next drawable into progressView and
     * plays a rotation; when the rotation ends, the runnable is posted FULL_CYCLE later to load
     * the following logo. stop removes the pending post, and destroy blocks any further start.
     */
    private class LoaderAnimator implements Animation.AnimationListener {

        private final long FULL_CYCLE = 1000L;
        private boolean isDestroyed = false;

        private Integer[] imageList = {
                R.drawable.ic_logo_football,
                R.drawable.ic_logo_hockey,
                R.drawable.ic_logo_basket,
                R.drawable.ic_logo_rugby,
                R.drawable.ic_logo_big_tennis,
                R.drawable.ic_logo_boxing,
                R.drawable.ic_logo_baseball,
                R.drawable.ic_logo_sport
        };
        /**
         * Drawables in this set play the short rotation; all others play the long one.
         */
        private Set<Integer> imageShortRotation = new HashSet<>();
        {
            imageShortRotation.add(R.drawable.ic_logo_boxing);
            imageShortRotation.add(R.drawable.ic_logo_sport);
        }
        final Animation animationShort;
        final Animation animationLong;
        private int imageIndex;
        private final Runnable runnable;

        @SuppressWarnings("ConstantConditions") private LoaderAnimator() {
            animationShort = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.loader_short);
            animationLong = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.loader_long);
            animationShort.setAnimationListener(this);
            animationLong.setAnimationListener(this);
            // Starts at -1 so that the first getNextLoaderRes call returns index 0.
            imageIndex = -1;
            runnable = new Runnable() {
                @Override public void run() {
                    start(getNextLoaderRes());
                }
            };
        }

        public void start() {
            start(getNextLoaderRes());
        }

        private void start(@DrawableRes int resource) {
            if (!isDestroyed) {
                try {
                    Glide.with(SplashActivity.this)
                            .load(resource)
                            .dontAnimate()
                            .into(progressView);
                    Animation animation = imageShortRotation.contains(resource) ? animationShort : animationLong;
                    progressView.startAnimation(animation);
                } catch (Exception e) {
                    stop();
                    DeviceInfoUtils.logException(e);
                    progressView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        public void stop() {
            handler.removeCallbacks(runnable);
        }

        public void destroy() {
            isDestroyed = true;
            handler.removeCallbacks(runnable);
        }

        @DrawableRes
        private int getNextLoaderRes() {
            // Pre-increments, then wraps: with eight drawables, index 7 becomes 8 % 8 = 0, which
            // returns to the first logo.
            imageIndex = ++imageIndex % imageList.length;
            return imageList[imageIndex];
        }

        @Override public void onAnimationStart(Animation animation) {
        }

        @Override public void onAnimationEnd(Animation animation) {
            if (!isDestroyed) {
                // Delays the next logo by FULL_CYCLE milliseconds; nothing is posted once the
                // animator is destroyed.
                handler.postDelayed(runnable, FULL_CYCLE);
            }
        }

        @Override public void onAnimationRepeat(Animation animation) {
        }
    }
}

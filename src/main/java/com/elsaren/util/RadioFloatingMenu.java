/*
 * Drives a floating action menu that mirrors and controls an AudioPlayerService reached through a
 * ServiceConnection. bindRadio starts and binds the service for an event, and onServiceConnected
 * stores the binder that getService() reads. startRadio, release, preserve, stopRadioInForeground,
 * switchBackgroundState and setVisible return without effect until that binder is set. preserve
 * and release unbind and clear the binder, while restore rebinds only when the service reports
 * that it is initialized. The menu icon's frame animation and the play button image are kept in
 * step with whether the service is playing.
 */
package com.elsaren.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.network.AudioPlayerService;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class RadioFloatingMenu implements View.OnClickListener {

    @DrawableRes
    private static final int RES_PAUSE = R.drawable.radio_pause;
    @DrawableRes
    private static final int RES_PLAY = R.drawable.radio_play;

    private final AppCompatActivity activity;
    private final FloatingActionMenu floatingMenu;
    private final FloatingActionButton homeBtn;
    private final FloatingActionButton playBtn;
    private final FloatingActionButton quitBtn;
    private final AnimationDrawable playbackAnimation;
    private final ServiceConnection serviceConnection;

    /**
     * Event of the screen hosting the menu; it is compared with the service's event to decide
     * whether the home button belongs in the menu.
     */
    private Event hostEvent;
    /**
     * Whether homeBtn is currently inside the menu, so that resetHomeButton adds or removes it
     * only once per change.
     */
    private boolean homeAttached;
    /**
     * Result of the last bindService call; unbindService is only called while this is true, and it
     * is cleared together with binder.
     */
    private boolean bound;

    /**
     * Set only in onServiceConnected; it is null before connecting, after disconnection and after
     * unbinding.
     */
    private AudioPlayerService.AudioBinder binder;

    public RadioFloatingMenu(final AppCompatActivity activity, final FloatingActionMenu floatingMenu) {
        this.activity = activity;
        this.floatingMenu = floatingMenu;
        this.homeBtn = null;
        this.playBtn = null;
        this.quitBtn = null;

        // The menu button starts hidden, without animation, and only show() reveals it.
        this.floatingMenu.setIconAnimated(false);
        this.floatingMenu.hideMenuButton(false);

        // The cast needs the menu icon's drawable to be an AnimationDrawable, or a
        // ClassCastException is thrown here.
        playbackAnimation = (AnimationDrawable) this.floatingMenu.getMenuIconView().getDrawable();


        this.homeBtn.setOnClickListener(this);
        this.playBtn.setOnClickListener(this);
        this.quitBtn.setOnClickListener(this);
        homeAttached = true;
        resetHomeButton();

        // The service may already be playing from an earlier bind, so on connection the animation
        // and play button follow its current state, and the home button is re-evaluated now that
        // getService() works.
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder) {
                RadioFloatingMenu.this.binder = (AudioPlayerService.AudioBinder) binder;
                if (getService().isPlaying()) {
                    playbackAnimation.start();
                    RadioFloatingMenu.this.playBtn.setImageResource(RES_PAUSE);
                } else {
                    playbackAnimation.stop();
                    RadioFloatingMenu.this.playBtn.setImageResource(RES_PLAY);
                }
                resetHomeButton();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the binder is cleared here; bound keeps its value.
                RadioFloatingMenu.this.binder = null;
            }
        };
    }

    /**
     * The event travels to the service as the "extra.event" extra. startService follows the bind
     * so that the service stays started after the activity unbinds.
     */
    public void bindRadio(final Event event) {
        final Intent intent = new Intent(activity, AudioPlayerService.class);
        intent.putExtra("extra.event", event);
        bound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        activity.startService(intent);
    }

    /**
     * Before connection the call is dropped; the url is not queued for later.
     */
    public void startRadio(final String url) {
        if (binder != null) {
            getService().startRadio(url);
            playbackAnimation.start();
            playBtn.setImageResource(RES_PAUSE);
        }
    }

    /**
     * Stops playback first if needed, releases the service, hides the menu with animation and then
     * unbinds, so every later binder-guarded call does nothing.
     */
    public void release() {
        if (binder != null) {
            if (getService().isPlaying()) {
                getService().stopRadio();
            }
            getService().release();
            hide(true);
            if (bound) {
                activity.unbindService(serviceConnection);
                binder = null;
                bound = false;
            }
        }
    }

    /**
     * When the service's stopRadioInForeground returns true, the full release path runs as well.
     */
    public void stopRadioInForeground() {
        if (binder != null) {
            if (getService().stopRadioInForeground()) {
                release();
            }
        }
    }

    /**
     * The service's return value picks visibility: true shows the menu and false hides it.
     */
    public void switchBackgroundState() {
        if (binder != null) {
            if (getService().switchBackgroundState()) {
                show(true);
            } else {
                hide(true);
            }
        }
    }

    /**
     * Reports false while no binder is held.
     */
    public boolean isInBackground() {
        return binder == null ? false : getService().isInBackground();
    }

    /**
     * The home button is updated at once so that it matches the new host; before connection this
     * has no effect.
     */
    public void useHostEvent(final Event event) {
        hostEvent = event;
        resetHomeButton();
    }

    /**
     * If stopRadioInForeground already released, bound is false by now and the second unbind is
     * skipped.
     */
    public void preserve() {
        if (binder != null) {
            stopRadioInForeground();
            if (bound) {
                activity.unbindService(serviceConnection);
                binder = null;
                bound = false;
            }
        }
    }

    /**
     * Rebinds without an event extra or startService, so it relies on the running service. The
     * menu shows before the connection arrives, and onServiceConnected corrects the home button
     * afterwards.
     */
    public void restore() {
        if (AudioPlayerService.isInitialized()) {
            final Intent intent = new Intent(activity, AudioPlayerService.class);
            bound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            show(true);
        } else {
            hide(false);
        }
    }

    /**
     * The home button is set before the menu appears, so the user never sees the wrong set of
     * buttons.
     */
    private void show(boolean animate) {

        resetHomeButton();
        floatingMenu.setVisibility(View.VISIBLE);
        floatingMenu.showMenuButton(animate);

    }

    /**
     * When animating, GONE is applied only after getAnimationDuration, so the hide animation is
     * not cut short.
     */
    private void hide(boolean animate) {

        if (animate) {
            floatingMenu.hideMenuButton(true);
            // Hide the view once the menu button animation has finished
            floatingMenu.postDelayed(new Runnable() {
                @Override
                public void run() {
                    floatingMenu.setVisibility(View.GONE);
                }
            }, getAnimationDuration());
        } else {
            floatingMenu.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the menu only when connected and either the host screen's event differs from the
     * broadcast event or the service runs in the background.
     */
    public void setVisible() {
        if (binder != null && (isAwayFromTranslationScreen() || getService().isInBackground())) {
            show(true);
        }
    }

    public void setGone() {
        hide(true);
    }

    /**
     * Returns 0 when there is no service connection.
     */
    public int getAudioSessionId() {
        return getService() == null ? 0 : getService().getAudioSessionId();
    }

    /**
     * Example: a 200 ms animation and an open menu with 4 children at 50 ms per item give (200 +
     * 200) * 3 = 1200 ms. With no animation and a closed menu the delay is 0.
     */
    private int getAnimationDuration() {
        int delay = 0;
        if (floatingMenu.getAnimation() != null) {
            delay += floatingMenu.getAnimation().getDuration();
        }
        if (floatingMenu.isOpened()) {
            delay += floatingMenu.getChildCount() * floatingMenu.getAnimationDelayPerItem();
        }
        delay *= 3;
        return delay;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Dereferences getService(), so callers must check that binder is non-null first; a null
     * hostEvent always counts as away.
     */
    private boolean isAwayFromTranslationScreen() {
        final Event broadcastEvent = getService().getEvent();
        return hostEvent == null || !hostEvent.equals(broadcastEvent);
    }

    /**
     * Nothing changes before connection. When away, the home button is put back at index 0;
     * otherwise it is removed.
     */
    private void resetHomeButton() {
        if (binder != null) {
            if (isAwayFromTranslationScreen()) {
                if (!homeAttached) {
                    floatingMenu.addMenuButton(homeBtn, 0);
                    homeAttached = true;
                }
            } else {
                if (homeAttached) {
                    floatingMenu.removeMenuButton(homeBtn);
                    homeAttached = false;
                }
            }
        }
    }

    private AudioPlayerService getService() {
        return binder == null ? null : binder.getService();
    }
}

/*
 * Shows a bottom bar that controls an audio stream played by AudioPlayerService, reflecting the
 * service's playing state in a play/pause button, a visualizer and a popup menu. The host activity
 * drives it through onActivityStarted, onActivityResumed, onActivityPaused and onActivityStopped.
 * These register a notification receiver, bind or unbind the service, and show or dismiss the bar.
 * startRadio binds with shouldStart set, so the connection callback starts the stream. The binder,
 * bound, shouldStart and delayedUnbind fields are shared between these callbacks and the
 * ServiceConnection, and getService returns null whenever no binder is held. Showing attaches the
 * bar to the parent given to make and slides it up from below, and dismissing slides it down and
 * detaches it.
 */
package com.elsaren.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.network.AudioPlayerService;
import com.elsaren.ui.fragment.helper.RadioListener;
import com.elsaren.ui.fragment.helper.commons.LineHelper;
import com.elsaren.ui.view.visualizer.AudioVisualizerView;
import com.elsaren.ui.view.visualizer.VisualizerManager;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.UiUtil;
import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

public class RadioBar extends RelativeLayout implements RadioListener, View.OnClickListener {

  private static final String LOG_TAG = RadioBar.class.getSimpleName();

  /**
   * Values held by state: STATE_SHOWN is set when the show animation ends or at once for an
   * unanimated show, and STATE_DISMISSED is set in onDismiss.
   */
  public static final int STATE_DISMISSED = 0;
  public static final int STATE_SHOWN = 1;

  @DrawableRes
  private static final int RES_PLAY = R.drawable.ic_play;
  @DrawableRes
  private static final int RES_PAUSE = R.drawable.ic_pause;

  private static void log(String message) {
  }

  /**
   * Shared by the show and dismiss slide animations; the duration below is in milliseconds.
   */
  private final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
  private final int ANIMATION_DURATION = 250;

  public @interface State {

  }

  /**
   * Set only by make; show adds the bar to this container.
   */
  private ViewGroup parent;

  private AudioVisualizerView visualizer;
  private ImageButton playButton;
  private ImageButton menuButton;

  /**
   * Event of the screen hosting the bar, set by useHostEvent and compared with the service's event
   * to decide whether the menu button appears.
   */
  private Event hostEvent;
  /**
   * Kept by startRadio so onServiceConnected can start this stream once the asynchronous bind
   * completes.
   */
  private String url;
  private ServiceConnection serviceConnection;
  private AudioPlayerService.AudioBinder binder;
  /**
   * True after bindService succeeded and until an unbind; it guards each unbindService call.
   */
  private boolean bound;
  /**
   * Tells onServiceConnected whether to start url or only mirror the current playback; only
   * startRadio sets it true.
   */
  private boolean shouldStart;
  public int state = STATE_DISMISSED;
  /**
   * When true, onActivityPaused skips unbinding and onActivityStopped performs it instead.
   */
  private boolean delayedUnbind;

  /**
   * Builds the bar with the host's context and records the host as the parent that show attaches
   * to; the bar is not added to the host until show runs.
   */
  public static RadioBar make(@NonNull ViewGroup hostView) {
    RadioBar radioBar = new RadioBar(hostView.getContext());
    radioBar.parent = hostView;

    return radioBar;
  }

  public RadioBar(Context context) {
    super(context);

    init(context, null, 0, 0);
  }

  public RadioBar(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    this.init(context, attrs, 0, 0);
  }

  public RadioBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.init(context, attrs, defStyleAttr, 0);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public RadioBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    this.init(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * All constructors end here, and the attribute and style arguments are not read. The layout may
   * omit play_btn, which is why playButton is null-checked throughout while menuButton is used
   * directly.
   */
  private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    inflate(context, R.layout.view_radio, this);
    ButterKnife.bind(this);

    visualizer = ButterKnife.findById(this, R.id.visualizer);

    menuButton = ButterKnife.findById(this, R.id.menu_btn);
    playButton = ButterKnife.findById(this, R.id.play_btn);

    menuButton.setOnClickListener(this);
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }

    // One instance is reused for every bindService call, so each unbindService call receives the
    // same connection.
    serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        // getService depends on this field, so until the connection arrives every
        // service-dependent call in the bar sees null.
        binder = (AudioPlayerService.AudioBinder) service;
        // After startRadio the stream is started; otherwise the bar only reflects whether the
        // already running service is playing.
        if (shouldStart) {
          getService().startRadio(url);
        } else {
          if (getService().isPlaying()) {
            show(true);
            if (playButton != null) {
              playButton.setImageResource(R.drawable.ic_pause);
            }
          } else {
            visualizer.clear();
            if (playButton != null) {
              playButton.setImageResource(R.drawable.ic_play);
            }
          }
        }
        // The menu is offered only when the bar is not on the screen of the event being played;
        // see isAwayFromTranslationScreen.
        menuButton.setVisibility(isAwayFromTranslationScreen() ? VISIBLE : GONE);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        // Hides the bar with animation when the service connection drops.
        dismiss(true);
      }
    };
  }

  @Override
  public void onClick(View v) {
    // Delegates by view id so the popup menu can reuse the play path through
    // onClick(R.id.play_btn).
    onClick(v.getId());
  }

  @SuppressWarnings("unused, WeakerAccess")
  public void onClick(@IdRes int resId) {
    // Toggles playback, and does nothing while no service is bound.
    if (resId == R.id.play_btn) {
      if (getService() != null) {
        if (getService().isPlaying()) {
          pauseRadio();
        } else {
          resumeRadio();
        }
      }
    } else if (resId == R.id.menu_btn) {
      PopupMenu popupMenu = new PopupMenu(getContext(), menuButton);
      popupMenu.getMenu().add(getContext().getString(R.string.string_GoToEvent));
      // The pause or resume entry is added only when the layout has no play button, so the menu
      // offers the toggle that button would give.
      if (playButton == null && getService() != null) {
        popupMenu.getMenu().add(getContext().getString(getService().isPlaying() ?
            R.string.string_BroadcastPause :
            R.string.string_BroadcastResume));
      }
      popupMenu.getMenu().add(getContext().getString(R.string.string_BroadcastStop));
      popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          // Items are matched by title text, so the titles must stay distinct; any title other
          // than GoToEvent and BroadcastStop falls through to the play toggle.
          if (item.getTitle().equals(getContext().getString(R.string.string_GoToEvent))) {
            // Tablets switch to the event through the event bus, while phones send an ordered
            // ShowEvent broadcast limited to this app's package.
            if (DeviceInfoUtils.isTablet(getContext())) {
              EventBus.getDefault().post(new LineHelper.EventTransition("live", getRadioEvent()));
            } else {
              Intent intent = new Intent("ShowEvent");
              intent.setPackage(MeldalorApplication.getContext().getPackageName());
              if (getRadioEvent() != null) {
                intent.putExtra("Event", getRadioEvent());
              }
              // The initial result is RESULT_CANCELED; a receiver that handles ShowEvent sets
              // RESULT_OK, and otherwise this final receiver falls back to sending the service's
              // content intent.
              getContext().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                  if (getResultCode() == Activity.RESULT_OK) {
                    return;
                  }

                  PendingIntent pendingIntent =
                      getService() == null ? null : getService().getContentIntent();
                  if (pendingIntent != null) {
                    try {
                      pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                      // A cancelled pending intent is only reported to Crashlytics.
                      Crashlytics.logException(e);
                    }
                  }
                }
              }, null, Activity.RESULT_CANCELED, null, null);
            }
          } else if (item.getTitle()
              .equals(getContext().getString(R.string.string_BroadcastStop))) {
            releaseRadio();
          } else {
            onClick(R.id.play_btn);
          }
          return true;
        }
      });

      popupMenu.show();
    }
  }

  /**
   * Pauses the service first; the icon switches to play when the scale animation starts, so the
   * change happens as the button animates.
   */
  private void pauseRadio() {
    if (getService() != null) {
      getService().pauseRadio();
      if (playButton != null) {
        UiUtil.createScaleAnimation(playButton, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animation) {
            playButton.setImageResource(RES_PLAY);
          }
        }).start();
      }
    }
  }

  /**
   * Besides resuming, this registers the visualizer again with the current session, skipping
   * registration while the session id is 0.
   */
  private void resumeRadio() {
    if (getService() != null) {
      getService().resumeRadio();
      if (playButton != null) {
        UiUtil.createScaleAnimation(playButton, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animation) {
            playButton.setImageResource(RES_PAUSE);
          }
        }).start();
      }
      if (getAudioSessionId() != 0) {
        VisualizerManager.registerView(visualizer, getAudioSessionId());
      }
    }
  }

  /**
   * Moves the bar into parent if it sits elsewhere or nowhere, pins it to the bottom for
   * CoordinatorLayout and FrameLayout hosts, then slides it in or shows it at once.
   */
  public void show(boolean animated) {
    // Reattaching only when the parent differs keeps repeated show calls from adding the view
    // twice.
    if (getParent() != parent) {
      if (getParent() != null) {
        ((ViewGroup) getParent()).removeView(this);
      }
      parent.addView(this);

      if (parent instanceof CoordinatorLayout) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getLayoutParams();
        params.gravity = Gravity.BOTTOM;
      }

      if (parent instanceof FrameLayout) {
        setGravity(Gravity.BOTTOM);
      }
    }

    // An already shown bar is not slid in again; a second show(true) takes the else branch and
    // only refreshes through onShow.
    if (animated && state != STATE_SHOWN) {
      int measuredHeight = getMeasuredHeight();
      // A bar not yet laid out reports height 0, and measure(0, 0) passes unspecified specs so the
      // start offset becomes its content height.
      if (measuredHeight == 0) {
        measure(0, 0);
        measuredHeight = getMeasuredHeight();
      }

      // The bar starts one full height below its resting place; for example, a 56 px tall bar
      // begins at translationY 56 and animates to 0.
      ViewCompat.setTranslationY(this, measuredHeight);

      ViewCompat.animate(this)
          .translationY(0)
          .setInterpolator(INTERPOLATOR)
          .setDuration(ANIMATION_DURATION)
          .setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(View view) {
              // onShow runs when the slide starts, so the visualizer and buttons update while the
              // bar moves in; state becomes STATE_SHOWN only at the end.
              onShow();
            }

            @Override
            public void onAnimationEnd(View view) {
              setState(STATE_SHOWN);
            }
          })
          .start();
    } else {
      onShow();
      setState(STATE_SHOWN);
    }
  }

  /**
   * Refreshes the visualizer, menu and icon each time the bar appears; with no service bound the
   * button shows the pause icon.
   */
  private void onShow() {
    if (getAudioSessionId() != 0) {
      VisualizerManager.registerView(visualizer, getAudioSessionId());
    }
    // INVISIBLE keeps the menu button's space, unlike the GONE used in onServiceConnected and
    // useHostEvent.
    menuButton.setVisibility(isAwayFromTranslationScreen() ? VISIBLE : INVISIBLE);
    if (playButton != null) {
      playButton.setImageResource(
          getService() == null || getService().isPlaying() ? RES_PAUSE : RES_PLAY);
    }
    setTranslationY(0);
    setVisibility(VISIBLE);
  }

  /**
   * Slides the bar down by its current height, then detaches it in onDismiss; without animation it
   * detaches at once.
   */
  public void dismiss(boolean animated) {
    if (animated) {
      ViewCompat.animate(this)
          .translationY(getHeight())
          .setInterpolator(INTERPOLATOR)
          .setDuration(ANIMATION_DURATION)
          .setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(View view) {
            }

            @Override
            public void onAnimationEnd(View view) {
              onDismiss();
            }
          })
          .start();
    } else {
      onDismiss();
    }
  }

  /**
   * Detaches the bar, stops visualizer updates and leaves it gone and offset below by its height.
   */
  private void onDismiss() {
    if (getParent() != null && getParent() instanceof ViewGroup) {
      ((ViewGroup) getParent()).removeView(this);
    }

    VisualizerManager.unregisterView(visualizer);

    setState(STATE_DISMISSED);
    setVisibility(GONE);
    setTranslationY(getHeight());
  }

  /**
   * Binds without starting playback and shows the bar without animation if the service is already
   * initialized; otherwise hides it. The receiver registered here is unregistered in
   * onActivityStopped.
   */
  public void onActivityStarted(Activity activity) {
    activity.registerReceiver(controlPanelReceiver,
        controlPanelReceiver.getIntentFilter());

    if (AudioPlayerService.isInitialized()) {
      shouldStart = false;
      Intent service = new Intent(getContext(), AudioPlayerService.class);
      bound = getContext().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
      show(false);
    } else {
      dismiss(false);
    }
  }

  /**
   * Rebinds only when the service is initialized but not bound, as after a pause unbound it; bound
   * prevents a second bindService with the same connection.
   */
  public void onActivityResumed(Activity activity) {
    if (AudioPlayerService.isInitialized() && !bound) {
      shouldStart = false;
      Intent service = new Intent(getContext(), AudioPlayerService.class);
      bound = getContext().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
      show(true);
    } else if (!AudioPlayerService.isInitialized()) {
      dismiss(true);
    }
  }

  /**
   * Unbinds unless delayedUnbind is set. When stopRadioInForeground returns true, releaseRadio
   * already unbinds and clears bound, so the check below then skips a second unbind.
   */
  public void onActivityPaused(Activity activity) {
    if (binder != null && !delayedUnbind) {
      if (getService().stopRadioInForeground()) {
        releaseRadio();
      }
      if (bound) {
        getContext().unbindService(serviceConnection);
        binder = null;
        bound = false;
      }
    }
  }

  /**
   * Runs the unbind deferred from onActivityPaused before hiding the bar and unregistering the
   * notification receiver.
   */
  public void onActivityStopped(Activity activity) {
    if (delayedUnbind) {
      delayedUnbind = false;
      onActivityPaused(activity);
    }

    dismiss(false);
    activity.unregisterReceiver(controlPanelReceiver);
  }

  //region RadioListener

  @Override
  public void startRadio(Event event, String url) {
    log("binding radio");

    Intent service = new Intent(getContext(), AudioPlayerService.class);
    service.putExtra("extra.event", event);
    this.url = url;
    shouldStart = true;
    bound = getContext().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);

    getContext().startService(service);
    // An already connected service gets no new onServiceConnected call, so the stream is started
    // here directly.
    if (getService() != null) {
      getService().startRadio(url);
    }
    menuButton.setVisibility(isAwayFromTranslationScreen() ? VISIBLE : INVISIBLE);
  }

  @Override
  public Event getRadioEvent() {
    // Null while no service is bound.
    return getService() == null ? null : getService().getEvent();
  }

  @Override
  public void switchRadioBackgroundState() {
    log("background state switched");

    if (binder != null) {
      if (getService().switchBackgroundState()) {
        show(true);
      } else {
        if (!getService().isPlaying()) {
          getService().resumeRadio();
        }
        dismiss(true);
      }
    }
  }

  @Override
  public void releaseRadio() {
    log("releasing radio");

    if (binder != null && getService() != null) {
      if (getService().isPlaying()) {
        getService().stopRadio();
      }
      getService().release();
      if (bound) {
        getContext().unbindService(serviceConnection);
        binder = null;
        bound = false;
      }

      log("radio released");
    }

    dismiss(true);
  }

  @Override
  public int getAudioSessionId() {
    return getService() == null ? 0 : getService().getAudioSessionId();
  }

  @Override
  public boolean isRadioInBackground() {
    return binder == null ? false : getService().isInBackground();
  }

  @Override
  public void setDelayedUnbind(boolean value) {
    this.delayedUnbind = value;
  }

  //endregion

  public void useHostEvent(Event event) {
    log("using host event: " + (event == null ? "null" : event.getName()));

    this.hostEvent = event;
    menuButton.setVisibility(isAwayFromTranslationScreen() ? VISIBLE : GONE);
  }

  /**
   * True unless a host event and a bound service both exist and the service plays that same event;
   * for example, with a null hostEvent the menu is always offered.
   */
  public boolean isAwayFromTranslationScreen() {
    return hostEvent == null || getService() == null || !hostEvent.equals(getService().getEvent());
  }

  private AudioPlayerService getService() {
    return binder == null ? null : binder.getService();
  }

  @State
  public int getState() {
    return this.state;
  }

  private void setState(@State int state) {
    if (this.state != state) {
      int oldState = this.state;
      this.state = state;
    }
  }

  /**
   * Handles Pause, Resume and Stop sent from the notification, setting RESULT_OK to mark each as
   * handled. Stop releases the radio away from the event's screen, but on that screen posts
   * BackgroundStateChanged instead.
   */
  private AudioPlayerService.NotificationControlPanelReceiver controlPanelReceiver =
      new AudioPlayerService.NotificationControlPanelReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (intent != null) {
            if ("Pause".equals(intent.getAction())) {
              pauseRadio();
              setResultCode(Activity.RESULT_OK);
            } else if ("Resume".equals(intent.getAction())) {
              resumeRadio();
              setResultCode(Activity.RESULT_OK);
            } else if ("Stop".equals(intent.getAction())) {
              if (isAwayFromTranslationScreen()) {
                releaseRadio();
              } else {
                EventBus.getDefault().post(new AudioPlayerService.BackgroundStateChanged());
              }
              setResultCode(Activity.RESULT_OK);
            }
          }
        }
      };
}

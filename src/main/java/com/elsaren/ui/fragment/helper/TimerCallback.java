package com.elsaren.ui.fragment.helper;

import com.badoo.mobile.util.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/** Timer keeping alive and ticking registered timers */
public class TimerCallback implements Runnable {
    /** Map for holding instances of TimerCallback as singletons, key is WeakHandler object */
    private static final Map<WeakHandler, WeakReference<TimerCallback>> instances = new WeakHashMap<>();
    /** Handler object for ticking timers */
    private WeakHandler handler;
    /** Collection of Updater objects that should be informed about new timer value */
    private Set<Updater> updaters;
    /** Interface that should be implemented by every object that have timer */
    public interface TimerUpdatable {
        /**
         * Receives the current timer value in milliseconds; it can be negative once a countdown
         * passes zero.
         */
        void onTimerUpdate(long millis);
        /**
         * Called with the parse exception, or with null when the direction symbol is not one of U,
         * D or S.
         */
        void onTimerError(Exception e);
    }

    /** Create (if not presented) and get timer callback for handler */
    public static TimerCallback get(WeakHandler handler) {
        // One TimerCallback per handler; entries drop out once the handler key is no longer
        // strongly reachable.
        WeakReference<TimerCallback> ref = instances.get(handler);
        TimerCallback callback = ref != null ? ref.get() : null;
        if (callback == null) {
            callback = new TimerCallback(handler);
            instances.put(handler, new WeakReference<>(callback));
        }
        return callback;
    }
    /** Custom constructor */
    private TimerCallback(WeakHandler handler) {
        this.handler = handler;
        updaters = new HashSet<>();
    }
    /** Create Updater object for managing timer start/stop/reset */
    public Updater create(TimerUpdatable updatable) {
        return new Updater(updatable);
    }
    /**
     * Iterate though collection of Updater objects and inform about new timer
     * value. Launch self again in some period
     */
    @Override
    public void run() {
        // Ticks every registered updater, then reschedules itself every 500 ms until stop()
        // removes the last updater.
        for (Updater cache : updaters)
            cache.update();
        handler.postDelayed(this, 500);
    }
    /** Class for updating timer value */
    public class Updater {
        /** Direction multiplier of the running timer (1 or -1) */
        private Integer sign;
        /** Moment of the last timer check point */
        private long timestamp;
        /** Timer value at the last timer check point */
        private long checkpoint;
        /** Direction of timer (up from zero or down to zero) */
        private char direction;
        /** Callback for updating timer value */
        private final TimerUpdatable updatable;
        /** Force timer update even if direction doesn't change */
        private boolean forceUpdates;
        /** Private constructor */
        private Updater(TimerUpdatable updatable) {
            this.updatable = updatable;
        }

        /** Force timer update even if direction doesn't change */
        public void forceUpdates(boolean alwaysUpdate) {
            forceUpdates = alwaysUpdate;
        }
        /**
         * Start time with given string time period. After call of this method timer units are automatically
         * updated periodically. Can be stopped during repeating call with new
         * timerString parameter value.
         *
         * @param timerString Time string value from timer
         */
        public void start(String timerString) {
            // Delegates to the string form with no offset.
            start(timerString, 0);
        }

        public void start(String timerString, Integer start, Integer sign) {
            // Numeric form with no offset; start is in seconds and sign gives the direction.
            start(timerString, start, sign, 0);
        }

        /**
         * With both start and sign set this bypasses string parsing; if either is null it falls
         * back to the timerString form.
         */
        public void start(String timerString, Integer start, Integer sign, long offset) {
            if (start != null && sign != null) {
                // Restarts only when the sign changes, so repeated calls with the same sign keep
                // the running value instead of resetting it.
                if (forceUpdates || !sign.equals(this.sign)) {
                    stop();
                    if (sign == 0) {
                        // Stopped timer: report its value once
                        this.sign = sign;
                        updatable.onTimerUpdate(TimeUnit.MILLISECONDS.convert(start, TimeUnit.SECONDS));
                    } else {
                        // Start is in seconds and offset in milliseconds, applied in the running
                        // direction, e.g. start 90, sign -1, offset 2000 gives 88000.
                        this.checkpoint = start * 1000 + sign * offset;
                        this.sign = sign;
                        this.timestamp = System.currentTimeMillis();
                        // The first updater to join starts the shared tick loop; later ones only
                        // emit their value once, because the loop is already scheduled.
                        if (updaters.add(this) && updaters.size() == 1) {
                            run();
                        } else {
                            update();
                        }
                    }
                }
            } else {
                // Missing numbers: parse the value from the string instead.
                start(timerString, offset);
            }
        }
        /**
         * Start time with passed value in original format converted to milliseconds.
         * After call of this method timer units are automatically updated
         * periodically. Can be stopped during repeating call with new timerString
         * parameter value.
         *
         * @param timerString Time string value from timer
         * @param offset      Offset that can be applied to current timer position, milliseconds
         */
        public void start(String timerString, long offset) {
            // Restart only when the direction symbol has changed or updates are forced
            if (forceUpdates || direction != timerString.charAt(0)) {
                // Clears direction and unregisters before reparsing, so a failed parse leaves this
                // updater stopped.
                stop();
                direction = timerString.charAt(0);
                try {
                    // Throws on malformed input, e.g. a missing ':' or non-numeric parts; the
                    // error goes to the callback and the timer stays stopped.
                    extractTime(timerString);
                } catch (Exception e) {
                    updatable.onTimerError(e);
                    return;
                }
                switch (direction) {
                    case 'U':
                        sign = 1;
                        // Counting up, so the offset moves the value forward; counting down moves
                        // it back.
                        checkpoint += offset;
                        break;
                    case 'D':
                        sign = -1;
                        checkpoint -= offset;
                        break;
                    case 'S':
                        // 'S' is a stopped timer: report the parsed value once and do not register
                        // for ticks.
                        updatable.onTimerUpdate(checkpoint);
                        return;
                    default:
                        // Unknown direction: stop again so direction is reset to 0 and a later
                        // call with the same string is not skipped.
                        stop();
                        updatable.onTimerError(null);
                        return;
                }
                timestamp = System.currentTimeMillis();
                // Same rule as the numeric form: the first registered updater starts the loop,
                // others emit immediately.
                if (updaters.add(this) && updaters.size() == 1) {
                    run();
                } else {
                    update();
                }
            }
        }
        /** Stop to update timer units */
        public void stop() {
            // Resetting direction to 0 makes the next string start() always restart, because a
            // timer string never begins with char 0.
            direction = 0;
            updaters.remove(this);
            if (updaters.isEmpty()) {
                // The tick loop is cancelled only when no updaters remain, since it is shared by
                // all updaters on this handler.
                handler.removeCallbacks(TimerCallback.this);
            }
        }
        /**
         * Real value calculation.
         * Update current timer value based on time diff between
         * timer cache read performed and current moment
         */
        private void update() {
            long elapsed = System.currentTimeMillis();
            // Advances from the last checkpoint by the real elapsed time in the timer's direction,
            // e.g. 60000 + (-1)*500 = 59500.
            long timer = checkpoint + sign * (elapsed - timestamp);
            updatable.onTimerUpdate(timer);
            // Moving the checkpoint to now keeps each step relative, so ticks do not accumulate
            // drift from the original start.
            timestamp = elapsed;
            checkpoint = timer;
        }
        /** Extract time from string in format "X mm:ss" into checkpoint, milliseconds */
        private void extractTime(String timerString) throws NumberFormatException {
            // Skips the direction symbol and one separator character, e.g. "D 05:30" gives 5 min
            // 30 s = 330000 ms.
            String[] times = timerString.substring(2, timerString.length()).split(":");
            int minutes = Integer.parseInt(times[0]);
            int seconds = Integer.parseInt(times[1]);
            checkpoint = (minutes * 60 + seconds) * 1000;
        }
    }
}

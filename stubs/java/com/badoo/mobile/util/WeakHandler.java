/*
 * Stand-in for com.badoo.mobile.util.WeakHandler (badoo android-weak-handler).
 * Not served here. A Handler wrapper whose message queue holds the posted Runnables only weakly:
 * the WeakHandler itself keeps them strongly while they are pending, so they run normally as long
 * as the WeakHandler (and so its owner) is alive, and a queued message does not keep an
 * Activity or Fragment from being collected.
 */
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class WeakHandler {

    private final Handler handler;

    /** Strong references to pending runnables, each with the queue entries posted for it. */
    private final Map<Runnable, List<WeakRunnable>> pending = new IdentityHashMap<>();

    /** Runs on the looper of the thread that creates it, as Handler() does. */
    public WeakHandler() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new RuntimeException(
                    "Can't create handler inside thread that has not called Looper.prepare()");
        }
        handler = new Handler(looper);
    }

    public final boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    public final boolean postDelayed(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            throw new NullPointerException("runnable == null");
        }
        WeakRunnable entry = new WeakRunnable(this, runnable);
        synchronized (pending) {
            if (!handler.postDelayed(entry, Math.max(0, delayMillis))) {
                return false;
            }
            List<WeakRunnable> entries = pending.get(runnable);
            if (entries == null) {
                entries = new ArrayList<>(1);
                pending.put(runnable, entries);
            }
            entries.add(entry);
            return true;
        }
    }

    /** Removes every pending post of this runnable. */
    public final void removeCallbacks(Runnable runnable) {
        synchronized (pending) {
            List<WeakRunnable> entries = pending.remove(runnable);
            if (entries != null) {
                for (WeakRunnable entry : entries) {
                    handler.removeCallbacks(entry);
                }
            }
        }
    }

    /** With a null token, removes everything posted through this WeakHandler. */
    public final void removeCallbacksAndMessages(Object token) {
        synchronized (pending) {
            handler.removeCallbacksAndMessages(token);
            if (token == null) {
                pending.clear();
            }
        }
    }

    /** Returns true if the entry was still pending, i.e. it was neither run nor removed. */
    private boolean untrack(Runnable runnable, WeakRunnable entry) {
        synchronized (pending) {
            List<WeakRunnable> entries = pending.get(runnable);
            if (entries == null || !entries.remove(entry)) {
                return false;
            }
            if (entries.isEmpty()) {
                pending.remove(runnable);
            }
            return true;
        }
    }

    /** What the message queue holds: weak links to the runnable and to its WeakHandler. */
    private static final class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> owner;
        private final WeakReference<Runnable> delegate;

        WeakRunnable(WeakHandler owner, Runnable delegate) {
            this.owner = new WeakReference<>(owner);
            this.delegate = new WeakReference<>(delegate);
        }

        @Override
        public void run() {
            WeakHandler weakHandler = owner.get();
            Runnable runnable = delegate.get();
            if (weakHandler != null && runnable != null && weakHandler.untrack(runnable, this)) {
                runnable.run();
            }
        }
    }
}

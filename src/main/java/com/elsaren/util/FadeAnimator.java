package com.elsaren.util;

import android.support.annotation.Nullable;
import android.view.View;

/**
 * Fades a view in and out. The view is asked for on every call, so it may be created or replaced
 * later; while there is none, every call does nothing. A hidden view is INVISIBLE and has alpha 0.
 * A new call cancels the fade in progress, and the cancelled fade's end action does not run.
 */
public abstract class FadeAnimator {

    private static final long DURATION = 300;

    /**
     * Counts the fades started; an end action runs only if no later fade has started since.
     */
    private int generation;

    @Nullable
    public abstract View getFadingView();

    public void show() {
        show(null);
    }

    /**
     * Fades the view in from its current alpha, then runs endAction if given.
     */
    public void show(@Nullable final Runnable endAction) {
        final View view = getFadingView();
        if (view != null) {
            final int current = restart(view);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setStartDelay(0).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (current == generation && endAction != null) {
                        endAction.run();
                    }
                }
            }).start();
        }
    }

    public void showInstantly() {
        View view = getFadingView();
        if (view != null) {
            restart(view);
            view.setAlpha(1f);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        hide(0, null);
    }

    /**
     * Fades the view out, then runs endAction if given.
     */
    public void hide(@Nullable Runnable endAction) {
        hide(0, endAction);
    }

    /**
     * Fades the view out after delay milliseconds; any other call in the meantime cancels it.
     */
    public void hideWithDelay(int delay) {
        hide(delay, null);
    }

    public void hideInstantly() {
        View view = getFadingView();
        if (view != null) {
            restart(view);
            view.setAlpha(0f);
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void hide(long delay, @Nullable final Runnable endAction) {
        final View view = getFadingView();
        if (view != null) {
            final int current = restart(view);
            view.animate().alpha(0f).setStartDelay(delay).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (current == generation) {
                        view.setVisibility(View.INVISIBLE);
                        if (endAction != null) {
                            endAction.run();
                        }
                    }
                }
            }).start();
        }
    }

    private int restart(View view) {
        generation++;
        view.animate().cancel();
        return generation;
    }
}

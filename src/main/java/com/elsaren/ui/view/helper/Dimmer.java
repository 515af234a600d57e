/*
 * Fades a set of FrameLayout overlays between a dimmed and an undimmed alpha, 0.75 and 0.0 by
 * default, and consumes touches on them while dimmed. dim and undim each cancel the opposite
 * running animation on an overlay before starting their own. The two maps record which overlays
 * have a dim or undim animator in flight, and each animator removes itself from its map when it
 * ends or is cancelled.
 */
package com.elsaren.ui.view.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class Dimmer {
    private final static float ALPHA_UNDIMMED = 0.0f;
    private final static float ALPHA_DIMMED = 0.75f;
    /**
     * Animation length in milliseconds, used for both directions.
     */
    private final static int DURATION = 200;
    private final float alphaDimmed;
    private final float alphaUndimmed;
    private FrameLayout[] overlays;

    private Map<FrameLayout, ObjectAnimator> dimAnimators;
    private Map<FrameLayout, ObjectAnimator> undimAnimators;

    public Dimmer(FrameLayout... overlays) {
        this(ALPHA_DIMMED, ALPHA_UNDIMMED, overlays);
    }

    /**
     * Any non-null overlay without a foreground drawable is rejected; null entries pass this
     * check.
     */
    public Dimmer(float dimmedAlpha, float undimmedAlpha, FrameLayout... overlays) {
        this.overlays = overlays;
        for (FrameLayout overlay : overlays) {
            if (overlay != null && overlay.getForeground() == null) {
                throw new IllegalArgumentException("Overlay must have foreground");
            }
        }
        dimAnimators = new HashMap<>();
        undimAnimators = new HashMap<>();
        alphaDimmed = dimmedAlpha;
        alphaUndimmed = undimmedAlpha;
    }

    public void dim(boolean animate) {
        if (overlays != null) {
            for (final FrameLayout overlay : overlays) {
                // Returning true consumes every touch reaching the overlay while it is dimmed;
                // undim removes this listener.
                overlay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
                // An entry in the map means a dim is already running, so the method returns
                // without restarting it.
                if (dimAnimators.get(overlay) != null) {
                    return;
                }
                if (undimAnimators.get(overlay) != null) {
                    undimAnimators.get(overlay).cancel();
                }
                if (animate) {
                    // The fade starts from the overlay's current alpha, so a dim that interrupts
                    // an undim at 0.3 fades from 0.3 to the dimmed value instead of jumping back
                    // to 0.
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(overlay, "alpha", overlay.getAlpha(), alphaDimmed);
                    dimAnimators.put(overlay, animator);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            overlay.setAlpha(alphaUndimmed);
                            dimAnimators.remove(overlay);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            overlay.setAlpha(alphaDimmed);
                            dimAnimators.remove(overlay);
                        }

                    });
                    animator.setTarget(overlay);
                    animator.setDuration(DURATION);
                    animator.start();
                } else {
                    // Without animation, the dimmed alpha applies at once and nothing is recorded
                    // in dimAnimators.
                    overlay.setAlpha(alphaDimmed);
                }
            }
        }
    }

    public void undim(boolean animate) {
        if (overlays != null) {
            for (final FrameLayout overlay : overlays) {
                overlay.setOnTouchListener(null);
                if (undimAnimators.get(overlay) != null) {
                    return;
                }
                if (dimAnimators.get(overlay) != null) {
                    dimAnimators.get(overlay).cancel();
                }
                if (animate) {
                    // Mirrors dim by starting at the current alpha, so with the defaults it fades
                    // from 0.75 down to 0.0 over 200 ms.
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(overlay, "alpha", overlay.getAlpha(), alphaUndimmed);
                    undimAnimators.put(overlay, animator);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            overlay.setAlpha(alphaDimmed);
                            undimAnimators.remove(overlay);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            overlay.setAlpha(alphaUndimmed);
                            undimAnimators.remove(overlay);
                        }
                    });
                    animator.setTarget(overlay);
                    animator.setDuration(DURATION);
                    animator.start();
                } else {
                    overlay.setAlpha(alphaUndimmed);
                }
            }
        }
    }
}

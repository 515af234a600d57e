/*
 * Keeps a bounded stack of reusable alpha-flash animators. obtainForView pops one, or builds a new
 * one when the stack is empty, then points it at the given view and attaches a listener that
 * pushes it back through recycle when it ends or is cancelled. freeIndex marks the top of the
 * stack in animators, with -1 meaning empty, and both public methods are synchronized because they
 * share it.
 */
package com.elsaren.ui.view.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

public class UpdateAnimatorsPool {
    /**
     * Fixed-capacity stack storage. Animators recycled while it is full are not kept.
     */
    private final ObjectAnimator[] animators;
    private int freeIndex = -1;

    public UpdateAnimatorsPool() {
        animators = new ObjectAnimator[10];
    }

    public UpdateAnimatorsPool(int maxAnimators) {
        animators = new ObjectAnimator[maxAnimators];
    }

    private void resetAnimator(final ObjectAnimator animator, final View view) {
        animator.setTarget(view);
        // Drops the listener from the animator's previous use, so the earlier view is not reset
        // and the animator is not pushed back twice.
        animator.removeAllListeners();
        animator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is left fully transparent whenever the flash stops, whether it finished
                // or was cancelled.
                view.setAlpha(0);
                // Android calls onAnimationEnd after onAnimationCancel as well, so this flag stops
                // a cancelled animator from being pushed onto the stack a second time.
                if (!cancelled) {
                    recycle(animator);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                view.setAlpha(0);
                recycle(animator);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                view.setAlpha(0);
            }
        });
    }

    public synchronized ObjectAnimator obtainForView(View view) {
        ObjectAnimator animator;

        if (freeIndex == -1) {
            animator = ObjectAnimator.ofFloat(view, "alpha", 0, .2f);
            // Nine repeats in REVERSE mode give ten passes between alpha 0 and 0.2. The per-pass
            // duration comes from the repeat count: 9 × 30 = 270 ms.
            animator.setRepeatCount(9);
            animator.setDuration(animator.getRepeatCount() * 30);
            animator.setRepeatMode(ValueAnimator.REVERSE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Auto-cancel is available from API 18. When this animator starts, it cancels
                // other running animators on the same target and property.
                animator.setAutoCancel(true);
            }
        } else {
            animator = animators[freeIndex];
            freeIndex--;
        }

        resetAnimator(animator, view);

        return animator;
    }

    public synchronized void recycle(ObjectAnimator animator) {
        // A full stack (freeIndex at length - 1) ignores the animator, so the default pool keeps
        // at most 10.
        if (animator != null && freeIndex < animators.length - 1) {
            freeIndex++;
            animators[freeIndex] = animator;
        }
    }
}

/*
 * Sets or animates the layout weights of two sibling views in a LinearLayout whose weight sum is
 * fixed at 1, so the main container gets weight w and the extra container gets 1 - w. Each public
 * expand and collapse overload picks a target weight and whether to animate, then calls
 * changeWeight. The main container's LayoutParams are captured once and shared with the inner
 * animation, which rewrites their weight on every frame. When a Listener is given, it hears
 * onStart and onEnd for each call, even when the weight is already at its target.
 */
package com.elsaren.ui.activity.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.elsaren.ui.fragment.helper.Collapsable;

public class DualPaneSlider {

	/**
	 * Passed to Animation.setDuration, so it is in milliseconds.
	 */
	private static final long
			ANIM_DURATION = 400;
	/**
	 * Expanded gives the container the whole weight sum and leaves 0 for the extra pane; collapsed
	 * leaves the extra pane 0.3.
	 */
	private static final float
			WEIGHT_COLLAPSED = 0.7F,
			WEIGHT_EXPANDED = 1.0F;
	private final LinearLayout.LayoutParams params;
	private final View
			container, extraContainer;

	public DualPaneSlider(LinearLayout root, View container, View extraContainer) {

		this.container = container;
		this.extraContainer = extraContainer;
		// The cast requires the container to be a direct child of a LinearLayout, or it throws
		// ClassCastException.
		params = (LinearLayout.LayoutParams) container.getLayoutParams();
		// With the sum fixed at 1, weights act as fractions of the width, and the container starts
		// fully expanded.
		root.setWeightSum(1);
		params.weight = WEIGHT_EXPANDED;
	}

	public void expand() {

		changeWeight(WEIGHT_EXPANDED, false, null);
	}

	public void expand(Listener listener) {

		changeWeight(WEIGHT_EXPANDED, false, listener);
	}

	public void expand(Collapsable collapsable) {

		// Animates only when a Collapsable is given and asks for it; a null collapsable means an
		// instant change.
		changeWeight(WEIGHT_EXPANDED, (collapsable != null && collapsable.shouldAnimateCollapsing()), null);
	}

	public void expand(Collapsable collapsable, Listener listener) {

		changeWeight(WEIGHT_EXPANDED, (collapsable != null && collapsable.shouldAnimateCollapsing()), listener);
	}

	public void collapse() {

		changeWeight(WEIGHT_COLLAPSED, false, null);
	}

	public void collapse(Listener listener) {

		changeWeight(WEIGHT_COLLAPSED, false, listener);
	}

	public void collapse(Collapsable collapsable) {

		// With a Collapsable the container keeps 1.0 minus its collapsed weight: a collapsed
		// weight of 0.4 leaves the container 0.6 and the extra pane 0.4. Without one, the
		// container gets 0.7.
		changeWeight((collapsable == null) ? WEIGHT_COLLAPSED : WEIGHT_EXPANDED - collapsable.getCollapsedWeight(),
				(collapsable != null && collapsable.shouldAnimateCollapsing()),
				null
		);
	}

	public void collapse(Collapsable collapsable, Listener listener) {

		changeWeight((collapsable == null) ? WEIGHT_COLLAPSED : WEIGHT_EXPANDED - collapsable.getCollapsedWeight(),
				(collapsable != null && collapsable.shouldAnimateCollapsing()),
				listener
		);
	}

	private void changeWeight(final float targetWeight, boolean animated, final Listener listener) {

		final float previousWeight = params.weight;
		// An unchanged weight skips all layout work but still reports start and end.
		if (previousWeight != targetWeight) {
			if (listener != null) {
				listener.onStart();
			}
			// True when the container shrinks. The extra pane then takes its new weight before the
			// shrink, and when growing only after it. Either way the extra pane holds the larger
			// of its old and new weights for the whole transition. Collapsing 1.0 to 0.7 sets the
			// extra pane to 0.3 first; expanding 0.7 to 1.0 keeps it at 0.3 until the container
			// reaches 1.0.
			final boolean fillEmptySpace = targetWeight < previousWeight;
			if (animated) {
				ExpandAnimation anim = new ExpandAnimation(previousWeight, targetWeight);
				anim.setDuration(ANIM_DURATION);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

						if (fillEmptySpace) {
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) extraContainer.getLayoutParams();
							params.weight = 1 - targetWeight;
						}
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// For an animated change, onEnd fires only after the final extra weight is
						// set.
						if (!fillEmptySpace) {
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) extraContainer.getLayoutParams();
							params.weight = 1 - targetWeight;
						}
						if (listener != null) {
							listener.onEnd();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				container.startAnimation(anim);
			} else {
				if (fillEmptySpace) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) extraContainer.getLayoutParams();
					params.weight = 1 - targetWeight;
				}
				// The instant path keeps the same extra-pane ordering as the animated one;
				// requestLayout makes the new weight take effect.
				params.weight = targetWeight;
				container.requestLayout();
				if (!fillEmptySpace) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) extraContainer.getLayoutParams();
					params.weight = 1 - targetWeight;
				}
				if (listener != null) {
					listener.onEnd();
				}
			}
		} else {
			if (listener != null) {
				listener.onStart();
				listener.onEnd();
			}
		}
	}

	/**
	 * onStart comes before any weight is touched, and onEnd after the final weights are applied.
	 */
	public interface Listener {

		void onStart();

		void onEnd();
	}

	/**
	 * Each frame sets weight to start + delta * interpolatedTime; for 1.0 to 0.7 at
	 * interpolatedTime 0.5 that is 1.0 - 0.3 * 0.5 = 0.85.
	 */
	private class ExpandAnimation extends Animation {

		private final float
				startWeight;
		private final float deltaWeight;

		public ExpandAnimation(float startWeight, float endWeight) {

			this.startWeight = startWeight;
			this.deltaWeight = endWeight - startWeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			params.weight = startWeight + deltaWeight * interpolatedTime;
			container.requestLayout();
		}

		@Override
		public boolean willChangeBounds() {

			return true;
		}
	}
}

/*
 * Gives an implementer's collapsed weight and whether its collapsing should be animated.
 */
package com.elsaren.ui.fragment.helper;

public interface Collapsable {

    float getCollapsedWeight();

    boolean shouldAnimateCollapsing();

}

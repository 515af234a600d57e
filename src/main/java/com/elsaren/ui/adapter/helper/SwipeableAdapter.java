/*
 * Callbacks through which a swipe helper reports dismissals and asks for per-position swipe
 * directions and thresholds.
 */
package com.elsaren.ui.adapter.helper;

public interface SwipeableAdapter {
    void onItemDismiss(int position);

    void onDismissedItemsRestore();

    void onDismissedItemsFinalize(Object callbackNecessaryObject);

    float getSwipeThreshold(int position);

    int getSwipeDirections(int position);
}

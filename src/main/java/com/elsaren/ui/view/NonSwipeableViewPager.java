/*
 * A ViewPager that ignores touch swipes unless its adapter implements SwipeableAdapter and returns
 * true. Both interception and touch handling check this on every event, so the adapter can switch
 * it at any time. Page changes made in code are not overridden here.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {
    public NonSwipeableViewPager(Context context) {
        this(context, null);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch to the pager's children instead of starting a drag.
        return isSwipeable() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isSwipeable() && super.onTouchEvent(ev);
    }

    /**
     * A null adapter, or one without SwipeableAdapter, counts as not swipeable.
     */
    protected boolean isSwipeable() {
        PagerAdapter adapter = getAdapter();
        return adapter != null
                && adapter instanceof SwipeableAdapter
                && ((SwipeableAdapter)adapter).isSwipeable();
    }

    public static interface SwipeableAdapter {
        boolean isSwipeable();
    }
}

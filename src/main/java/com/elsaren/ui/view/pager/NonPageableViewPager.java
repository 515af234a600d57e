package com.elsaren.ui.view.pager;

import android.content.Context;
import android.util.AttributeSet;

import com.elsaren.ui.view.NonSwipeableViewPager;

/**
 * Pager the user cannot swipe: pages change from code, or through a fake drag that ends on a page
 * the caller chooses.
 */
public class NonPageableViewPager extends NonSwipeableViewPager {

    public NonPageableViewPager(Context context) {
        super(context);
    }

    public NonPageableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ends the fake drag and settles on the given page, which may differ from the page the drag
     * has moved towards.
     */
    public void endFakeDrag(int page) {
        if (isFakeDragging()) {
            endFakeDrag();
        }
        setCurrentItem(page, true);
    }
}

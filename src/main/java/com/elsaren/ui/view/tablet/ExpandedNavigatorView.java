/*
 * Shows the tablet side-navigation menu as a FrameLayout. It inflates its layout, binds its views
 * through ButterKnife and hides the info, subscriptions, stats and cart entries. A tap on any
 * entry sends the entry's view id to an optional NavigationCallback and then closes an optional
 * CrossFadeSlidingPaneLayout; a left swipe on the menu also closes the pane.
 * highlightPickedMenuItem keeps exactly one entry, or none, on the picked background.
 */
package com.elsaren.ui.view.tablet;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.R;
import com.elsaren.ui.activity.helper.NavigationCallback;
import com.elsaren.ui.view.CustomDrawerItemLayout;
import com.elsaren.ui.view.helper.OnSwipeTouchListener;

public class ExpandedNavigatorView extends FrameLayout {

    @Bind(R.id.left_side_menu_container)
    ViewGroup menuContainer;
    @Bind(R.id.left_side_menu)
    View menuView;
    @Bind(R.id.header)
    View headerView;
    @Bind(R.id.info)
    View infoView;
    @Bind(R.id.live)
    View liveView;
    @Bind(R.id.line)
    View lineView;
    @Bind(R.id.live_announcement)
    View announcementView;
    @Bind(R.id.toto)
    View totoView;
    @Bind(R.id.results)
    View resultsView;
    @Bind(R.id.stats)
    View statsView;
    @Bind(R.id.cart)
    View cartView;
    @Bind(R.id.subscriptions)
    View subscriptionsView;
    /**
     * Set from outside through setSlidingPaneLayout and may stay null; every use is guarded.
     */
    private CrossFadeSlidingPaneLayout slidingPaneLayout;
    /**
     * The entry currently drawn as picked, or null if none is; it is used to restore the previous
     * entry's background.
     */
    private CustomDrawerItemLayout pickedItem;
    private NavigationCallback callback;

    public ExpandedNavigatorView(Context context) {
        super(context);
        initialize(context);
    }

    public ExpandedNavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ExpandedNavigatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Attaching to this view makes inflate return this view, so the binding below searches
        // this view's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_expanded_navigator, this, true);

        ButterKnife.bind(this, view);

        // Only a left swipe is handled, and it does nothing until a sliding pane has been
        // supplied.
        final OnSwipeTouchListener touchListener = new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {
                if (slidingPaneLayout != null) {
                    slidingPaneLayout.closePane();
                }
            }
        };

        menuView.setOnTouchListener(touchListener);

        // These entries are hidden but stay bound and wired, so making one visible is enough to
        // enable it.
        infoView.setVisibility(View.GONE);
        subscriptionsView.setVisibility(View.GONE);
        statsView.setVisibility(View.GONE);
        cartView.setVisibility(View.GONE);
    }

    @OnClick({R.id.header, R.id.info, R.id.live, R.id.line, R.id.live_announcement, R.id.toto, R.id.results, R.id.stats, R.id.cart, R.id.subscriptions})
    public void onSideMenuClick(View view) {
        // Reduces the tap to its view id so that taps and direct calls take the same path.
        onSideMenuClick(view.getId());
    }

    /**
     * The callback runs before the pane closes; each step is skipped when its collaborator is
     * null.
     */
    public void onSideMenuClick(int viewId) {
        if (callback != null) {
            callback.onSideMenuItemClick(viewId);
        }
        if (slidingPaneLayout != null) {
            slidingPaneLayout.closePane();
        }
    }

    public CustomDrawerItemLayout getPickedItem() {
        return pickedItem;
    }

    /**
     * Example: an id that is absent or is not a CustomDrawerItemLayout resets the old entry to the
     * default background and leaves pickedItem null.
     */
    public void highlightPickedMenuItem(@IdRes int viewId) {
        View view = ButterKnife.findById(this, viewId);

        // Treats non-drawer views like a missing view, which also makes the cast below safe to
        // perform.
        if (!(view instanceof CustomDrawerItemLayout)) {
            view = null;
        }

        // The old highlight is reset before pickedItem is replaced, so only one entry ends up
        // drawn as picked.
        if (pickedItem != null) {
            pickedItem.setBackgroundResource(R.drawable.side_menu_ripple_default);
        }

        pickedItem = ((CustomDrawerItemLayout) view);

        if (view != null) {
            ((CustomDrawerItemLayout) view).setBackgroundResource(R.drawable.side_menu_ripple_picked);
        }
    }

    public void setSlidingPaneLayout(CrossFadeSlidingPaneLayout slidingPaneLayout) {
        this.slidingPaneLayout = slidingPaneLayout;
    }

    public void setCallback(NavigationCallback callback) {
        this.callback = callback;
    }
}

/*
 * Shows or hides a floating action button or menu as a RecyclerView scrolls. Any downward scroll
 * hides it and reaching the top shows it. Upward scrolling shows it only once the distance
 * scrolled reaches a threshold derived from 75 dp.
 */
package com.elsaren.ui.view.helper;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elsaren.util.UiUtil;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class FabScrollListener extends RecyclerView.OnScrollListener {
    private final float THRESHOLD_DP = 75;
    private final int UP = 0;
    private final int DOWN = 1;
    private final float THRESHOLD_PX;

    /**
     * Sum of upward scroll deltas since the last downward scroll; each downward move resets it to
     * 0.
     */
    private int dist;

    private FloatingActionMenu floatingMenu;
    private FloatingActionButton floatingButton;
    private final LinearLayoutManager manager;

    public FabScrollListener(Context context, FloatingActionButton button, LinearLayoutManager manager) {
        THRESHOLD_PX = UiUtil.dpToPx(THRESHOLD_DP, context);
        floatingButton = button;
        this.manager = manager;
    }

    public FabScrollListener(Context context, FloatingActionMenu menu, LinearLayoutManager manager) {
        THRESHOLD_PX = UiUtil.dpToPx(THRESHOLD_DP, context);
        floatingMenu = menu;
        this.manager = manager;
    }

    private boolean topReached() {
        return manager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (topReached()) {
            show();
        } else {
            // A dy of 0 counts as upward and adds nothing to the distance.
            final int scrollDirection = dy > 0 ? DOWN : UP;

            if (scrollDirection == DOWN) {
                hide();
                dist = 0;
            } else {
                dist += dy;

                // Upward deltas are negative, so the absolute value is compared. With a 150 px
                // threshold, three scrolls of -60 reach -180 and show the control.
                if (Math.abs(dist) >= THRESHOLD_PX) {
                    show();
                }
            }
        }
    }

    public void show() {
        if (shouldShow()) {
            if (floatingMenu != null) {
                floatingMenu.showMenu(true);
            }
            if (floatingButton != null) {
                floatingButton.show(true);
            }
        }
    }

    public void hide() {
        if (shouldHide()) {
            if (floatingMenu != null) {
                floatingMenu.hideMenu(true);
            }
            if (floatingButton != null) {
                floatingButton.hide(true);
            }
        }
    }

    /**
     * These are hooks for subclasses to veto showing or hiding, and overrides must call super; an
     * open menu is never hidden by scrolling.
     */
    @CallSuper
    public boolean shouldShow() {
        return true;
    }

    @CallSuper
    public boolean shouldHide() {
        return floatingMenu == null || !floatingMenu.isOpened();
    }
}

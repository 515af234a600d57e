/*
 * Highlights the icon of the sport kind that the topmost fully visible list item belongs to, and
 * updates it as the list scrolls. The listener keeps the highlighted id and changes icons only
 * when that id changes, restoring the previous icon before marking the new one.
 */
package com.elsaren.ui.view.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.elsaren.R;
import com.elsaren.ui.adapter.helper.EventsCatalog;
import com.elsaren.util.UiUtil;
import com.tonicartos.superslim.LayoutManager;

import java.util.Map;

public class NavigatorScrollListener extends RecyclerView.OnScrollListener {
    private Map<Integer, ImageView> sportKindIcons;
    private int highlightedSportKindId;

    private Context context;

    public NavigatorScrollListener(Context context, Map<Integer, ImageView> sportKindIcons) {
        this.context = context;
        this.sportKindIcons = sportKindIcons;
        // -1 means nothing is highlighted yet.
        highlightedSportKindId = -1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstItemPosition;
        if (recyclerView.getLayoutManager() instanceof LayoutManager) {
            firstItemPosition = ((LayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        } else {
            firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        // A negative position means no item is fully visible and is skipped, and only an
        // EventsCatalog adapter can map a position to a sport kind.
        if (firstItemPosition >= 0 && recyclerView.getAdapter() instanceof EventsCatalog) {
            int sportKindId = ((EventsCatalog) recyclerView.getAdapter()).getSportKindId(firstItemPosition);
            if (sportKindId != highlightedSportKindId) {
                highlightPosition(sportKindId);
            }
        }
    }

    /**
     * This can also be called directly to set the first highlight. Ids missing from the map are
     * still recorded, so a later scroll to the same id changes nothing.
     */
    public void highlightPosition(int sportKindId) {
        if (sportKindIcons.containsKey(highlightedSportKindId)) {
            sportKindIcons.get(highlightedSportKindId).setBackgroundResource(R.drawable.background_ripple);
            sportKindIcons.get(highlightedSportKindId).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        }
        if (sportKindIcons.containsKey(sportKindId)) {
            // The active icon gets a white background and a tint from its sport kind's color
            // resource; the previous icon reverts to the ripple background and gray.
            sportKindIcons.get(sportKindId).setBackgroundResource(android.R.color.white);
            sportKindIcons.get(sportKindId).setColorFilter(ContextCompat.getColor(context, UiUtil.getColorResId(sportKindId)), PorterDuff.Mode.SRC_ATOP);
        }
        highlightedSportKindId = sportKindId;
    }
}

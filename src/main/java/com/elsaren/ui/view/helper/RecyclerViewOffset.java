/*
 * Saves a LinearLayoutManager's first visible position and that item's left edge, and later
 * scrolls back to them. If the list has shrunk so the saved index no longer exists, restore goes
 * to the last item; a saved index of 10 with 5 items scrolls to index 4.
 */
package com.elsaren.ui.view.helper;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

public class RecyclerViewOffset {
    private int firstItemIndex;
    private int offset;

    public RecyclerViewOffset(int firstItemIndex, int offset) {
        this.firstItemIndex = firstItemIndex;
        this.offset = offset;
    }

    public int getFirstItemIndex() {
        return firstItemIndex;
    }

    public int getOffset() {
        return offset;
    }

    public static RecyclerViewOffset instantiate(@NonNull LinearLayoutManager layoutManager) {
        final int firstItemIndex = layoutManager.findFirstVisibleItemPosition();
        final View firstItemView = layoutManager.findViewByPosition(firstItemIndex);
        // When no view exists for the position, the offset falls back to 0.
        final int offset = firstItemView == null ? 0 : firstItemView.getLeft();
        return new RecyclerViewOffset(firstItemIndex, offset);
    }

    public void restore(@NonNull LinearLayoutManager layoutManager) {
        if (firstItemIndex <= layoutManager.getItemCount() - 1) {
            layoutManager.scrollToPositionWithOffset(firstItemIndex, offset);
        } else {
            layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
        }
    }
}

package com.elsaren.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a list. The line starts where a row's content
 * starts: at the leading edge of the given views (e.g. the icon and the text) that the row shows; a
 * row with none of them, such as a section header, gets a full-width line.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;
    private final int[] contentStartIds;

    /**
     * @param orientation     LinearLayoutManager.VERTICAL for rows, HORIZONTAL for columns
     * @param contentStartIds views whose leading edge, the first one in the row, starts the line
     */
    public DividerItemDecoration(Context context, int orientation, @IdRes int... contentStartIds) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        this.contentStartIds = contentStartIds;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // No line after the last row.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int translationX = Math.round(child.getTranslationX());
            int translationY = Math.round(child.getTranslationY());
            if (orientation == LinearLayoutManager.VERTICAL) {
                int left = child.getLeft() + contentStart(child, true);
                int top = child.getBottom() + params.bottomMargin + translationY;
                divider.setBounds(left + translationX, top, child.getRight() + translationX,
                        top + divider.getIntrinsicHeight());
            } else {
                int top = child.getTop() + contentStart(child, false);
                int left = child.getRight() + params.rightMargin + translationX;
                divider.setBounds(left, top + translationY, left + divider.getIntrinsicWidth(),
                        child.getBottom() + translationY);
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    /**
     * Offset of the first shown content view from the row's left (or top) edge; 0 when the row
     * shows none of them.
     */
    private int contentStart(View child, boolean horizontal) {
        int start = -1;
        for (int id : contentStartIds) {
            View view = child.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                int offset = offsetInChild(child, view, horizontal);
                if (start < 0 || offset < start) {
                    start = offset;
                }
            }
        }
        return Math.max(start, 0);
    }

    /**
     * Left (or top) edge of a view nested anywhere in the row, relative to the row.
     */
    private static int offsetInChild(View child, View view, boolean horizontal) {
        int offset = 0;
        while (view != null && view != child) {
            offset += horizontal ? view.getLeft() : view.getTop();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return offset;
    }
}

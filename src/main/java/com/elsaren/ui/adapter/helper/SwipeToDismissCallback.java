/*
 * Swipe-only ItemTouchHelper callback that leaves directions, thresholds and dismissal to a
 * SwipeableAdapter and paints a colored strip with a delete icon where a row slides away. For each
 * swipe frame, onChildDraw works out the uncovered rectangle from dX and draws the background. On
 * a leftward swipe it also draws the icon, cropped as needed. It then redraws an optional top
 * sub-view held in place and hands off to the default drawing, which moves the row. When topResId
 * names a visible child, the background and icon are kept below that child.
 */
package com.elsaren.ui.adapter.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.elsaren.R;

public class SwipeToDismissCallback extends ItemTouchHelper.Callback {

    // id of an optional top view of the item, drawn above the dismiss background; 0 if none
    private int topResId;
    private Context context;
    private SwipeableAdapter adapter;

    /**
     * Without a top view topResId stays 0, so every top-view branch is skipped.
     */
    public SwipeToDismissCallback(Context context, SwipeableAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public SwipeToDismissCallback(Context context, SwipeableAdapter adapter, int topResId) {
        this.context = context;
        this.adapter = adapter;
        this.topResId = topResId;
    }

    protected Context getContext() {
        return context;
    }

    protected SwipeableAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only swiping is enabled, never dragging; the adapter picks the allowed directions per
        // position, so 0 from it makes a row unswipeable.
        return makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, getAdapter().getSwipeDirections(viewHolder.getAdapterPosition()));
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder viewHolder2) {
        //don't handle movement
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // The direction argument is ignored; the adapter alone decides what dismissing the
        // position means.
        getAdapter().onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // Fraction of the row the user must swipe before it counts as dismissed, chosen per
        // position by the adapter.
        return getAdapter().getSwipeThreshold(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        // In any other action state nothing is drawn and the default translation is not applied
        // either.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            final Paint paint = new Paint();
            paint.setColor(getContext().getResources().getColor(R.color.swipe_dismiss_background));

            // The rectangle is the strip the row has uncovered, e.g. right edge 1000 and dX -120
            // give left 880 and right 1000.
            float left = calcLeft(itemView, dX, dY);
            float top = calcTop(itemView, dX, dY);
            float right = calcRight(itemView, dX, dY);
            float bottom = calcBottom(itemView, dX, dY);

            c.drawRect(left, top, right, bottom, paint);

            Bitmap icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_delete);
            // The icon is drawn only for a leftward or zero swipe, and only once the strip has
            // reached the icon's right side.
            if (!(dX > 0)) {
                float bitmapLeft = calcBitmapLeft(itemView, icon, left, top, right, bottom);
                float bitmapTop = calcBitmapTop(itemView, icon, left, top, right, bottom);
                // With icon width 48 and right 1000, bitmapLeft is 904: dX -30 gives left 970,
                // past 952, so nothing is drawn; dX -60 gives left 940, so 36 px are cut and a 12
                // px slice is drawn at 940; dX -200 draws the whole icon at 904.
                if (left <= bitmapLeft + icon.getWidth()) {
                    if (left > bitmapLeft) {
                        //should "cut" left invisible part of icon from bitmap
                        int widthInvisible = Math.round(left - bitmapLeft);
                        // If the whole width would be cut, a zero-width bitmap cannot be created,
                        // so nothing is drawn.
                        if (icon.getWidth() != widthInvisible) {
                            icon = Bitmap.createBitmap(
                                    icon,
                                    widthInvisible, 0,
                                    icon.getWidth() - widthInvisible, icon.getHeight());
                            c.drawBitmap(icon, left, bitmapTop, paint);
                        }
                    } else {
                        c.drawBitmap(icon, bitmapLeft, bitmapTop, paint);
                    }
                }
            }

            // The top view must be drawn before super applies this frame's translation to the row.
            drawTop(c, itemView, dX, dY);

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    private float calcLeft(View itemView, float dX, float dY) {
        // A leftward swipe exposes dX pixels left of the row's right edge; a rightward one starts
        // at the row's left edge.
        return dX > 0 ? itemView.getLeft() : itemView.getRight() + dX;
    }

    private float calcTop(View itemView, float dX, float dY) {
        // A visible top view's bottom is relative to the row, so the row's top is added to start
        // the strip just below it.
        if (topResId != 0) {
            View topContainer = itemView.findViewById(topResId);
            if (topContainer != null && topContainer.getVisibility() == View.VISIBLE)
                return itemView.getTop() + topContainer.getBottom();
        }
        return itemView.getTop();
    }

    private float calcRight(View itemView, float dX, float dY) {
        // A rightward swipe ends the strip at dX itself; leftward or zero uses the row's right
        // edge.
        return dX > 0 ? dX : itemView.getRight();
    }

    private float calcBottom(View itemView, float dX, float dY) {
        return itemView.getBottom();
    }

    private float calcBitmapLeft(View itemView, Bitmap icon, float left, float top, float right, float bottom) {
        // The icon's left edge sits two icon widths before the strip's right edge, leaving one
        // icon width of margin.
        return right - icon.getWidth() * 2;
    }

    private float calcBitmapTop(View itemView, Bitmap icon, float left, float top, float right, float bottom) {
        // With a visible top view the icon is centered in the row height minus that view's height,
        // in integer math, e.g. row 200, top 60, icon 48 give top plus 46.
        if (topResId != 0) {
            View topContainer = itemView.findViewById(topResId);
            if (topContainer != null && topContainer.getVisibility() == View.VISIBLE)
                return top + (itemView.getHeight() - topContainer.getHeight() - icon.getHeight()) / 2;
        }
        return top + (itemView.getHeight() - icon.getHeight()) / 2;
    }

    private void drawTop(Canvas c, View itemView, float dX, float dY) {
        if (topResId != 0) {
            View topContainer = itemView.findViewById(topResId);
            if (topContainer != null && topContainer.getVisibility() == View.VISIBLE) {
                // The default drawing shifts the row by dX, so shifting the top view by -dX keeps
                // it still on screen while the rest slides.
                topContainer.setTranslationX(-dX);
                // The snapshot goes at the row's unshifted top-left position.
                c.drawBitmap(viewToBitmap(topContainer), itemView.getLeft(), itemView.getTop(), null);
            }
        }
    }

    private Bitmap viewToBitmap(View v) {
        //NOTE: all measurements and layouts have been completed
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable d = v.getBackground();
        // Filling with the background or white first makes the snapshot opaque, so the strip
        // beneath does not show through.
        if (d != null)
            d.draw(c);
        else
            c.drawColor(Color.WHITE);
        v.draw(c);
        return b;
    }
}

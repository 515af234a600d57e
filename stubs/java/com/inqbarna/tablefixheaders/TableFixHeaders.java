/*
 * Stand-in for TableFixHeaders (com.inqbarna.tablefixheaders, InQBarna).
 * Not served here. A plain working table: it builds every cell of the adapter (row and column -1
 * being headers) at the sizes the adapter gives, keeps the header row at the top and the header
 * column at the left, and scrolls the body in both directions by dragging or flinging.
 * Meant for the small tables the app shows (all cells are created at once).
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

public class TableFixHeaders extends ViewGroup {

    private BaseTableAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    /** cells[row + 1][column + 1]; row/column 0 of the array are the headers. */
    private View[][] cells = new View[0][0];
    /** The adapter's view type of each cell, same indices as cells. */
    private int[][] types = new int[0][0];
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    private final SparseArray<List<View>> recycled = new SparseArray<>();

    private int scrollOffsetX;
    private int scrollOffsetY;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
        setWillNotDraw(false);
    }

    public BaseTableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scroller.forceFinished(true);
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        recycled.clear();
        rebuild();
    }

    /** Recreates every cell from the adapter, reusing the old cells as convertViews by type. */
    private void rebuild() {
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                recycledOf(types[r][c]).add(cells[r][c]);
            }
        }
        removeAllViewsInLayout();

        if (adapter == null) {
            cells = new View[0][0];
            types = new int[0][0];
            widths = new int[0];
            heights = new int[0];
        } else {
            int rows = adapter.getRowCount() + 1;
            int columns = adapter.getColumnCount() + 1;
            cells = new View[rows][columns];
            types = new int[rows][columns];
            widths = new int[columns];
            heights = new int[rows];
            for (int c = 0; c < columns; c++) {
                widths[c] = adapter.getWidth(c - 1);
            }
            for (int r = 0; r < rows; r++) {
                heights[r] = adapter.getHeight(r - 1);
            }
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    int type = adapter.getItemViewType(r - 1, c - 1);
                    List<View> pool = recycledOf(type);
                    View convertView = pool.isEmpty() ? null : pool.remove(pool.size() - 1);
                    View cell = adapter.getView(r - 1, c - 1, convertView, this);
                    cells[r][c] = cell;
                    types[r][c] = type;
                }
            }
            // Drawing order: body, header column, header row, then the corner on top.
            for (int r = 1; r < rows; r++) {
                for (int c = 1; c < columns; c++) {
                    addCell(cells[r][c]);
                }
            }
            for (int r = 1; r < rows; r++) {
                addCell(cells[r][0]);
            }
            for (int c = 1; c < columns; c++) {
                addCell(cells[0][c]);
            }
            if (rows > 0 && columns > 0) {
                addCell(cells[0][0]);
            }
        }
        requestLayout();
        invalidate();
    }

    private List<View> recycledOf(int type) {
        List<View> pool = recycled.get(type);
        if (pool == null) {
            pool = new ArrayList<>();
            recycled.put(type, pool);
        }
        return pool;
    }

    private void addCell(View cell) {
        ViewGroup.LayoutParams params = cell.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        addViewInLayout(cell, -1, params, true);
    }

    private int sum(int[] sizes) {
        int total = 0;
        for (int size : sizes) {
            total += size;
        }
        return total;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                cells[r][c].measure(
                        MeasureSpec.makeMeasureSpec(widths[c], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heights[r], MeasureSpec.EXACTLY));
            }
        }
        int width = resolveSize(sum(widths) + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        int height = resolveSize(sum(heights) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        clampScroll();
        positionCells();
    }

    private int maxScrollX() {
        return Math.max(0, sum(widths) - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int maxScrollY() {
        return Math.max(0, sum(heights) - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    private void clampScroll() {
        scrollOffsetX = Math.max(0, Math.min(scrollOffsetX, maxScrollX()));
        scrollOffsetY = Math.max(0, Math.min(scrollOffsetY, maxScrollY()));
    }

    /** Headers keep their place on the scrolled axis; the body moves under them. */
    private void positionCells() {
        int top = getPaddingTop();
        for (int r = 0; r < cells.length; r++) {
            int cellTop = r == 0 ? top : top - scrollOffsetY;
            int left = getPaddingLeft();
            for (int c = 0; c < cells[r].length; c++) {
                int cellLeft = c == 0 ? left : left - scrollOffsetX;
                cells[r][c].layout(cellLeft, cellTop, cellLeft + widths[c], cellTop + heights[r]);
                left += widths[c];
            }
            top += heights[r];
        }
    }

    private void scrollByOffset(int dx, int dy) {
        int oldX = scrollOffsetX;
        int oldY = scrollOffsetY;
        scrollOffsetX += dx;
        scrollOffsetY += dy;
        clampScroll();
        if (oldX != scrollOffsetX || oldY != scrollOffsetY) {
            positionCells();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollByOffset(scroller.getCurrX() - scrollOffsetX, scroller.getCurrY() - scrollOffsetY);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                recycleVelocityTracker();
                trackVelocity(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                if (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocityTracker();
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each gesture gets a fresh velocity track.
            recycleVelocityTracker();
        }
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                scroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    scrollByOffset((int) (lastX - event.getX()), (int) (lastY - event.getY()));
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int vx = (int) velocityTracker.getXVelocity();
                    int vy = (int) velocityTracker.getYVelocity();
                    if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
                        scroller.fling(scrollOffsetX, scrollOffsetY, -vx, -vy,
                                0, maxScrollX(), 0, maxScrollY());
                        postInvalidateOnAnimation();
                    }
                }
                dragging = false;
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocityTracker();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}

/*
 * Stand-in for superslim's LayoutManager (com.tonicartos.superslim, TonicArtos SuperSLiM).
 * Not served here. This one lays lists out as a vertical LinearLayoutManager does (it extends
 * it, so findFirstVisibleItemPosition, scrollToPositionWithOffset, ... behave as there); section
 * headers scroll with their items instead of sticking. Its LayoutParams carry the section data
 * (section layout id, first position of the section) the app's adapters set on each item.
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class LayoutManager extends LinearLayoutManager {

    public LayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    /**
     * Lists of sections change shape when an item goes (its section's header may go with it), so
     * a change is laid out afresh rather than animated from the old layout.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new LayoutParams(context, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return LayoutParams.from(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    /** Item layout params with the section an item belongs to. */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        private int slm = LinearSLM.ID;
        private int firstPosition = RecyclerView.NO_POSITION;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        static LayoutParams from(ViewGroup.LayoutParams source) {
            if (source instanceof LayoutParams) {
                LayoutParams copy = new LayoutParams((ViewGroup.MarginLayoutParams) source);
                copy.slm = ((LayoutParams) source).slm;
                copy.firstPosition = ((LayoutParams) source).firstPosition;
                return copy;
            } else if (source instanceof ViewGroup.MarginLayoutParams) {
                return new LayoutParams((ViewGroup.MarginLayoutParams) source);
            }
            return new LayoutParams(source);
        }

        /** Section layout of the item's section, e.g. LinearSLM.ID. */
        public void setSlm(int slm) {
            this.slm = slm;
        }

        /** Adapter position of the first item (the header) of the item's section. */
        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}

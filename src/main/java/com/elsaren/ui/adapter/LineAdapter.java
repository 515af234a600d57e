/*
 * Base for list adapters with a selection mode. It holds the hosting activity, the line type, the
 * current Mode and a set of selected ids, starting in OVERVIEW with an empty set; subclasses
 * supply confirmChoice() and selectAll().
 */
package com.elsaren.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

public abstract class LineAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    final FragmentActivity context;
    Mode mode;
    Set<Integer> selectedIds;
    final String lineType;

    public LineAdapter(FragmentActivity context, String lineType) {
        this.context = context;
        this.lineType = lineType;
        this.mode = Mode.OVERVIEW;
        this.selectedIds = new HashSet<>();
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Switching to a different mode empties the selection and redraws all rows; setting the same
     * mode does nothing.
     */
    public void setMode(Mode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            selectedIds.clear();
            this.notifyDataSetChanged();
        }
    }

    public Set<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Stores the given set itself, and getSelectedIds returns that live set, so later changes made
     * by either side are shared.
     */
    public void setSelectedIds(Set<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public abstract void confirmChoice();

    public abstract void selectAll();

    public enum Mode {
        OVERVIEW,
        SELECTION,
        SINGLE
    }


    public enum Type {
        LINE_LIVE,
        ANNOUNCEMENT,
        SUBSCRIPTIONS,
        RESULTS,
        STATISTICS
    }

}

package com.elsaren.ui.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice selection over a list's rows. Wrapped holders select their row when tapped (or
 * long-tapped) while the list is selectable; tapping the selected row deselects it. Observers hear
 * of the row that was tapped as the current change, and of every other row whose look changes with
 * it (the row that lost the selection, a holder rebound to a selected or unselected position) as
 * a change that is not current.
 */
public class SelectionHelper implements HolderClickObserver, WeakHolderTracker.BindObserver {

    private final WeakHolderTracker holderTracker;
    private final List<SelectionObserver> observers = new ArrayList<>();
    private boolean selectable;
    private int selectedPosition = RecyclerView.NO_POSITION;

    public SelectionHelper(WeakHolderTracker holderTracker) {
        this.holderTracker = holderTracker;
        holderTracker.setBindObserver(this);
    }

    public void registerSelectionObserver(SelectionObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Turning selection off drops the selection.
     */
    public void setSelectable(boolean selectable) {
        if (this.selectable == selectable) {
            return;
        }
        this.selectable = selectable;
        if (!selectable && selectedPosition != RecyclerView.NO_POSITION) {
            RecyclerView.ViewHolder holder = holderTracker.getHolder(selectedPosition);
            selectedPosition = RecyclerView.NO_POSITION;
            if (holder != null) {
                notifySelectedChanged(holder, false, false);
            }
        }
        for (SelectionObserver observer : observers) {
            observer.onSelectableChanged(selectable);
        }
    }

    /**
     * Makes the holder's row select on a tap, or on a long tap when selectOnLongClick is set.
     */
    public RecyclerView.ViewHolder wrapSelectable(final RecyclerView.ViewHolder holder, boolean selectOnLongClick) {
        if (selectOnLongClick) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onHolderLongClick(holder);
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHolderClick(holder);
                }
            });
        }
        return holder;
    }

    public boolean isItemSelected(RecyclerView.ViewHolder holder) {
        return selectedPosition != RecyclerView.NO_POSITION && selectedPosition == positionOf(holder);
    }

    public int getSelectedItemsCount() {
        return selectedPosition == RecyclerView.NO_POSITION ? 0 : 1;
    }

    @Override
    public void onHolderClick(RecyclerView.ViewHolder holder) {
        toggle(holder);
    }

    @Override
    public boolean onHolderLongClick(RecyclerView.ViewHolder holder) {
        return toggle(holder);
    }

    @Override
    public void onHolderBound(RecyclerView.ViewHolder holder, int position) {
        notifySelectedChanged(holder, selectedPosition == position, false);
    }

    private boolean toggle(RecyclerView.ViewHolder holder) {
        int position = positionOf(holder);
        if (!selectable || position == RecyclerView.NO_POSITION) {
            return false;
        }

        if (selectedPosition == position) {
            selectedPosition = RecyclerView.NO_POSITION;
            notifySelectedChanged(holder, false, true);
        } else {
            RecyclerView.ViewHolder previous = selectedPosition == RecyclerView.NO_POSITION
                    ? null : holderTracker.getHolder(selectedPosition);
            selectedPosition = position;
            if (previous != null && previous != holder) {
                notifySelectedChanged(previous, false, false);
            }
            notifySelectedChanged(holder, true, true);
        }
        return true;
    }

    private int positionOf(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION ? position : holderTracker.getPosition(holder);
    }

    private void notifySelectedChanged(RecyclerView.ViewHolder holder, boolean selected, boolean current) {
        for (SelectionObserver observer : new ArrayList<>(observers)) {
            observer.onSelectedChanged(holder, selected, current);
        }
    }
}

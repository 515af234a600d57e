package com.elsaren.ui.view.recyclerview;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * Remembers which view holder shows which adapter position, without keeping the holders alive:
 * the adapter reports each bind, and a holder rebound to another position is forgotten at its old
 * one.
 */
public class WeakHolderTracker {

    /**
     * Told of every bind, e.g. to give a recycled holder the look of its new position.
     */
    interface BindObserver {
        void onHolderBound(RecyclerView.ViewHolder holder, int position);
    }

    private final SparseArray<WeakReference<RecyclerView.ViewHolder>> holders = new SparseArray<>();
    private BindObserver bindObserver;

    public void bindHolder(RecyclerView.ViewHolder holder, int position) {
        int oldPosition = getPosition(holder);
        if (oldPosition != RecyclerView.NO_POSITION) {
            holders.remove(oldPosition);
        }
        holders.put(position, new WeakReference<>(holder));

        if (bindObserver != null) {
            bindObserver.onHolderBound(holder, position);
        }
    }

    /**
     * The holder last bound at the position, if it still shows it and is alive.
     */
    @Nullable
    public RecyclerView.ViewHolder getHolder(int position) {
        WeakReference<RecyclerView.ViewHolder> reference = holders.get(position);
        RecyclerView.ViewHolder holder = reference == null ? null : reference.get();
        if (reference != null && holder == null) {
            holders.remove(position);
        }
        return holder;
    }

    /**
     * The position the holder was last bound at, or NO_POSITION for a holder never bound.
     */
    public int getPosition(RecyclerView.ViewHolder holder) {
        for (int i = 0; i < holders.size(); i++) {
            if (holders.valueAt(i).get() == holder) {
                return holders.keyAt(i);
            }
        }
        return RecyclerView.NO_POSITION;
    }

    void setBindObserver(@Nullable BindObserver bindObserver) {
        this.bindObserver = bindObserver;
    }
}

/*
 * Callbacks for a holder's selected state, with a notify flag, and for turning selection on or
 * off.
 */
package com.elsaren.ui.view.recyclerview;

import android.support.v7.widget.RecyclerView;

public interface SelectionObserver {
    void onSelectedChanged(RecyclerView.ViewHolder vh, boolean value, boolean notify);
    void onSelectableChanged(boolean value);
}

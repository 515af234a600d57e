/*
 * Callback contract through which view holders report plain clicks and long clicks on their items.
 */
package com.elsaren.ui.view.recyclerview;

import android.support.v7.widget.RecyclerView;

public interface HolderClickObserver {
    boolean onHolderLongClick(RecyclerView.ViewHolder vh);

    void onHolderClick(RecyclerView.ViewHolder vh);
}

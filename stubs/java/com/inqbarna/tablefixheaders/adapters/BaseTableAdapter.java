/*
 * Stand-in for TableFixHeaders' BaseTableAdapter (com.inqbarna.tablefixheaders, InQBarna).
 * Not served here. The app's adapter supplies a table whose row -1 and column -1 are the fixed
 * header row and header column; TableFixHeaders (the stand-in view) shows its cells.
 */
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTableAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    /** Body rows, not counting the header row -1. */
    public abstract int getRowCount();

    /** Body columns, not counting the header column -1. */
    public abstract int getColumnCount();

    /** The view of one cell; row or column -1 is a header cell. */
    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    /** Width in pixels of a column, -1 being the header column. */
    public abstract int getWidth(int column);

    /** Height in pixels of a row, -1 being the header row. */
    public abstract int getHeight(int row);

    /** Cells of one type may be handed back to getView as convertView for another cell. */
    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();

    /** Makes the table showing this adapter rebuild its cells. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}

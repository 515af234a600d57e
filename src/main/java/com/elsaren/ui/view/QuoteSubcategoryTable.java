package com.elsaren.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Table;
import com.elsaren.model.line.TableEntry;

import java.util.List;

/**
 * generates tables from nested lists
 */
public class QuoteSubcategoryTable extends GridLayout {

    public QuoteSubcategoryTable(Context context) {
        super(context);
    }

    public QuoteSubcategoryTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuoteSubcategoryTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 1. Add table title (if it is) as a text view with grey background and fill the width of the grid
     * 2. Add all cells as text views with cell background
     *
     * @param event game event for which the table is filled
     * @param table data source for painting
     */
    public void fill(Event event, Table table) {
        List<List<TableEntry>> grid = table.getGrid();
        if (grid == null || grid.isEmpty()) {
            return;
        }

        setAlignmentMode(ALIGN_BOUNDS);
        // The column count comes from the first row; every later row is assumed to be no wider, or
        // a cell would land past the last column.
        setColumnCount(grid.get(0).size());

        if (TextUtils.isEmpty(table.getName())) {
            setRowCount(grid.size());
        } else {
            // One extra row is reserved for the title, which spans all columns.
            setRowCount(grid.size() + 1);

            TextView tableTitle = new TextView(getContext());
            tableTitle.setText(table.getName());
            tableTitle.setBackgroundResource(R.color.secondary_grey);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // The title spans every column with weight 1, so it stretches to the grid's full
            // width.
            layoutParams.columnSpec = GridLayout.spec(0, getColumnCount(), 1f);
            addView(tableTitle, layoutParams);
        }

        // Only the column is given for each cell; GridLayout places the row automatically, and the
        // index wraps to 0 after the last column.
        int columnNum = 0;
        for (List<TableEntry> row : grid) {
            for (TableEntry subtableRecord : row) {
                TextView tableRecordView = new TextView(getContext());
                tableRecordView.setText(subtableRecord.getName());

                LayoutParams layoutParams = new LayoutParams();
                layoutParams.setGravity(Gravity.CENTER);
                // Weight 1 shares the extra width equally among the columns.
                layoutParams.columnSpec = GridLayout.spec(columnNum, 1f);
                tableRecordView.setBackgroundResource(R.drawable.background_quote_cell);

                addView(tableRecordView, layoutParams);
                // With 3 columns the indices run 0, 1, 2, 0, so a ragged short row shifts every
                // following cell.
                columnNum = (columnNum + 1) % getColumnCount();
            }
        }
    }
}

/*
 * Feeds a fixed-header table with one row per team result and one column per value property. Row
 * -1 and column -1 are the header row and the team name column. getItemViewType sorts cells into
 * five kinds, getLayoutResource maps each kind to a layout, and getView inflates a view when none
 * is recycled and then fills the cell. The first result in the list defines the column headers,
 * the widths and which columns carry an extra value. The type field picks home, away or total
 * values, and setType redraws the table when it changes.
 */
package com.elsaren.ui.adapter.stats;

import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.stats.FilterableResults;
import com.elsaren.network.request.stats.ChampionshipsRequest;
import com.elsaren.util.StatsManager;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.List;
import java.util.Map;

public class ResultsAdapter extends BaseTableAdapter {

    private static final int TYPE_TEAM_STAT_HEADER = 0;
    private static final int TYPE_TEAM_NAME_HEADER = 1;
    private static final int TYPE_TEAM_NAME = 2;
    private static final int TYPE_TEAM_STAT = 3;
    private static final int TYPE_TEAM_STAT_WITH_EXTRA = 4;

    private final FragmentActivity context;
    private final Map<Long, String> names;
    private final ChampionshipsRequest.Championship championship;
    /**
     * Each element is one table row; element 0 also acts as the template for headers, widths and
     * extra-value columns.
     */
    private final List<? extends FilterableResults> results;
    /**
     * Pixel sizes are read once from dimension resources in the constructor.
     */
    private final int headerWidth;
    private final int itemWidth;
    private final int height;

    /**
     * The only mutable state; it selects which value set getValues reads.
     */
    private StatsManager.ResultType type;

    public ResultsAdapter(final FragmentActivity context,  final Map<Long, String> names,
            final ChampionshipsRequest.Championship championship,
            final List<? extends FilterableResults> results,
            final StatsManager.ResultType type) {
        this.context = context;
        this.names = names;
        this.championship = championship;
        this.results = results;
        this.type = type;
        this.headerWidth = context.getResources().getDimensionPixelSize(R.dimen.table_header_width);
        this.itemWidth = context.getResources().getDimensionPixelSize(R.dimen.table_item_width);
        this.height = context.getResources().getDimensionPixelSize(R.dimen.table_height);
    }

    public StatsManager.ResultType getType() {
        return type;
    }

    public void setType(final StatsManager.ResultType type) {
        // The check compares by reference, so setting the same type again triggers no redraw.
        if (type != this.type) {
            this.type = type;
            notifyDataSetChanged();
        }
    }

    @ColorInt
    public int getBackgroundColor() {
        // The colour depends on the parity of the row count: 4 rows give row_even, 5 rows give
        // row_odd.
        return ContextCompat.getColor(context, getRowCount() % 2 == 0 ?
                R.color.row_even : R.color.row_odd);
    }

    @Override
    public int getItemViewType(int row, int column) {
        final int viewType;

        // A negative index marks the header row or the name column; row -1 with column -1 is the
        // corner cell.
        if (row < 0) {
            if (column < 0) {
                viewType = TYPE_TEAM_NAME_HEADER;
            } else {
                viewType = TYPE_TEAM_STAT_HEADER;
            }

        } else {
            if (column < 0) {
                viewType = TYPE_TEAM_NAME;

            } else {
                // Only the first result decides whether a column has an extra value, so every row
                // shares that layout, and the list must not be empty here.
                viewType = results.get(0).hasExtras(column) ? TYPE_TEAM_STAT_WITH_EXTRA : TYPE_TEAM_STAT;
            }
        }

        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the five TYPE_ constants, 0 to 4.
        return 5;
    }

    @Override
    public int getRowCount() {
        // The header row is not counted; data rows run from 0 to size-1.
        return results.size();
    }

    @Override
    public int getColumnCount() {
        // A null or empty list gives zero columns; otherwise the first result works out the count
        // for this championship.
        return results == null || results.isEmpty() ? 0 :
                results.get(0).getValuePropertiesCount(championship);
    }

    @Override
    public int getWidth(int column) {
        // The multiply applies before the cast, so a multiplier of 1.5 gives one and a half
        // itemWidths.
        return column == -1 ? headerWidth : (int) (getResults(0).getWidthMultiplier(column) * itemWidth);
    }

    @Override
    public int getHeight(int row) {
        // Every row, the header row included, has the same height.
        return height;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        // The layout is chosen only when inflating, so a recycled convertView is expected to come
        // from a cell of the same kind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutResource(row, column), parent, false);
        }

        // populate cell's content
        switch (getItemViewType(row, column)) {
            // The corner cell and the stat headers both fill R.id.text from getHeader, with column
            // -1 passed for the corner.
            case TYPE_TEAM_STAT_HEADER:
            case TYPE_TEAM_NAME_HEADER:
                populateHeader(convertView, column);
                break;

            case TYPE_TEAM_NAME:
                // The casts require the name and plain stat layouts to have a TextView as their
                // root.
                populateTeamName((TextView) convertView, row);
                break;

            case TYPE_TEAM_STAT:
                populateTeamStat((TextView) convertView, row, column);
                break;

            case TYPE_TEAM_STAT_WITH_EXTRA:
                populateTeamStatExtra(convertView, row, column);
                break;
        }

        //color background for every second row
        convertView.setBackgroundResource(row % 2 == 0 ? R.color.row_even : R.color.row_odd);
        return convertView;
    }

    private void populateHeader(final View contaner, final int column) {
        final FilterableResults results = getResults(0);
        final TextView text = ButterKnife.findById(contaner, R.id.text);
        text.setText(results.getHeader(column));
    }

    private void populateTeamName(final TextView text, final int row) {
        final FilterableResults results = getResults(row);
        // The team name is looked up by id in the names map supplied at construction.
        text.setText(names.get(results.getTeamId()));
    }

    private void populateTeamStat(final TextView text, final int row, final int column) {
        final String value = getValues(row).get(column);
        text.setText(value);
        // Only the exact string "0" gets the secondary colour; "0.0" or "00" count as ordinary
        // values and get the primary colour.
        text.setTextColor(ContextCompat.getColor(context, "0".equals(value) ?
                R.color.stat_secondary_font : R.color.stat_primary_font));
    }

    private void populateTeamStatExtra(final View container, final int row, final int column) {
        // An extra cell stores two parts joined by #, so "12#3" puts 12 in text and 3 in
        // text_extra; the value must contain #, because values[1] is read.
        final String[] values = getValues(row).get(column).split("#");
        final TextView primary = ButterKnife.findById(container, R.id.text);
        final TextView secondary = ButterKnife.findById(container, R.id.text_extra);
        primary.setText(values[0]);
        secondary.setText(values[1]);
    }

    private FilterableResults.Values getValues(final int row) {
        final FilterableResults.Values values;
        // HOME and AWAY pick their own value sets; any other type falls through to the total
        // values.
        switch (type) {
            case HOME:
                values = getResults(row).getHomeValues();
                break;
            case AWAY:
                values = getResults(row).getAwayValues();
                break;
            default:
                values = getResults(row).getTotalValues();
                break;
        }
        return values;
    }

    /**
     * Public, so callers can learn a cell's layout; the default branch only fires if
     * getItemViewType returns a kind not listed here.
     */
    public int getLayoutResource(final int row, final int column) {
        final int layoutResource;
        switch (getItemViewType(row, column)) {
            case TYPE_TEAM_STAT_HEADER:
                layoutResource = R.layout.list_item_stat_result_header;
                break;
            case TYPE_TEAM_NAME_HEADER:
                layoutResource = R.layout.list_item_stat_result_header_name;
                break;
            case TYPE_TEAM_NAME:
                layoutResource = R.layout.list_item_stat_result_team_name;
                break;
            case TYPE_TEAM_STAT:
                layoutResource = R.layout.list_item_stat_result_item;
                break;
            case TYPE_TEAM_STAT_WITH_EXTRA:
                layoutResource = R.layout.list_item_stat_result_item_extra;
                break;
            default:
                throw new IllegalStateException("Unrecognized item view type: " +
                        getItemViewType(row, column));
        }
        return layoutResource;
    }

    private FilterableResults getResults(final int position) {
        // There is no bounds check, so an out-of-range row throws from List.get.
        return results.get(position);
    }
}

/*
 * Renders one sporting event's betting quotes as a tablet row. The top is a fixed primary strip
 * with a title cell and ten main quote cells. Below it are two side-by-side columns of extra quote
 * tables, shown only when tables are passed in. Callers set the carts and listeners, then call
 * showMainQuotes or showAllQuotes; both go through populate, which refreshes cells in place when
 * the same event comes back or rebuilds the secondary tables for a new event. Each UiCell shows
 * one TableEntry, picks its background from the cart bet and tracked ids that populate stores in
 * shared fields, tints itself when its value moves, and reports taps to the container, which
 * forwards them to QuotesOnClickListener. SharedHeader draws the column captions with the same
 * tags and weights, so its columns line up with the primary strip.
 */
package com.elsaren.ui.view.tablet;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.MainQuotes;
import com.elsaren.model.line.Table;
import com.elsaren.model.line.TableEntry;
import com.elsaren.ui.fragment.helper.QuotesOnClickListener;
import com.elsaren.ui.view.AutoResizeTextView;
import com.elsaren.util.Cart;
import com.elsaren.util.LineManager;
import com.elsaren.util.UiUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the click and long-click listener for every active UiCell, so taps from all tables are
 * routed through the two overrides near the end.
 */
public class TablesContainer extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Duration in milliseconds of the expand icon's 180-degree turn when populate is called with
     * stateChanged.
     */
    private static final long ROTATION_DURATION = 400;
    /**
     * Tag shared by the event title cell in the primary strip and by the name cell of each
     * UiTable; findViewWithTag uses it to fetch those cells back.
     */
    private static final String TAG_TITLE = "#title";

    /**
     * Event currently shown; replaced by populate and read by cells (isBlocked) and by click
     * handlers, which pass it to the listeners.
     */
    private Event event;
    private Cart cart;
    /**
     * Bet that the cart holds for the current event; setEntry compares it with each entry to mark
     * picked cells.
     */
    private Bet bet;
    private Cart trackerCart;
    /**
     * Factor ids the tracker cart holds for the current event, or null without a tracker cart; a
     * cell whose factor id is in here gets the tracked background.
     */
    private Set<Integer> trackedBetsIds;

    /**
     * Left and right columns for secondary tables; addTable alternates between them.
     */
    private LinearLayout secondaryQuotes1;
    private LinearLayout secondaryQuotes2;
    /**
     * Primary strip: the title cell at index 0, then one UiCell per SharedHeader tag.
     */
    private LinearLayout primaryQuotes;

    /**
     * Shared layout params for every secondary table: full width of its column with top and bottom
     * margins.
     */
    private LinearLayout.LayoutParams tableParams;

    /**
     * Receives taps and long presses on active quote cells; may be null, in which case taps are
     * ignored.
     */
    private QuotesOnClickListener quotesClickListener;
    /**
     * Receives taps on the event title cell; may be null.
     */
    private OnMainContainerClickListener mainContainerClickListener;

    /**
     * Every table shown for the event, keyed by Table, including primary ones that get a UiTable
     * but are not attached to any column; updateSecondaryQuotes diffs the incoming set against
     * these keys.
     */
    private Map<Table, UiTable> uiTables;

    public TablesContainer(Context context) {
        super(context);
        initialize(context);
    }

    public TablesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TablesContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Shared by all three constructors and builds the view tree once. The two column params mirror
     * each other's margins: the outer margin on the container's edge, the inner margin between the
     * columns, and weight 1 each so each column gets half the width.
     */
    private void initialize(Context context) {
        uiTables = new HashMap<>();

        setOrientation(VERTICAL);

        LayoutParams evenWidthParamsLeft = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        evenWidthParamsLeft.weight = 1;
        evenWidthParamsLeft.setMargins(
                (int) context.getResources().getDimension(R.dimen.quote_cell_outer_margin),
                (int) context.getResources().getDimension(R.dimen.quote_cell_top_margin),
                (int) context.getResources().getDimension(R.dimen.quote_cell_inner_margin),
                (int) context.getResources().getDimension(R.dimen.quote_cell_bottom_margin));

        LayoutParams evenWidthParamsRight = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        evenWidthParamsRight.weight = 1;
        evenWidthParamsRight.setMargins(
                (int) context.getResources().getDimension(R.dimen.quote_cell_inner_margin),
                (int) context.getResources().getDimension(R.dimen.quote_cell_top_margin),
                (int) context.getResources().getDimension(R.dimen.quote_cell_outer_margin),
                (int) context.getResources().getDimension(R.dimen.quote_cell_bottom_margin));

        tableParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        tableParams.setMargins(0,
                (int) getResources().getDimension(R.dimen.quote_cell_top_margin),
                0,
                (int) getResources().getDimension(R.dimen.quote_cell_bottom_margin));

        // The primary strip must be added before the secondary row so it sits above it in this
        // vertical layout.
        createMainUiTables(context);

        LinearLayout secondaryQuotes = new LinearLayout(context);
        secondaryQuotes.setOrientation(HORIZONTAL);
        secondaryQuotes1 = new LinearLayout(context);
        secondaryQuotes1.setOrientation(VERTICAL);
        secondaryQuotes2 = new LinearLayout(context);
        secondaryQuotes2.setOrientation(VERTICAL);
        secondaryQuotes.addView(secondaryQuotes1, evenWidthParamsLeft);
        secondaryQuotes.addView(secondaryQuotes2, evenWidthParamsRight);

        addView(secondaryQuotes);
    }

    /**
     * Builds the primary strip with the same weights and tags as SharedHeader: HEADER_WEIGHT 3.26
     * for the title, then 1 or 1.52 per quote cell. Each cell therefore lines up under its caption
     * in a header row of equal width. The tags are how updateMainQuotes and setPickState find
     * cells later.
     */
    private void createMainUiTables(Context context) {
        final EventTitleCell eventTitleCell = new EventTitleCell(context);
        eventTitleCell.setTag(TAG_TITLE);
        primaryQuotes = new LinearLayout(context);
        primaryQuotes.setOrientation(HORIZONTAL);
        primaryQuotes.addView(eventTitleCell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, SharedHeader.HEADER_WEIGHT));
        for (int columnNum = 0; columnNum < SharedHeader.TAGS.length; columnNum++) {
            String tag = SharedHeader.TAGS[columnNum];
            UiCell cell = new UiCell(context);
            cell.setTag(tag);
            primaryQuotes.addView(cell,
                    new LinearLayout.LayoutParams(0,
                            LayoutParams.MATCH_PARENT,
                            SharedHeader.WEIGHTS[columnNum]));
        }

        addView(primaryQuotes);
    }

    public Cart getCart() {
        return cart;
    }

    /**
     * Read only in populate, so a new cart shows on the cells after the next show call.
     */
    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public Cart getTrackerCart() {
        return trackerCart;
    }

    /**
     * Like the cart, read only in populate to fill trackedBetsIds.
     */
    public void setTrackerCart(Cart trackerCart) {
        this.trackerCart = trackerCart;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public QuotesOnClickListener getQuotesClickListener() {
        return quotesClickListener;
    }

    public void setQuotesClickListener(QuotesOnClickListener quotesClickListener) {
        this.quotesClickListener = quotesClickListener;
    }

    public OnMainContainerClickListener getMainContainerClickListener() {
        return mainContainerClickListener;
    }

    public void setMainContainerClickListener(OnMainContainerClickListener mainContainerClickListener) {
        this.mainContainerClickListener = mainContainerClickListener;
    }

    /**
     * Sum of the primary strip's child count and the number of tables in both columns.
     */
    public int getSubcategoriesCount() {
        return getPrimarySubcategoriesCount() + getSecondarySubcategoriesCount();
    }

    /**
     * Counts every child of the strip, the title cell included, so it is 11 for the strip built in
     * createMainUiTables: one title plus ten tags.
     */
    public int getPrimarySubcategoriesCount() {
        return primaryQuotes.getChildCount();
    }

    /**
     * Counts only tables attached to the columns; primary tables kept in uiTables are not counted.
     * addTable uses the parity of this sum to pick a column.
     */
    public int getSecondarySubcategoriesCount() {
        return secondaryQuotes1.getChildCount() + secondaryQuotes2.getChildCount();
    }

    /**
     * A null tables set makes populate hide both secondary columns while leaving their views in
     * place.
     */
    public void showMainQuotes(Event event, LineManager lineManager, boolean stateChanged) {
        populate(event, null, lineManager, stateChanged);
    }

    /**
     * A null or empty set behaves like showMainQuotes.
     */
    public void showAllQuotes(Event event, Set<Table> tables, LineManager lineManager, boolean stateChanged) {
        populate(event, tables, lineManager, stateChanged);
    }

    /**
     * A null param matches a cell whatever its param value.
     */
    public void setPickState(int factorId, boolean isPicked, boolean isTracked) {
        setPickState(factorId, null, isPicked, isTracked);
    }

    /**
     * Repaints cells whose entry has the given factor id and, when param is non-null, an equal
     * param value. The primary scan starts at 1 to skip the title cell and stops at the first
     * match. The secondary scans go on and repaint every match, so a factor shown in several
     * tables is repainted in each. Table title cells have no entry and are skipped by the null
     * check.
     */
    public void setPickState(int factorId, Integer param, boolean isPicked, boolean isTracked) {
        for (int i = 1; i < primaryQuotes.getChildCount(); i++) {
            UiCell cell = (UiCell) primaryQuotes.getChildAt(i);
            if (cell.entry != null && cell.entry.getFactorId() == factorId) {
                if (param == null || param.equals(cell.entry.getParamValue())) {
                    cell.setPickState(cell.entry, isPicked, isTracked);
                    return;
                }
            }
        }

        // The isBet check keeps label cells, which carry non-bet entries, on their plain
        // background.
        for (int i = 0; i < secondaryQuotes1.getChildCount(); i++) {
            UiTable table = (UiTable) secondaryQuotes1.getChildAt(i);
            for (int j = 0; j < table.getChildCount(); j++) {
                UiCell cell = (UiCell) table.getChildAt(j);
                if (cell.entry!=null && cell.entry.isBet() && cell.entry.getFactorId()!=null && cell.entry.getFactorId() == factorId) {
                    if (param == null || param.equals(cell.entry.getParamValue())) {
                        cell.setPickState(cell.entry, isPicked, isTracked);
                    }
                }
            }
        }

        for (int i = 0; i < secondaryQuotes2.getChildCount(); i++) {
            UiTable table = (UiTable) secondaryQuotes2.getChildAt(i);
            for (int j = 0; j < table.getChildCount(); j++) {
                UiCell cell = (UiCell) table.getChildAt(j);
                if (cell.entry!=null && cell.entry.isBet() && cell.entry.getFactorId()!=null && cell.entry.getFactorId() == factorId) {
                    if (param == null || param.equals(cell.entry.getParamValue())) {
                        cell.setPickState(cell.entry, isPicked, isTracked);
                    }
                }
            }
        }
    }

    /**
     * Core of both show methods. An event equal to the one already shown counts as retained: cells
     * then update in place and value changes are highlighted. Otherwise highlights are cleared and
     * the secondary tables are rebuilt. The event field is set before updateMainQuotes runs
     * because that method and setEntry read it.
     */
    private void populate(Event event, Set<Table> tables, LineManager lineManager, boolean stateChanged) {
        boolean eventRetained = event.equals(this.event);
        this.event = event;

        // bet is refreshed only when a cart is set; with no cart it keeps its previous value.
        if (cart != null) {
            bet = cart.getBet(event.getId());
        }

        // Computed before any cell update because setEntry reads trackedBetsIds.
        trackedBetsIds = trackerCart == null ? null : trackerCart.getBetFactorIds(event.getId());

        // GONE makes the collapsed row take no space; the tables themselves stay in uiTables and
        // in the columns.
        boolean showSecondaryQuotes = tables!=null && !tables.isEmpty();
        secondaryQuotes1.setVisibility(showSecondaryQuotes ? VISIBLE : GONE);
        secondaryQuotes2.setVisibility(showSecondaryQuotes ? VISIBLE : GONE);

        updateMainQuotes(eventRetained, event.getMainQuotes(), lineManager);

        EventTitleCell titleCell = (EventTitleCell) primaryQuotes.findViewWithTag(TAG_TITLE);
        // With stateChanged the icon animates between 0 and 180 degrees over ROTATION_DURATION;
        // expanding goes from 0 to 180. Otherwise the final angle is set at once, so rebinding a
        // row shows the right state without motion.
        if (stateChanged) {
            ObjectAnimator rotation = ObjectAnimator.ofFloat(titleCell.getExpandIcon(),
                    "rotation",
                    showSecondaryQuotes ? 0 : 180,
                    showSecondaryQuotes ? 180 : 0);
            rotation.setDuration(ROTATION_DURATION);
            rotation.start();
        } else {
            titleCell.getExpandIcon().setRotation(showSecondaryQuotes ? 180 : 0);
        }

        if (showSecondaryQuotes) {
            // For the same event the tables are diffed. For a new event the map and both columns
            // are cleared first, so addTable's parity starts at 0 and tables fill left, right,
            // left and so on in set iteration order.
            if (eventRetained) {
                updateSecondaryQuotes(tables);
            } else {
                uiTables.clear();
                secondaryQuotes1.removeAllViews();
                secondaryQuotes2.removeAllViews();
                for (Table table : tables) {
                    addTable(table);
                }
            }
        }
    }

    /**
     * Fills the primary strip. Title: parentId 0 gives the generic match string. Otherwise a
     * player bet shows its name, or team1 when the name is empty; player statistics show team1;
     * anything else shows the full name. The expand icon uses INVISIBLE rather than GONE, so the
     * title width stays the same whether or not the event has tables.
     */
    private void updateMainQuotes(boolean eventRetained, MainQuotes mainQuotes, LineManager lineManager) {
        EventTitleCell titleCell = (EventTitleCell) primaryQuotes.findViewWithTag(TAG_TITLE);
        String title;
        if (event.getParentId() == 0) {
            title = getContext().getString(R.string.string_Match);
        } else {
            if (event.isBetOnPlayer()) {
                if (TextUtils.isEmpty(event.getName())) {
                    title = event.getTeam1();
                } else {
                    title = event.getName();
                }
            } else {
                if (event.isPlayerStatistics()) {
                    title = event.getTeam1();
                } else {
                    title = event.getFullName();
                }
            }
        }
        titleCell.getTitleView().setText(title);
        titleCell.getExpandIcon().setVisibility(event.hasTables() ? VISIBLE : View.INVISIBLE);

        UiCell main1 = (UiCell) primaryQuotes.findViewWithTag("1");
        UiCell mainX = (UiCell) primaryQuotes.findViewWithTag("X");
        UiCell main2 = (UiCell) primaryQuotes.findViewWithTag("2");
        UiCell main1X = (UiCell) primaryQuotes.findViewWithTag("1X");
        UiCell main12 = (UiCell) primaryQuotes.findViewWithTag("12");
        UiCell mainX2 = (UiCell) primaryQuotes.findViewWithTag("X2");

        // Clears the old tint for a new event. update below also gets eventRetained as
        // highlightChanges, so the previous event's values never colour the new one.
        if (!eventRetained) {
            main1.unhighlight();
            mainX.unhighlight();
            main2.unhighlight();
            main1X.unhighlight();
            main12.unhighlight();
            mainX2.unhighlight();
        }

        main1.update(mainQuotes.getMain1(), eventRetained);
        mainX.update(mainQuotes.getMainX(), eventRetained);
        main2.update(mainQuotes.getMain2(), eventRetained);
        main1X.update(mainQuotes.getMain1X(), eventRetained);
        main12.update(mainQuotes.getMain12(), eventRetained);
        mainX2.update(mainQuotes.getMainX2(), eventRetained);

        UiCell hand1 = (UiCell) primaryQuotes.findViewWithTag("hand1");
        UiCell hand2 = (UiCell) primaryQuotes.findViewWithTag("hand2");
        if (!eventRetained) {
            hand1.unhighlight();
            hand2.unhighlight();
        }

        // Handicap cells get their param before the value; setParam creates the param label on
        // first call and moves the quote text to the end side.
        hand1.setParam(mainQuotes.getHand1Param());
        hand1.update(mainQuotes.getHand1(), eventRetained);

        hand2.setParam(mainQuotes.getHand2Param());
        hand2.update(mainQuotes.getHand2(), eventRetained);

        UiCell totalO = (UiCell) primaryQuotes.findViewWithTag("O");
        UiCell totalU = (UiCell) primaryQuotes.findViewWithTag("U");
        if (!eventRetained) {
            totalO.unhighlight();
            totalU.unhighlight();
        }

        totalO.update(mainQuotes.getTotalO(), eventRetained);
        // A null total param becomes an empty string, which hides the param label.
        totalO.setParam(mainQuotes.getTotalParam() == null ? "" : mainQuotes.getTotalParam());

        totalU.update(mainQuotes.getTotalU(), eventRetained);
        totalU.setParam(mainQuotes.getTotalParam() == null ? "" : mainQuotes.getTotalParam());
    }

    /**
     * Diffs the incoming tables against the shown ones. Kept tables update cell by cell,
     * highlighting moved values. A table is rebuilt whole when it is a buy table, when an old cell
     * got no matching entry, or when there are more entries than cells. Example: a table with
     * cells for 4 entries receives 5 entries; entriesTotal 5 > cellsTotal 4, so replaceTable
     * rebuilds it.
     */
    private void updateSecondaryQuotes(Set<Table> tables) {
        // Drop views and uiTables entries of tables that are no longer in the set, so a table
        // that comes back is added to a column again.
        for (Iterator<Table> iterator = uiTables.keySet().iterator(); iterator.hasNext(); ) {
            Table table = iterator.next();
            if (!tables.contains(table)) {
                UiTable uiTable = uiTables.get(table);
                if (!table.isPrimary()) {
                    secondaryQuotes1.removeView(uiTable);
                    secondaryQuotes2.removeView(uiTable);
                }
                iterator.remove();
            }
        }
        for (Table table : tables) {
            // Buy tables are rebuilt whole each time rather than diffed.
            if (table.isBuyTable() && uiTables.containsKey(table)) {
                replaceTable(table);
            } else {
                UiTable uiTable = uiTables.get(table);
                if (uiTable == null) {
                    addTable(table);
                } else {
                    // Working copy of the table's cells: each cell matched by an entry is removed,
                    // so what remains are cells whose entries are gone. uiTable.update returns
                    // null for an unknown entry, and removing null removes nothing.
                    Set<UiCell> cells = new HashSet<>(uiTable.uiCells.values());
                    int entriesTotal = 0;
                    int cellsTotal = cells.size();
                    for (List<TableEntry> entries : table.getGrid()) {
                        for (TableEntry entry : entries) {
                            cells.remove(uiTable.update(table, entry));
                        }
                        entriesTotal += entries.size();
                    }
                    if (!cells.isEmpty() || entriesTotal > cellsTotal) {
                        replaceTable(table);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the UiTable in place, keeping the same view in the same column so the layout does
     * not shift; does nothing when the table has no UiTable.
     */
    private void replaceTable(Table table) {
        UiTable uiTable = uiTables.get(table);
        if (uiTable != null) {
            uiTable.clear();
            uiTable.populate(table);
            uiTables.put(table, uiTable);
        }
    }

    /**
     * Builds a UiTable and places a non-primary one by the parity of the tables already in both
     * columns: counts 0, 1 and 2 give left, right and left. Primary tables are only recorded in
     * uiTables. Removals in updateSecondaryQuotes can leave the columns uneven, and parity still
     * decides from the total alone.
     */
    private UiTable addTable(Table table) {
        UiTable uiTable = new UiTable(getContext());
        uiTable.populate(table);
        if (!table.isPrimary()) {
            if (getSecondarySubcategoriesCount() % 2 == 0) {
                secondaryQuotes1.addView(uiTable, tableParams);
            } else {
                secondaryQuotes2.addView(uiTable, tableParams);
            }
        }
        uiTables.put(table, uiTable);
        return uiTable;
    }

    /**
     * Registered by setEntry only on bet cells with a value on an unblocked event and entry, so
     * the entry passed on is one the user can pick.
     */
    @Override
    public void onClick(View view) {
        if (quotesClickListener != null && view instanceof UiCell) {
            quotesClickListener.onQuoteClick(event, ((UiCell) view).getEntry());
        }
    }

    /**
     * Returns true so the long press is consumed and no ordinary click follows on release, even
     * when no listener is set.
     */
    @Override
    public boolean onLongClick(View view) {
        if (quotesClickListener != null && view instanceof UiCell) {
            quotesClickListener.onQuoteLongClick(view, event, ((UiCell) view).getEntry());
        }
        return true;
    }

    /**
     * Caption row for the quote columns. Its arrays are also used by createMainUiTables, so the
     * three arrays must keep the same length and order; for example, index 6 pairs tag hand1,
     * weight 1.52 and the Handicap1 caption.
     */
    public static class SharedHeader extends LinearLayout {
        private static final float[] WEIGHTS = {1f, 1f, 1f, 1f, 1f, 1f, 1.52f, 1.52f, 1.52f, 1.52f};
        private static final String[] TAGS = {"1", "X", "2", "1X", "12", "X2", "hand1", "hand2", "O", "U"};
        private static final int[] TITLES = {
                R.string.string_Wins1Header,
                R.string.string_DrawsHeader,
                R.string.string_Wins2Header,
                R.string.string_Wins1OrDrawsHeader,
                R.string.string_Wins1OrWins2Header,
                R.string.string_Wins2OrDrawsHeader,
                R.string.string_Handicap1,
                R.string.string_Handicap2,
                R.string.string_TotalOver,
                R.string.string_TotalUnder
        };

        /**
         * Weight of the event title column. With six columns at 1 and four at 1.52 the total
         * weight is 15.34, so the title takes about 21% of the width.
         */
        private static final float HEADER_WEIGHT = 3.26f;

        public SharedHeader(Context context) {
            super(context);
            initialize(context);
        }

        public SharedHeader(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        public SharedHeader(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initialize(context);
        }

        /**
         * White background; the title caption is left-aligned and the quote captions centred, all
         * at 12sp, with padding from the same dimension resources the quote cells use.
         */
        private void initialize(Context context) {
            setOrientation(HORIZONTAL);
            setBackgroundColor(Color.WHITE);
            TextView eventTitleCell = new TextView(context);
            eventTitleCell.setText(R.string.string_Event);
            addView(eventTitleCell, new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT,
                    HEADER_WEIGHT));
            eventTitleCell.setBackgroundResource(R.drawable.background_quote_cell_no_ripple);
            eventTitleCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            eventTitleCell.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            eventTitleCell.setPadding(
                    (int) getResources().getDimension(R.dimen.quote_cell_outer_margin),
                    (int) getResources().getDimension(R.dimen.quote_cell_top_margin),
                    (int) getResources().getDimension(R.dimen.quote_cell_right_margin),
                    (int) getResources().getDimension(R.dimen.quote_cell_bottom_margin));

            for (int columnNum = 0; columnNum < TAGS.length; columnNum++) {
                String tag = TAGS[columnNum];
                TextView cell = new TextView(context);
                cell.setTag(tag);
                cell.setText(TITLES[columnNum]);
                cell.setBackgroundResource(R.drawable.background_quote_cell_no_ripple);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                cell.setGravity(Gravity.CENTER);

                cell.setPadding(
                        (int) getResources().getDimension(R.dimen.quote_cell_left_margin),
                        (int) getResources().getDimension(R.dimen.quote_cell_top_margin),
                        (int) getResources().getDimension(R.dimen.quote_cell_right_margin),
                        (int) getResources().getDimension(R.dimen.quote_cell_bottom_margin));

                addView(cell,
                        new LinearLayout.LayoutParams(
                                0,
                                LayoutParams.MATCH_PARENT,
                                WEIGHTS[columnNum]));
            }
        }
    }

    /**
     * Grid for one table. uiCells maps each TableEntry to its cell, so later updates find the cell
     * by entry equality.
     */
    private class UiTable extends GridLayout {
        private Map<TableEntry, UiCell> uiCells;

        public UiTable(Context context) {
            super(context);
            initialize(context);
        }

        public UiTable(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        public UiTable(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initialize(context);
        }

        private void initialize(Context context) {
            uiCells = new HashMap<>();
        }

        /**
         * Empties both the map and the children; a populate afterwards rebuilds both, keeping them
         * in step.
         */
        public void clear(){
            uiCells.clear();
            removeAllViews();
        }

        /**
         * Lays out a table's grid. The column count comes from the first row. When the table has a
         * name, one extra row at the top holds a title cell spanning all columns. Example: a named
         * grid of 2 rows by 3 entries gets 3 rows, the title in row 0 and the entries in rows 1
         * and 2. A null or empty grid leaves the table empty.
         */
        public void populate(Table table) {
            List<List<TableEntry>> grid = table.getGrid();
            if (grid != null && !grid.isEmpty()) {
                setAlignmentMode(GridLayout.ALIGN_BOUNDS);
                setColumnCount(grid.get(0).size());
                setBackgroundResource(R.drawable.background_quote_table);

                GridLayout.LayoutParams titleCellParams = new GridLayout.LayoutParams();
                titleCellParams.columnSpec = GridLayout.spec(0, getColumnCount(), 1f);

                int columnNum = 0;
                int rowNum = 0;

                if (TextUtils.isEmpty(table.getName())) {
                    setRowCount(grid.size());
                } else {
                    setRowCount(grid.size()+1);

                    addView(composeTitleCell(table.getName(), TAG_TITLE), titleCellParams);

                    rowNum ++;
                    // With a title, rowNum becomes 1 so entries start below it; the modulo keeps
                    // the index within the row count.
                    rowNum %= getRowCount();
                }

                // columnNum wraps by the column count and is not reset per row, so each row is
                // expected to hold as many entries as the first one.
                for (List<TableEntry> entries : grid) {
                    for (TableEntry entry : entries) {
                        final UiCell cell = composeCell();
                        cell.setEntry(entry);

                        // Zero width with weight 1 in both specs lets the grid share its space
                        // evenly among the cells.
                        LayoutParams cellParams = new LayoutParams();
                        cellParams.width = 0;
                        cellParams.setGravity(Gravity.CENTER);
                        cellParams.columnSpec = spec(columnNum, 1f);
                        cellParams.rowSpec = spec(rowNum, 1f);

                        addView(cell, cellParams);

                        uiCells.put(entry, cell);

                        columnNum++;
                        columnNum %= getColumnCount();
                    }

                    rowNum++;
                    rowNum %= getRowCount();
                }
            }
        }

        /**
         * Updates one entry's cell in place with change highlighting and returns that cell. If the
         * entry is not in the map, the children are removed and the grid repopulated, and null is
         * returned so updateSecondaryQuotes counts nothing as matched for it.
         */
        public @Nullable
        UiCell update(Table table, TableEntry entry) {
            UiCell uiCell = uiCells.get(entry);
            if (uiCell == null) {
                removeAllViews();
                populate(table);
            } else {
                uiCell.update(entry);
            }
            return uiCell;
        }

        /**
         * Base for both entry cells and title cells; the padding equals the border width on every
         * side.
         */
        private UiCell composeCell() {
            final UiCell cell = new UiCell(getContext());
            cell.setPadding(
                    (int) getResources().getDimension(R.dimen.quote_cell_border_width),
                    (int) getResources().getDimension(R.dimen.quote_cell_border_width),
                    (int) getResources().getDimension(R.dimen.quote_cell_border_width),
                    (int) getResources().getDimension(R.dimen.quote_cell_border_width));

            return cell;
        }

        /**
         * Title cells are UiCells with no entry and no click listeners, so taps do nothing and
         * setPickState skips them.
         */
        private UiCell composeTitleCell(String title, String tag) {
            final UiCell titleCell = composeCell();
            titleCell.getTextView().setPadding(
                    (int) getResources().getDimension(R.dimen.quote_cell_title_left_margin),
                    (int) getResources().getDimension(R.dimen.quote_cell_title_top_margin),
                    (int) getResources().getDimension(R.dimen.quote_cell_title_right_margin),
                    (int) getResources().getDimension(R.dimen.quote_cell_title_bottom_margin));

            titleCell.getTextView().setText(title);
            titleCell.setBackgroundResource(R.color.light_grey);
            titleCell.getTextView().setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            titleCell.setTag(tag);

            return titleCell;
        }

        /**
         * Changes the name in the title cell; a table with an empty name has no title cell and is
         * left as it is.
         */
        public void updateTitle(String title) {
            UiCell titleCell = (UiCell) findViewWithTag(TAG_TITLE);
            if (titleCell != null) {
                titleCell.getTextView().setText(title);
            }
        }
    }

    /**
     * Left cell of the primary strip: title text, a 2px separator and the expand icon. The cell
     * and the icon share this listener: a tap on the icon asks to expand the tables, any other tap
     * asks for the event screen.
     */
    private class EventTitleCell extends LinearLayout implements View.OnClickListener {
        private AutoResizeTextView titleView;
        private ImageView expandIcon;

        public EventTitleCell(Context context) {
            super(context);
            initialize(context);
        }

        public EventTitleCell(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        public EventTitleCell(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initialize(context);
        }

        private void initialize(Context context) {
            setOrientation(HORIZONTAL);
            setBackgroundResource(R.drawable.background_quote_cell_ripple);
            setGravity(Gravity.CENTER_VERTICAL);
            setOnClickListener(this);

            // setMinTextSize receives pixels converted from 9dp; the text is capped at three lines
            // with an ellipsis at the end.
            titleView = new AutoResizeTextView(getContext());
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            titleView.setMinTextSize(UiUtil.dpToPx(9, getContext()));
            titleView.setMaxLines(3);
            titleView.setPadding(
                    (int) getResources().getDimension(R.dimen.quote_cell_content_left_margin),
                    0,
                    (int) getResources().getDimension(R.dimen.quote_cell_content_right_margin),
                    0
            );

            addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

            View separator = new View(context);
            LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT);
            separator.setBackgroundResource(R.color.quote_table_border_color);
            separatorParams.setMargins(0, UiUtil.dpToPx(8, context), 0, UiUtil.dpToPx(8, context));
            addView(separator, separatorParams);

            expandIcon = new ImageView(context);
            // 16dp padding on every side enlarges the icon's view and with it the touch area.
            expandIcon.setPadding(
                    UiUtil.dpToPx(16, context),
                    UiUtil.dpToPx(16, context),
                    UiUtil.dpToPx(16, context),
                    UiUtil.dpToPx(16, context));
            expandIcon.setOnClickListener(this);
            LayoutParams expandIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            expandIcon.setImageResource(R.drawable.ic_expand_tables);
            addView(expandIcon, expandIconParams);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public ImageView getExpandIcon() {
            return expandIcon;
        }

        /**
         * event is read at click time, so the listener gets whatever event was last populated into
         * the container.
         */
        @Override
        public void onClick(View view) {
            if (mainContainerClickListener != null) {
                if (view == expandIcon) {
                    mainContainerClickListener.onExpanded(event);
                } else {
                    mainContainerClickListener.onEventScreenRequested(event);
                }
            }
        }
    }

    /**
     * One quote cell. Its children, in order, are a background overlay for the up/down tint, the
     * quote text, and a param label that setParam may add later. entry is the TableEntry currently
     * shown and is what clicks report.
     */
    private class UiCell extends FrameLayout {
        private FrameLayout background;
        private TextView text;
        private TextView paramText;
        private TableEntry entry;

        public UiCell(Context context) {
            super(context);
            initialize(context);
        }

        public UiCell(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        public UiCell(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initialize(context);
        }

        private void initialize(Context context){
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text.setPadding(
                    0,
                    (int) getResources().getDimension(R.dimen.quote_cell_content_top_margin),
                    0,
                    (int) getResources().getDimension(R.dimen.quote_cell_content_bottom_margin));
            background = new FrameLayout(context);
            addView(background);
            addView(text);
        }

        public TableEntry getEntry() {
            return entry;
        }

        /**
         * The first call creates the param label and switches the layout: the quote text moves to
         * the end side with right padding, and the label sits at the start. Later calls only
         * change the text. An empty param hides the label with GONE; for example, a null total
         * param becomes "" and the label disappears.
         */
        public void setParam(String param) {
            if (paramText == null) {
                paramText = new TextView(getContext());
                paramText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                paramText.setTextColor(ContextCompat.getColor(getContext(), R.color.semitransparent_black));
                text.setPadding(
                        0,
                        (int) getResources().getDimension(R.dimen.quote_cell_content_top_margin),
                        (int) getResources().getDimension(R.dimen.quote_cell_content_right_margin),
                        (int) getResources().getDimension(R.dimen.quote_cell_content_bottom_margin)
                );
                paramText.setPadding(
                        (int) getResources().getDimension(R.dimen.quote_cell_content_left_margin),
                        (int) getResources().getDimension(R.dimen.quote_cell_content_top_margin),
                        0,
                        (int) getResources().getDimension(R.dimen.quote_cell_content_bottom_margin)
                );
                addView(paramText, new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT
                ));
                paramText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                text.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }

            paramText.setText(param);
            paramText.setVisibility(TextUtils.isEmpty(param) ? GONE : VISIBLE);
        }

        /**
         * Disabled quotes (event or entry blocked, or no value) get no-ripple backgrounds and
         * active ones get ripple backgrounds. Within each group, cart beats tracked: an active
         * entry both in the cart and tracked gets the ripple cart background.
         */
        public void setPickState(TableEntry entry, boolean isInCart, boolean isTracked) {
            int resId;
            if (event.isBlocked() || entry.isBlocked() || entry.getValue() == null) {
                if (isInCart) {
                    resId = R.drawable.background_quote_cell_no_ripple_cart;
                } else if (isTracked) {
                    resId = R.drawable.background_quote_cell_no_ripple_tracked;
                } else {
                    resId = R.drawable.background_quote_cell_no_ripple;
                }
            } else {
                if (isInCart) {
                    resId = R.drawable.background_quote_cell_ripple_cart;
                } else if (isTracked) {
                    resId = R.drawable.background_quote_cell_ripple_tracked;
                } else {
                    resId = R.drawable.background_quote_cell_ripple;
                }
            }

            setBackgroundResource(resId);
        }

        /**
         * Shows an entry and sets whether it can be tapped. A bet with a value shows two decimals
         * in Locale.US, so 1.5 reads "1.50" with a dot on any device locale. A bet without a value
         * parses its name as a number and formats it the same way ("2.5" gives "2.50"), or shows
         * the name as is if it is not numeric. Non-bet and null entries become grey, non-clickable
         * labels. entry is stored last so update can read the old one first.
         */
        public void setEntry(TableEntry entry) {
            if (entry != null) {
                if (entry.isBet()) {
                    if (entry.getValue()!=null) {
                        text.setText(String.format(Locale.US, "%.2f", entry.getValue()));
                    } else {
                        try {
                            text.setText(TextUtils.isEmpty(entry.getName()) ? "" :
                                    (String.format(Locale.US, "%.2f", Double.parseDouble(entry.getName()))));
                        } catch (NumberFormatException e) {
                            text.setText(entry.getName());
                        }
                    }

                    // Picked when the cart bet's quote id equals this factor id and, for variant
                    // entries, its param value matches a non-null entry param; tracked when the
                    // factor id is in trackedBetsIds.
                    setPickState(entry, bet != null &&	// возможно, подсвечиваем выбранную ставку
                                    (bet.getQuote().getId()==entry.getFactorId()) &&
                                    (!entry.isVariant() || (entry.getParamValue() != null && bet.getQuote().getParamValue() == entry.getParamValue()))
                            ,
                            trackedBetsIds != null && trackedBetsIds.contains(entry.getFactorId()));

                    // Same disabled test as setPickState: grey text and no listeners. Otherwise
                    // the text is black and the container handles clicks.
                    if (event.isBlocked() || entry.isBlocked() || entry.getValue() == null) {
                        text.setTextColor(ContextCompat.getColor(getContext(), R.color.supplimentary_grey));
                        setOnClickListener(null);
                        setOnLongClickListener(null);
                    } else {
                        text.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
                        setOnClickListener(TablesContainer.this);
                        setOnLongClickListener(TablesContainer.this);
                    }
                } else {
                    text.setText(entry.getName());
                    setBackgroundResource(R.drawable.background_quote_cell_no_ripple);
                    text.setTextColor(ContextCompat.getColor(getContext(), R.color.supplimentary_grey));
                    setOnClickListener(null);
                    setOnLongClickListener(null);
                }
            } else {
                text.setText("");
                setBackgroundResource(R.drawable.background_quote_cell_no_ripple);
                text.setTextColor(ContextCompat.getColor(getContext(), R.color.supplimentary_grey));
                setOnClickListener(null);
                setOnLongClickListener(null);
            }

            this.entry = entry;
        }

        public TextView getTextView() {
            return text;
        }

        public TextView getParamTextView() {
            return paramText;
        }

        public void update(TableEntry entry){
            update(entry, true);
        }

        /**
         * Compares the new entry with the one shown before setEntry replaces it. A tint applies
         * only when highlighting is on, both entries exist, the new one is a bet and both values
         * are non-null. Example: 1.85 to 1.90 tints up, 1.90 to 1.85 tints down, and equal values
         * clear the tint. For a non-bet entry the tint is left as it was.
         */
        public void update(TableEntry entry, boolean highlightChanges) {
            if (!highlightChanges || this.entry == null || entry == null) {
                unhighlight();
            } else {
                TableEntry oldEntry = this.entry;
                if (entry.isBet()) {
                    if (oldEntry.getValue()!=null && entry.getValue()!=null) {
                        double oldValue = oldEntry.getValue();
                        double newValue = entry.getValue();
                        highlight(oldValue, newValue);
                    } else {
                        unhighlight();
                    }
                }
            }

            setEntry(entry);
        }

        /**
         * The tint is drawn at 20% opacity on the overlay behind the text and stays until the next
         * update or unhighlight.
         */
        private void highlight(double oldValue, double newValue) {
            if (newValue > oldValue) {
                background.setBackgroundResource(R.color.quote_up);
                background.setAlpha(0.2f);
            } else if (newValue < oldValue) {
                background.setBackgroundResource(R.color.quote_down);
                background.setAlpha(0.2f);
            } else {
                unhighlight();
            }
        }

        /**
         * Hides the tint by alpha only; the colour resource stays set on the overlay.
         */
        public void unhighlight() {
            background.setAlpha(0f);
        }
    }

    /**
     * Receives taps on the event title cell: onExpanded for the expand icon,
     * onEventScreenRequested for the rest of the cell.
     */
    public interface OnMainContainerClickListener {
        void onEventScreenRequested(Event event);

        void onExpanded(Event event);
    }
}

/*
 * Indexes every table of a catalog response by the factor ids of its value cells, then turns an
 * event's factors into display structures. getMainQuotes sends factors whose table is basic into a
 * MainQuotes keyed by short codes. getTables groups factors from non-basic tables by raw table
 * number into one builder per table: a BuyTableBuilder when the raw table has a buy factor, a
 * BasicTableBuilder otherwise. Each builder is fed with handleFactor and then built once.
 * generateCartQuoteNames composes cart event and quote names from an entry's flag bits, and both
 * builders and the main-quotes path call it on every quote they place.
 */
package com.elsaren.model.line;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elsaren.model.line.js.JsCatalogEntry;
import com.elsaren.model.line.js.JsCatalogSection;
import com.elsaren.model.line.js.JsCatalogTable;
import com.elsaren.model.line.js.JsCustomFactor;
import com.elsaren.model.response.js.JsCatalogResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Catalog {

    private static final Set<Integer> mainTableIds = new HashSet<Integer>() {{
        add(1);
        add(2);
        add(4);
    }};

    /**
     * Column headers are lower-cased and checked against this list; a match puts a dash between an
     * existing bet-name prefix and the header.
     */
    private static final List<String> yesNo = new ArrayList<String>() {{
        add("yes");
        add("no");
        add("да");
        add("нет");
    }};

    private Context context;
    /**
     * Only cells of kind "value" are indexed here, not param cells. A factor id that occurs in
     * several tables keeps the table seen last in response order.
     */
    private Map<Integer, CatalogTable> tablesByFactorId;
    /**
     * Keyed by raw table number; a later table with the same number replaces an earlier one.
     */
    private Map<Integer, CatalogTable> tablesById;

    /**
     * Walks sections, then grids, then rows, then cells in response order; a null list at any
     * level throws here.
     */
    public Catalog(JsCatalogResponse response, Context context) {
        this.context = context;
        tablesByFactorId = new HashMap<Integer, CatalogTable>();
        tablesById = new HashMap<Integer, CatalogTable>();

        for (JsCatalogSection section : response.getCatalog()) {
            for (JsCatalogTable table : section.getGrids()) {
                CatalogTable catalogTable = new CatalogTable(table);
                tablesById.put(table.getNum(), catalogTable);
                for (List<JsCatalogEntry> row : table.getGrid()) {
                    for (JsCatalogEntry entry : row) {
                        // Cells without a kind, such as headers, fail the null check and are never
                        // indexed.
                        if (entry.getKind() != null && entry.getKind().equals("value")) {
                            tablesByFactorId.put(entry.getFactorId(), catalogTable);
                        }
                    }
                }
            }
        }
    }

    public MainQuotes getMainQuotes(Event event, Collection<JsCustomFactor> factors,
                                    Set<Integer> blockedFactorIds) {
        return new MainQuotesBuilder(event, factors, blockedFactorIds).build();
    }

    /**
     * Stops at the first factor that maps to a known non-basic table. A null or empty collection,
     * or factors whose ids are not indexed, give false.
     */
    public boolean hasTables(Collection<JsCustomFactor> factors) {
        boolean found = false;

        if (factors != null) {
            for (JsCustomFactor factor : factors) {
                CatalogTable table = tablesByFactorId.get(factor.getF());
                if (table != null && !table.isBasic()) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Ordering and de-duplication of the result follow Table's own comparison, because a TreeSet
     * is used.
     */
    public Set<Table> getTables(Event event, Collection<JsCustomFactor> factors,
                                Set<Integer> blockedFactorIds) {
        Set<Table> result = new TreeSet<Table>();
        if (factors != null) {
            Map<Integer, TableBuilder> tableMap = new HashMap<Integer, TableBuilder>();
            for (JsCustomFactor factor : factors) {
                CatalogTable jsTable = tablesByFactorId.get(factor.getF());
                if (jsTable != null && !jsTable.isBasic()) {
                    // One builder exists per raw table number: the first factor of a table creates
                    // it and later factors reuse it. For example, factors 10 and 11 both in table
                    // 7 go to the same builder and yield a single Table.
                    if (!tableMap.containsKey(jsTable.getRawTable().getNum())) {
                        TableBuilder tableBuilder;
                        if (jsTable.getRawTable().isHasBuyFactor()) {
                            tableBuilder = new BuyTableBuilder(jsTable, event, blockedFactorIds);
                        } else {
                            tableBuilder = new BasicTableBuilder(jsTable, event, blockedFactorIds);
                        }
                        tableMap.put(jsTable.getRawTable().getNum(), tableBuilder);
                    }
                    tableMap.get(jsTable.getRawTable().getNum()).handleFactor(factor);
                }
            }

            // Building waits until every factor has been handled, because BasicTableBuilder drops
            // rows and columns that no factor touched.
            for (TableBuilder tableBuilder : tableMap.values()) {
                result.add(tableBuilder.build());
            }
        }
        return result;
    }

    /**
     * Mutates and returns the same entry. The factor id must be indexed and have a location in its
     * table; otherwise a NullPointerException ends naming early and is logged below.
     */
    public TableEntry generateCartQuoteNames(TableEntry entry, Event event,
                                             JsCustomFactor jsCustomFactor) {
        try {

            CatalogTable table = tablesByFactorId.get(jsCustomFactor.getF());
            JsCatalogEntry jsCatalogEntry = table.getEntry(jsCustomFactor.getF());
            CatalogTable.RowCol location = table.getLocation(jsCustomFactor.getF());
            boolean eventNameContainsP = false;
            StringBuilder eventName = new StringBuilder();

            // Each bit of the entry's A field tested below adds or selects one part of the names.
            int flags = jsCatalogEntry.getA();
            // A live factor with a non-empty score gets a "LIVE <score> " prefix.
            if (event.getScore() != null && !event.getScore().equals("") && jsCustomFactor.getIsLive()) {
                eventName.append("LIVE ").append(event.getScore()).append(" ");
            }
            if ((flags & 0x400) > 0 || (flags & 0x800) > 0) {
                eventName.append(jsCatalogEntry.getE()).append(" ");
            }
            if (event.getName() != null && !event.getName().equals("")) {
                // The "team1 - team2" text is cut from the event name so the teams are not
                // repeated when appended next. For example, "Cup Final Reds - Blues" with teams
                // Reds and Blues becomes "Cup Final " before the teams are added.
                eventName.append(event.getName().replace(event.getTeam1() + " - " + event.getTeam2(), "")).append(" ");
            }
            // Team1 is appended only if the text so far does not already contain it, except for
            // tour statistics, where it is always added.
            if ((event.getTeam1() != null && event.getName() != null && !eventName.toString().contains(event.getTeam1())) ||
                    event.isTourStatistics()) {
                eventName.append(event.getTeam1());
            }
            String p = jsCustomFactor.getPt();
            // A %P placeholder is placed after team1 when the factor has a non-empty param.
            // eventNameContainsP then keeps the param from also being appended to the bet name.
            if ((flags & 0x1000) > 0 && p != null && !p.equals("")) {
                eventName.append(" (").append("%P").append(") ");
                eventNameContainsP = true;
            }
            if ((event.getTeam2() != null && !event.getTeam2().equals("")) ||
                    event.isTourStatistics()) {
                eventName.append(" - ").append(event.getTeam2());
                if ((flags & 0x2000) > 0 && p != null && !p.equals("")) {
                    eventName.append(" (").append("%P").append(") ");
                    eventNameContainsP = true;
                }
            }
            // For player bets and player statistics, the chain of parents is walked up to the root
            // event. If the root's teams differ from this event's, "RootName RootTeam1 - RootTeam2
            // : " is prefixed. The inserts at index 0 run in reverse order to produce that text.
            if (event.isBetOnPlayer() || event.isPlayerStatistics()) {
                Event parent = event.getParent();
                if (parent != null) {
                    Event grandParent = parent;
                    while (grandParent.getParent() != null) {
                        grandParent = grandParent.getParent();
                    }
                    if ((grandParent.getTeam1() != null && event.getTeam1() != null &&
                            !grandParent.getTeam1().equals(event.getTeam1())) ||
                            (grandParent.getTeam2() != null && event.getTeam2() != null &&
                                    !grandParent.getTeam2().equals(event.getTeam2()))) {
                        eventName
                                .insert(0, " : ")
                                .insert(0, grandParent.getTeam2())
                                .insert(0, " - ")
                                .insert(0, grandParent.getTeam1());
                        if (grandParent.getName() != null && !grandParent.getName().equals("")) {
                            eventName.insert(0, grandParent.getName() + " ");
                        }
                    }
                }
            }
            // m collects the market part that is appended after ": ".
            StringBuilder m = new StringBuilder("");
            if ((flags & 0x8000) > 0 && !event.isBetOnPlayer()) {
                // A table whose first raw row has two cells, or whose grid has a single row, is
                // named by the table name; otherwise row 0's header is used.
                if (table.getRawTable().getGrid().get(0).size() == 2 ||
                        table.getRawTable().getGrid().size() == 1) {
                    m.append(table.getRawTable().getName());
                } else {
                    String tableHeaderName = table.getRowHeader(0);
                    m.append(formatName(tableHeaderName, event)).append(" ");
                    if (tableHeaderName.contains("%P")) {
                        eventNameContainsP = true;
                    }
                }
            }
            if ((flags & 0x4000) > 0) {
                String rowHeader = table.getRowHeader(location.getRow());
                m.append(formatName(rowHeader, event));
                if (rowHeader != null && rowHeader.contains("%P")) {
                    eventNameContainsP = true;
                }
            }

            // Both inserts go to the front, so with both team bits the result reads team2 first.
            // For example, "Total" becomes "Team1 Total" and then "Team2 Team1 Total".
            if ((flags & 0x100) > 0 && event.getTeam1() != null && !m.toString().contains(event.getTeam1())) {
                m.insert(0, " ").insert(0, event.getTeam1());
            }
            if ((flags & 0x200) > 0 && event.getTeam2() != null && !m.toString().contains(event.getTeam2())) {
                m.insert(0, " ").insert(0, event.getTeam2());
            }
            if (!m.toString().equals("")) {
                eventName.append(": ").append(m.toString());
            }

            // An empty result falls back to the event's full name; otherwise %P is replaced by the
            // param text when there is one.
            if (eventName.toString() != null && !eventName.toString().equals("")) {
                if (p != null) {
                    entry.setCartEventName(eventName.toString().replace("%P", p));
                } else {
                    entry.setCartEventName(eventName.toString());
                }
            } else {
                entry.setCartEventName(event.getFullName());
            }

            // betName is built from optional team, row header, one comparison or column part, and
            // a param placeholder.
            StringBuilder betName = new StringBuilder();
            if ((flags & 0x8) > 0) {
                betName.append(event.getTeam1()).append(" ");
            } else if ((flags & 0x10) > 0) {
                betName.append(event.getTeam2()).append(" ");
            }
            if ((flags & 0x2) > 0) {
                String rowHeader = table.getRowHeader(location.getRow());
                betName.append(formatName(rowHeader, event)).append(" ");
            }
            // Only the first matching branch of this chain applies: explicit B text, then "=" when
            // both comparison bits are set, then ">" or "<", then the column header. Two-column
            // tables with none of these bits get row 0's header prefixed instead.
            if ((flags & 0x80) > 0) {
                betName.append(formatName(jsCatalogEntry.getB(), event)).append(" ");
            } else if ((flags & 0x20) > 0 && ((flags & 0x40) > 0)) {
                betName.append("= ");
            } else if ((flags & 0x20) > 0) {
                betName.append("> ");
            } else if ((flags & 0x40) > 0) {
                betName.append("< ");
            } else if ((flags & 0x1) > 0) {
                String columnName = table.getColumnHeader(location.getCol());
                // For example, betName "Reds " with column header "Yes" becomes "Reds - Yes ".
                if (yesNo.contains(columnName.toLowerCase()) && !betName.toString().equals("")) {
                    betName.append("-").append(" ");
                }
                betName.append(formatName(columnName, event)).append(" ");
            } else if (table.getRawTable().getGrid().get(0).size() == 2) {
                betName.insert(0, table.getRowHeader(0) + " ");
            }
            // %P is appended when the param exists and the event name does not already show it,
            // and either the bet name lacks %P or a comparison marker was used. For example, "> "
            // with param "2.5" ends as "> 2.5".
            if ((flags & 0x4) > 0 && p != null && (!betName.toString().contains("%P") || (flags & 0x20) > 0 || (flags & 0x40) > 0) && !eventNameContainsP) {
                betName.append("%P");
            }
            // In player bets the table name leads the bet name instead of going into the event
            // name (see the 0x8000 test above).
            if ((flags & 0x8000) > 0 && event.isBetOnPlayer()) {
                betName.insert(0, table.getRawTable().getName() + " ");
            }

            // An empty bet name falls back to the column header of the factor's cell.
            if (betName.toString().equals("")) {
                entry.setCartQuoteName(table.getColumnHeader(location.getCol()));
            } else if (p != null) {
                entry.setCartQuoteName(betName.toString().replace("%P", p));
            } else {
                entry.setCartQuoteName(betName.toString());
            }
            // Underscores are removed here outright, while formatName turns them into spaces.
            entry.setCartEventName(entry.getCartEventName().replace("_", ""));
            entry.setCartQuoteName(entry.getCartQuoteName().replace("_", ""));

        } catch (NullPointerException e) {
            Log.e("Meldalor-Line", String.format("Null pointer with cart names for event %d", event.getId()), e);
        }
        return entry;
    }

    /**
     * Turns underscores into spaces and replaces %1 and %2 with team1 and team2 when those are
     * non-null; a null name is returned as is.
     */
    private String formatName(String name, Event event) {
        if (name != null) {
            name = name.replace("_", " ");
            if (event.getTeam1() != null) {
                name = name.replace("%1", event.getTeam1());
            }
            if (event.getTeam2() != null) {
                name = name.replace("%2", event.getTeam2());
            }
        }
        return name;
    }

    /**
     * Callers invoke handleFactor for each factor of one table, then build once.
     */
    private interface TableBuilder {

        void handleFactor(JsCustomFactor factor);

        Table build();
    }

    /**
     * Mirrors the raw grid as TableEntry cells. rows and cols start as every row and column
     * holding a value or param cell. Each handled factor removes its own row and column, so those
     * still listed at build time carry no quote and are dropped.
     */
    private class BasicTableBuilder implements TableBuilder {

        private CatalogTable table;
        private Event event;
        private List<List<TableEntry>> grid;
        private Map<Integer, TableEntry> entriesByFactorId;
        private Map<Integer, TableEntry> paramEntriesByFactorId;
        private Set<Integer> rows;
        private Set<Integer> cols;

        public BasicTableBuilder(CatalogTable table, Event event, Set<Integer> blockedFactorIds) {
            this.table = table;
            this.event = event;
            this.grid = new ArrayList<List<TableEntry>>();
            this.entriesByFactorId = new HashMap<Integer, TableEntry>();
            this.paramEntriesByFactorId = new HashMap<Integer, TableEntry>();
            this.rows = new TreeSet<Integer>();
            this.cols = new TreeSet<Integer>();

            // colNumber is reset at the end of each row, so both counters are zero-based positions
            // in the raw grid.
            int rowNumber = 0;
            int colNumber = 0;
            for (List<JsCatalogEntry> row : table.getRawTable().getGrid()) {
                List<TableEntry> gridRow = new ArrayList<TableEntry>();
                for (JsCatalogEntry entry : row) {
                    TableEntry te = new TableEntry();
                    te.setFactorId(entry.getFactorId());
                    if (entry.getName() != null) {
                        te.setName(formatName(entry.getName(), event));
                    }
                    if (entry.getKind() != null) {
                        if (entry.getKind().equals("value")) {
                            te.setBet(true);
                            if (blockedFactorIds != null) {
                                te.setBlocked(blockedFactorIds.contains(te.getFactorId()));
                            }
                            entriesByFactorId.put(entry.getFactorId(), te);
                            rows.add(rowNumber);
                            cols.add(colNumber);
                        } else if (entry.getKind().equals("param")) {
                            paramEntriesByFactorId.put(entry.getFactorId(), te);
                            rows.add(rowNumber);
                            cols.add(colNumber);
                        }
                    }
                    gridRow.add(te);
                    colNumber++;
                }
                grid.add(gridRow);
                rowNumber++;
                colNumber = 0;
            }
        }

        /**
         * Fills the value cell with the value's decimal string, for example 1.85 becomes "1.85".
         * It also records the param and value, then names the cell for the cart.
         */
        public void handleFactor(JsCustomFactor factor) {
            TableEntry entry = entriesByFactorId.get(factor.getF());
            if (entry != null) {
                entry.setName(Double.toString(factor.getV()));
                entry.setParam(factor.getPt());
                entry.setParamValue(factor.getP());
                entry.setValue(factor.getV());
            }

            // The location comes from the same table's value cells as entriesByFactorId, so a
            // non-null location means entry was found above.
            CatalogTable.RowCol location = table.getLocation(factor.getF());
            if (location != null) {
                rows.remove(location.getRow());
                cols.remove(location.getCol());
                if (!TextUtils.isEmpty(factor.getPt())) {
                    // The row header is cell 0 of the factor's row and the column header is row
                    // 0's cell. Each %P is replaced only once, so later factors with other params
                    // leave an already filled header unchanged.
                    TableEntry rowHeader = grid.get(location.getRow()).get(0);
                    if (!TextUtils.isEmpty(rowHeader.getName()) && rowHeader.getName().contains("%P")) {
                        rowHeader.setName(rowHeader.getName().replace("%P", factor.getPt()));
                    }

                    TableEntry colHeader = grid.get(0).get(location.getCol());
                    if (!TextUtils.isEmpty(colHeader.getName()) && colHeader.getName().contains("%P")) {
                        colHeader.setName(colHeader.getName().replace("%P", factor.getPt()));
                    }
                }
                generateCartQuoteNames(entry, event, factor);
            }

            // Param cells show the factor's param text, and their row and column also count as
            // used.
            entry = paramEntriesByFactorId.get(factor.getF());
            if (entry != null) {
                entry.setName(factor.getPt());
            }

            location = table.getParamLocation(factor.getF());
            if (location != null) {
                rows.remove(location.getRow());
                cols.remove(location.getCol());
            }
        }

        /**
         * i counts original row indices and advances on every step, even after a removal, so it
         * stays aligned with rows. The loop stops once every unused row has been removed.
         */
        public Table build() {
            if (rows.size() > 0) {
                Iterator<List<TableEntry>> rowIterator = grid.iterator();
                int i = 0;
                while (rowIterator.hasNext() && rows.size() > 0) {
                    rowIterator.next();
                    if (rows.contains(i)) {
                        rowIterator.remove();
                        rows.remove(i);
                    }
                    i++;
                }
            }

            // Column positions are compared against each row's original indices, which assumes all
            // rows share one width.
            if (cols.size() > 0) {
                for (List<TableEntry> row : grid) {
                    Iterator<TableEntry> colIterator = row.iterator();
                    int i = 0;
                    while (colIterator.hasNext()) {
                        colIterator.next();
                        if (cols.contains(i)) {
                            colIterator.remove();
                        }
                        i++;
                    }
                }
            }

            // Rows wider than five cells are split into chunks of five. Each chunk emits one row
            // per grid row, padded with empty entries. For example, 2 rows of width 7 give chunks
            // 0–5 and 5–7, which makes 4 rows of 5 cells.
            int rowSize = grid.get(0).size();
            if (rowSize > 5) {
                List<List<TableEntry>> refactoredGrid = new ArrayList<List<TableEntry>>();
                for (int i = 0; i < rowSize; i += 5) {
                    int sublistTo;
                    // When the next chunk would reach or pass the end, this is the last chunk, and
                    // it ends at rowSize.
                    if (i + 5 >= rowSize) {
                        sublistTo = rowSize;
                    } else {
                        sublistTo = i + 5;
                    }
                    for (List<TableEntry> row : grid) {
                        List<TableEntry> refactoredRow = row.subList(i, sublistTo);
                        while (refactoredRow.size() < 5) {
                            TableEntry empty = new TableEntry();
                            empty.setName("");
                            refactoredRow.add(empty);
                        }
                        refactoredGrid.add(new ArrayList<TableEntry>(refactoredRow));
                    }
                }
                grid = refactoredGrid;
            }

            return new Table(table.getRawTable().getName(), table.getRawTable().getNum(), grid);
        }
    }

    /**
     * Row 0 of the raw grid becomes a header row, and row 1 is kept as a template. The nth variant
     * of every factor fills grid row n, and a row is cloned from the template when it does not
     * exist yet. For example, a factor with three variants fills rows 1 to 3.
     */
    private class BuyTableBuilder implements TableBuilder {

        private CatalogTable table;
        private List<List<TableEntry>> grid;
        private Event event;
        private List<TableEntry> dataRow;

        public BuyTableBuilder(CatalogTable table, Event event,
                               Set<Integer> blockedFactorIds) {
            this.event = event;
            this.table = table;

            grid = new ArrayList<List<TableEntry>>();
            List<TableEntry> headerRow = new ArrayList<TableEntry>();
            for (JsCatalogEntry headerItem : table.getRawTable().getGrid().get(0)) {
                TableEntry headerEntry = new TableEntry();
                headerEntry.setBet(false);
                headerEntry.setName(headerItem.getName());
                headerRow.add(headerEntry);
            }
            grid.add(headerRow);

            dataRow = new ArrayList<TableEntry>();
            for (JsCatalogEntry dataItem : table.getRawTable().getGrid().get(1)) {
                TableEntry dataEntry = new TableEntry();
                dataEntry.setBet(dataItem.getKind() != null && dataItem.getKind().equals("value"));
                if (blockedFactorIds != null) {
                    dataEntry.setBlocked(blockedFactorIds.contains(dataItem.getFactorId()));
                }
                dataEntry.setFactorId(dataItem.getFactorId());
                dataRow.add(dataEntry);
            }
        }

        public void handleFactor(JsCustomFactor factor) {
            if (factor.getVariants() != null) {
                // Row 0 is the header, so variants start at row 1.
                int i = 1;
                for (JsCustomFactor variant : factor.getVariants()) {
                    if (grid.size() <= i) {
                        grid.add(cloneDataRow());
                    }
                    List<TableEntry> row = grid.get(i);

                    for (TableEntry e : row) {
                        // Matches every template cell carrying the parent factor's id; ids are
                        // compared by int value because they are boxed.
                        if (e.getFactorId() != null && e.getFactorId().intValue() == factor.getF().intValue()) {
                            if (e.isBet()) {
                                e.setValue(variant.getV());
                                e.setName(Double.toString(variant.getV()));
                                e.setParam(variant.getPt());
                                e.setParamValue(variant.getP());
                                // The variant takes the parent's factor id so
                                // generateCartQuoteNames finds the parent's table and cell.
                                variant.setF(factor.getF());
                                generateCartQuoteNames(e, event, variant);
                                e.setVariant(true);
                            } else {
                                e.setName(variant.getPt());
                            }
                        }
                    }

                    i++;
                }
            }
        }

        public Table build() {
            Table mTable = new Table(table.getRawTable().getName(), table.getRawTable().getNum(), grid);
            mTable.setBuyTable(true);
            return mTable;
        }

        /**
         * Builds a fresh list from TableEntry.clone of each template entry.
         */
        private List<TableEntry> cloneDataRow() {
            List<TableEntry> row = new ArrayList<TableEntry>();
            for (TableEntry e : dataRow) {
                row.add(e.clone());
            }
            return row;
        }
    }

    /**
     * Only factors from basic tables are used. The column header of each factor's cell, mapped
     * through a table chosen by table type, gives the key under which the entry is stored.
     */
    private class MainQuotesBuilder {

        /**
         * Maps each accepted header to itself; any other header yields no key, and the factor is
         * skipped.
         */
        private final Map<String, String> mainFactorsMap = new HashMap<String, String>() {{
            put("1", "1");
            put("X", "X");
            put("2", "2");
            put("1X", "1X");
            put("12", "12");
            put("X2", "X2");
        }};

        private final Map<String, String> handMap = new HashMap<String, String>() {{
            put("1", "hand1");
            put("2", "hand2");
        }};

        /**
         * Latin and Cyrillic letters map to the same key, for example "Б" to "O" and "М" to "U".
         */
        private final Map<String, String> totalMap = new HashMap<String, String>() {{
            put("O", "O");
            put("Б", "O");
            put("U", "U");
            put("М", "U");
        }};

        private Event event;
        private Collection<JsCustomFactor> factors;
        private Set<Integer> blockedFactorIds;

        public MainQuotesBuilder(Event event, Collection<JsCustomFactor> factors,
                                 Set<Integer> blockedFactorIds) {
            this.event = event;
            this.factors = factors;
            this.blockedFactorIds = blockedFactorIds;
        }

        public MainQuotes build() {
            MainQuotes mainQuotes = new MainQuotes();
            if (factors != null) {
                for (JsCustomFactor factor : factors) {
                    CatalogTable table = tablesByFactorId.get(factor.getF());
                    if (table != null && table.isBasic()) {
                        TableEntry te = new TableEntry();
                        te.setFactorId(factor.getF());
                        te.setValue(factor.getV());
                        te.setBet(true);
                        te.setBlocked(blockedFactorIds != null && blockedFactorIds.contains(factor.getF()));
                        te.setParam(factor.getPt());
                        te.setParamValue(factor.getP());
                        generateCartQuoteNames(te, event, factor);

                        String key = null;
                        // The table was found through this factor's value cell, so its location
                        // exists in that table.
                        CatalogTable.RowCol factorLocation = table.getLocation(factor.getF());
                        String colHeader = table.getColumnHeader(factorLocation.getCol());
                        if (colHeader != null) {
                            te.setName(colHeader);
                            Map<String, String> map = null;
                            // For example, a hand table with column header "2" gives key "hand2".
                            // A header missing from the chosen map leaves key null, and the entry
                            // is dropped.
                            switch (table.getType()) {
                                case hand:
                                    map = handMap;
                                    break;
                                case total:
                                    map = totalMap;
                                    break;
                                case none:
                                    map = mainFactorsMap;
                                    break;
                            }
                            key = map.get(colHeader);
                        }
                        if (key != null) {
                            mainQuotes.putEntry(key, te);
                            if (factor.getPt() != null) {
                                mainQuotes.putParam(key, factor.getPt());
                            }
                        }
                    }
                }
            }
            return mainQuotes;
        }
    }
}
